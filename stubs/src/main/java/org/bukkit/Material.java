// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit;

/**
 * Only seven constants here, unlike Bukkit's full material list.
 */
public enum Material {
    AIR, STONE, DIRT, BEDROCK, WOOL, TNT, DIAMOND(false);

    private final boolean block;

    Material() {
        this(true);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
