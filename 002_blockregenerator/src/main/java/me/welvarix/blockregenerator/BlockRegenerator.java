/*
 * Records blocks that are burned, exploded or broken in the worlds listed in the config, along
 * with the positions where players place blocks, and later undoes those changes. The block event
 * handlers fill two shared maps: brokenBlocks holds state snapshots to restore, and placedBlocks
 * holds positions to clear. regenerate() replays both maps and then empties them. It runs from a
 * repeating task scheduled in onEnable, and the forceblockregen command can also run it on demand.
 * Each handler checks the world list, the excluded materials and the config switches before
 * recording anything.
 */
package me.welvarix.blockregenerator;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BlockRegenerator extends JavaPlugin implements Listener {

    /**
     * Each key is a one-entry map from location to world for a single block. Keys compare by their
     * entries, so breaking the same spot twice replaces the stored snapshot instead of adding a
     * second one.
     */
    private HashMap<HashMap<Location, World>, BlockState> brokenBlocks = new HashMap<>();
    /**
     * Keyed by location alone, so placing at the same spot repeatedly keeps one entry.
     */
    private HashMap<Location, World> placedBlocks = new HashMap<>();

    // Configured in minutes, converted to ticks
    private long regenDelay = getConfig().getLong("block-respawn-delay") * 20 * 60;

    private String tag = "§8[§7BlockRegen§8] §e";

    @Override
    public void onEnable() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        if (!new File(getDataFolder() + "/config.yml").exists()) {
            saveDefaultConfig();
        }
        getServer().getPluginManager().registerEvents(this, this);
        // The task runs every regenDelay ticks, with the first run on the first tick. The config
        // value is in minutes, so 5 minutes becomes 5 * 20 * 60 = 6000 ticks.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                regenerate();
            }
        }, 0, regenDelay);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The method returns true on every path, including unknown subcommands, which get no
        // reply.
        if (cmd.getName().equalsIgnoreCase("blockregen") && args.length > 0) {
            if (args[0].equalsIgnoreCase("forceblockregen") || args[0].equalsIgnoreCase("fbr")) {
                if (!sender.hasPermission("blockregen.command.forceblockregen")) {
                    sender.sendMessage(tag + "§cYou don't have permission to force block regeneration!");
                    return true;
                }
                sender.sendMessage(tag + "§aRegenerating " + brokenBlocks.size() + " blocks and removing " + placedBlocks.size() + " blocks.");
                regenerate();
            } else if (args[0].equalsIgnoreCase("disableblockregen") || args[0].equalsIgnoreCase("dbr")) {
                if (!sender.hasPermission("blockregen.command.disableblockregen")) {
                    sender.sendMessage(tag + "§cYou don't have permission to disable block regeneration!");
                    return true;
                }
                // Toggles the stored flag and saves it so the setting survives a restart. Handlers
                // and regenerate() read this flag on every call.
                if (getConfig().getBoolean("block-regen-disabled")) {
                    sender.sendMessage(tag + "§aBlock regeneration is now Enabled, Any blocks destroyed/placed after this point (except exluded materials) will be will be restored.");
                    getConfig().set("block-regen-disabled", false);
                    saveConfig();
                } else {
                    sender.sendMessage(tag + "§cBlock regeneration is now Disabled, Any blocks destroyed/placed after this point will not be restorable by this plugin.");
                    getConfig().set("block-regen-disabled", true);
                    saveConfig();
                }
            } else if (args[0].equalsIgnoreCase("clearblocks") || args[0].equalsIgnoreCase("cb")) {
                if (!sender.hasPermission("blockregen.command.clearblocks")) {
                    sender.sendMessage(tag + "§cYou don't have permission to clear blocks!");
                    return true;
                }
                // Forgets every recorded change without touching the world, so those blocks stay
                // as they are now.
                brokenBlocks.clear();
                placedBlocks.clear();
                sender.sendMessage(tag + "§aDeleted all blocks due to be cleared.");
            }
        } else {
            sender.sendMessage(tag + "§cInsufficient Arguments entered.");
        }
        return true;
    }

    public List<World> getWorlds() {
        List<World> worlds = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            if (getConfig().getStringList("worlds").contains(world.getName())) {
                worlds.add(world);
            }
        }
        return worlds;
    }

    /**
     * Entries take the form "NAME:data". The name matches case-insensitively against block
     * materials only, and data must fit a byte (-128..127). For example, "WOOL:14" excludes only
     * wool with data 14, not other wool. An entry without ":data" is skipped.
     */
    public Multimap<Material, Byte> getExcludedMaterials() {
        Multimap<Material, Byte> multimap = ArrayListMultimap.create();
        for (String material : getConfig().getStringList("excluded-materials")) {
            for (Material mat : Material.values()) {
                // A data part that is not a number or falls outside -128..127 makes Byte.valueOf
                // throw NumberFormatException, and that exception escapes to the event handler
                // that asked for the list.
                String[] materialAndId = material.split(":");
                if (materialAndId[0].equalsIgnoreCase(mat.name()) && mat.isBlock() && materialAndId.length > 1) {
                    multimap.put(mat, Byte.valueOf(materialAndId[1]));
                }
            }
        }
        return multimap;
    }

    public void regenerate() {
        // While disabled, both maps are kept intact, so a later run after re-enabling still
        // restores them.
        if (getConfig().getBoolean("block-regen-disabled")) {
            return;
        }
        // Placed blocks are cleared first, so a position that appears in both maps ends up holding
        // the restored snapshot rather than air.
        for (Map.Entry<Location, World> e : placedBlocks.entrySet()) {
            e.getValue().getBlockAt(e.getKey()).setType(Material.AIR);
        }
        placedBlocks.clear();
        for (Map.Entry<HashMap<Location, World>, BlockState> e : brokenBlocks.entrySet()) {
            for (Map.Entry<Location, World> en : e.getKey().entrySet()) {
                en.getValue().getBlockAt(en.getKey()).setType(e.getValue().getType());
                en.getValue().getBlockAt(en.getKey()).getState().setData(e.getValue().getData());
                // Writing the saved snapshot back puts its type and data at the snapshot's own
                // position.
                e.getValue().update();
            }
        }
        brokenBlocks.clear();
    }

    /**
     * Does a linear scan over every entry. The key is a Material and the value is the boxed byte
     * from getData(), so equals matches only when both the type and the data agree.
     */
    public boolean keyAndValue(Multimap<Material, Byte> map, Object key, Object value) {
        for (Map.Entry<Material, Byte> e : map.entries()) {
            if (e.getKey().equals(key) && e.getValue().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onBurn(BlockBurnEvent e) {
        if (getWorlds().contains(e.getBlock().getWorld())) {
            // Exclusions are read from the config again on every event.
            if (!keyAndValue(getExcludedMaterials(), e.getBlock().getType(), e.getBlock().getData())) {
                if (!getConfig().getBoolean("block-regen-disabled") && getConfig().getBoolean("block-break-regen")) {
                    // The snapshot is taken while the block still holds its pre-burn type.
                    brokenBlocks.put(new HashMap<Location, World>() {
                        {
                            put(e.getBlock().getLocation(), e.getBlock().getWorld());
                        }
                    }, e.getBlock().getState());
                }
            }
        }
    }

    @EventHandler
    public void onBoom(EntityExplodeEvent e) {
        if (!e.blockList().isEmpty() && getWorlds().contains(e.getLocation().getWorld())) {
            if (!getConfig().getBoolean("block-regen-disabled") && getConfig().getBoolean("block-break-regen")) {
                for (Block block : e.blockList()) {
                    // The exclusion list is rebuilt from the config for every block in the
                    // explosion.
                    if (!keyAndValue(getExcludedMaterials(), block.getType(), block.getData())) {
                        brokenBlocks.put(new HashMap<Location, World>() {
                            {
                                put(block.getLocation(), block.getWorld());
                            }
                        }, block.getState());
                    }
                    // Every listed block is set to air, excluded ones too. Its snapshot was taken
                    // on the line above, so the stored state still holds the original type.
                    block.setType(Material.AIR);
                }
            }
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (getWorlds().contains(e.getBlock().getWorld())) {
            if (!keyAndValue(getExcludedMaterials(), e.getBlock().getType(), e.getBlock().getData())) {
                if (!getConfig().getBoolean("block-regen-disabled") && getConfig().getBoolean("block-break-regen")) {

                    // A creative player's break is ignored only when creative-regen is true.
                    if (e.getPlayer().getGameMode() == GameMode.CREATIVE && getConfig().getBoolean("creative-regen")) {
                        return;
                    }

                    // A block the plugin recorded as placed is simply forgotten when broken, so
                    // nothing is restored there. For example, breaking stone, placing dirt on that
                    // spot and breaking the dirt leaves only the stone snapshot, which the next
                    // run restores.
                    if (placedBlocks.containsKey(e.getBlock().getLocation())) {
                        placedBlocks.remove(e.getBlock().getLocation());
                        return;
                    }

                    // The snapshot is captured before the break finishes, so it holds the original
                    // type and data.
                    brokenBlocks.put(new HashMap<Location, World>() {
                        {
                            put(e.getBlock().getLocation(), e.getBlock().getWorld());
                        }
                    }, e.getBlock().getState());
                }
            }
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        if (getWorlds().contains(e.getBlock().getWorld())) {
            if (!keyAndValue(getExcludedMaterials(), e.getBlock().getType(), e.getBlock().getData())) {
                if (!getConfig().getBoolean("block-regen-disabled") && getConfig().getBoolean("block-place-remove")) {

                    // This uses the same creative-regen check as breaking, so a creative placement
                    // is skipped only when that option is true.
                    if (e.getPlayer().getGameMode() == GameMode.CREATIVE && getConfig().getBoolean("creative-regen")) {
                        return;
                    }
                    // Unlike breaks, placements are gated by block-place-remove rather than
                    // block-break-regen.
                    placedBlocks.put(e.getBlock().getLocation(), e.getBlock().getWorld());
                }
            }
        }
    }
}
