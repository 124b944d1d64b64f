// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.material;

import org.bukkit.Material;

public record MaterialData(Material type, byte data) {
}
