/*
 * Records blocks that players break, entities blow up or players place in the worlds named in
 * config, then periodically puts the broken blocks back and turns the placed ones into air. The
 * three event handlers fill the shared maps, and regenerate() drains them on a repeating scheduler
 * task or on demand from /blockregen. Before overwriting a spot, regenerate() stores its current
 * type in replacedBlocks so undo() can restore it. Every handler re-reads the config flags on each
 * event, so toggling block-regen-disabled takes effect at once.
 */
package me.welvarix.blockregenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BlockRegenerator extends JavaPlugin implements Listener {

	/**
	 * Each key is a single-entry map of location to world, and HashMap equality compares entries,
	 * so a later break at the same spot replaces the earlier material.
	 */
	private HashMap<HashMap<Location,World>,Material> brokenBlocks = new HashMap<HashMap<Location, World>, Material>();
	private HashMap<Location,World> placedBlocks = new HashMap<Location,World>();
	/**
	 * Types that stood at a spot just before regenerate() overwrote it, kept for undo().
	 */
	private HashMap<HashMap<Location,World>,Material> replacedBlocks = new HashMap<HashMap<Location, World>, Material>();
	private int maxBlocks = this.getConfig().getInt("max-blocks");
	private boolean isCancelled = false;
	// Configured in minutes; 1200 ticks make one minute
	private long blockRespawnDelay = 1200L*this.getConfig().getLong("block-respawn-delay");
	private String tag = "§8[§7BlockRegen§8] §e";

	@Override
	public void onEnable() {
		if(!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
		}
		if(!new File(this.getDataFolder() + "/config.yml").exists()) {
			this.saveDefaultConfig();
		}

		this.getServer().getPluginManager().registerEvents(this, this);

		// Initial delay 0 runs regenerate() once at enable, while the maps are still empty; with
		// block-respawn-delay 5 the period is 6000 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

			public void run() {
				regenerate();
			}	  
		},0L, blockRespawnDelay);
	}
	/**
	 * Lists every loaded world, whether or not it is named in config.
	 */
	public List<String> getAllWorldsByName() {
		List<String> worlds = new ArrayList<String>();
		for(World world : Bukkit.getWorlds()) {
			worlds.add(world.getName());
		}
		return worlds;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Non-players are turned away before any subcommand is examined.
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "The console cannot use /blockregen");
			return true;
		}
		// With no arguments the else branch replies; an unrecognised first argument sends no reply
		// but still returns true.
		if(cmd.getName().equalsIgnoreCase("blockregen") && args.length > 0) {
			if(args[0].equalsIgnoreCase("forceblockregen") || args[0].equalsIgnoreCase("fbr")) {
				if(!sender.hasPermission("blockregen.command.forceblockregen")) {
					sender.sendMessage(tag + "§cYou don't have permission to force block regeneration!");
					return true;
				}
				// Sizes are read before regenerate() empties the maps, and the message is sent
				// even when the disabled flag makes regenerate() return at once.
				sender.sendMessage(tag + "§aRegenerating " + this.brokenBlocks.size() + " blocks and removing " + this.placedBlocks.size() + " blocks.");
				this.regenerate();
			} else if(args[0].equalsIgnoreCase("disableblockregen") || args[0].equalsIgnoreCase("dbr")) {
				if(!sender.hasPermission("blockregen.command.disableblockregen")) {
					sender.sendMessage(tag + "§cYou don't have permission to disable block regeneration!");
					return true;
				}
				// Flips the flag and saves it, so the new state persists across restarts.
				if(this.getConfig().getBoolean("block-regen-disabled")) {
					sender.sendMessage(tag + "§aBlock regeneration is now Enabled, Any blocks destroyed/placed after this point (except exluded materials) will be will be restored.");
					this.getConfig().set("block-regen-disabled", false);
					this.saveConfig();
				} else {
					sender.sendMessage(tag + "§cBlock regeneration is now Disabled, Any blocks destroyed/placed after this point will not be restorable by this plugin.");
					this.getConfig().set("block-regen-disabled", true);
					this.saveConfig();
				}
			} else if(args[0].equalsIgnoreCase("clearblocks")) {
				if(!sender.hasPermission("blockregen.command.clearblocks")) {
					sender.sendMessage(tag + "§cYou don't have permission to clear blocks!");
					return true;
				}
				// The pending records are dropped and those blocks are left as they are now.
				this.brokenBlocks.clear();
				this.placedBlocks.clear();
				sender.sendMessage(tag + "§aDeleted all blocks due to be cleared.");
			}
		} else {
			sender.sendMessage(tag + "§cInsufficient Arguments entered.");
		}
		return true;
	}

	/**
	 * Names are upper-cased before lookup, so "stone" matches STONE.
	 */
	public List<Material> getExcludedMaterials() {
		List<Material> excludedMaterials = new ArrayList<Material>();
		for(String mat : this.getConfig().getStringList("excluded-materials")) {
			excludedMaterials.add(Material.getMaterial(mat.toUpperCase()));
		}
		return excludedMaterials;
	}

	/**
	 * Filters loaded worlds by the "worlds" list, re-read from config on every call.
	 */
	public List<World> getWorlds() {
		List<World> worlds = new ArrayList<World>();
		for(World world : Bukkit.getWorlds()) {
			if(this.getConfig().getStringList("worlds").contains(world.getName())) {
				worlds.add(world);
			}
		}
		return worlds;
	}

	/**
	 * Writes every stored type back, then clears the map so the next regenerate() records fresh
	 * originals.
	 */
	public void undo() {
		for(Map.Entry<HashMap<Location, World>, Material> e : replacedBlocks.entrySet()) {
			for(Map.Entry<Location, World> en : e.getKey().entrySet()) {
			Bukkit.getWorld(en.getValue().getName()).getBlockAt(en.getKey()).setType(e.getValue());
			}
		}
		this.replacedBlocks.clear();
	}
	public void regenerate() {
		if(this.getConfig().getBoolean("block-regen-disabled")) return;
		// Placed blocks are cleared before broken ones are restored, so a location in both maps
		// gets its broken block back.
		for(Map.Entry<Location, World> e : this.placedBlocks.entrySet()) {
			HashMap<Location,World> worldAndLoc = new HashMap<Location,World>();
			worldAndLoc.put(e.getKey(), e.getValue());
			// Captures the placed block's type before it becomes air, so undo() can rebuild it.
			this.replacedBlocks.putIfAbsent(worldAndLoc, Bukkit.getWorld(e.getValue().getName()).getBlockAt(e.getKey()).getType());
			Bukkit.getWorld(e.getValue().getName()).getBlockAt(e.getKey()).setType(Material.AIR);
		}
		// Cleared after the loop rather than inside it, since removing entries while iterating the
		// entry set would break the iteration.
		this.placedBlocks.clear();
		for(Map.Entry<HashMap<Location, World>, Material> e : this.brokenBlocks.entrySet()) {
			for(Map.Entry<Location, World> en : e.getKey().entrySet()) {
			// What stood before the first regeneration since the last undo() is what undo() puts back.
			this.replacedBlocks.putIfAbsent(e.getKey(), Bukkit.getWorld(en.getValue().getName()).getBlockAt(en.getKey()).getType());
			Bukkit.getWorld(en.getValue().getName()).getBlockAt(en.getKey()).setType(e.getValue());
			}
		}
		// Emptied so the next run does not restore the same blocks again.
		this.brokenBlocks.clear();
	}

	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		// All four checks must pass; a placement failing any of them is never recorded.
		if(this.getConfig().getBoolean("block-place-remove")) {
			if(this.getWorlds().contains(event.getBlock().getWorld())) {
				if(!this.getExcludedMaterials().contains(event.getBlock().getType())) {
					if(!this.getConfig().getBoolean("block-regen-disabled")) {
						// Placing again at the same location replaces the entry instead of adding
						// one.
						placedBlocks.put(event.getBlock().getLocation(),event.getBlock().getWorld());
					}
				}
			}
		}
	}
	@EventHandler
	public void onExplode(EntityExplodeEvent event) {
		if(this.getConfig().getBoolean("block-break-regen")) {
			// The world tested is the exploding entity's, and exclusions are then checked block by
			// block.
			if(this.getWorlds().contains(event.getEntity().getWorld())) {
				if(!this.getConfig().getBoolean("block-regen-disabled")) {
					for(Block block : event.blockList()) {
						if(!this.getExcludedMaterials().contains(block.getType())) {
							HashMap<Location,World> worldAndLoc = new HashMap<Location,World>();
							worldAndLoc.put(block.getLocation(),block.getWorld());
							this.brokenBlocks.put(worldAndLoc, block.getType());
						}
					}
				}
			}
		}
	}

	@EventHandler
	public void onBreak(BlockBreakEvent event) {
		if(this.getConfig().getBoolean("block-break-regen")) {
			if(this.getWorlds().contains(event.getBlock().getWorld())) {
				if(!this.getExcludedMaterials().contains(event.getBlock().getType())) {
					if(!this.getConfig().getBoolean("block-regen-disabled")) {
						HashMap<Location,World> worldAndLoc = new HashMap<Location,World>();
						worldAndLoc.put(event.getBlock().getLocation(),event.getBlock().getWorld());
						// BlockBreakEvent fires before the block is removed, so getType() still
						// returns the material being broken.
						this.brokenBlocks.put(worldAndLoc, event.getBlock().getType());
					}
				}
			}
		}
	}
}
