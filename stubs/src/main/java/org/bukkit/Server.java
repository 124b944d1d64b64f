// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit;

import java.io.File;
import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final File folder;

    public Server(File folder) {
        this.folder = folder;
        new File(folder, "plugins").mkdirs();
        // Each new Server replaces the last one; Bukkit.setServer refuses a second server.
        Bukkit.server = this;
    }

    public File getWorldContainer() {
        return folder;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
