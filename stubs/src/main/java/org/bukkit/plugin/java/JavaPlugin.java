// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/** Usable from its constructor on: its plugin.yml and config.yml are the ones beside its class. */
public class JavaPlugin {
    private final File dataFolder;
    private final File configFile;
    private FileConfiguration config;

    public JavaPlugin() {
        Map<String, Object> description = new Yaml().load(resource("plugin.yml"));
        dataFolder = new File(getServer().getWorldContainer(), "plugins/" + description.get("name"));
        configFile = new File(dataFolder, "config.yml");
    }

    private InputStream resource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    /** The jar's config.yml with the data folder's config.yml over it. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            config.load(resource("config.yml"));
            try (InputStream in = Files.newInputStream(configFile.toPath())) {
                config.load(in);
            } catch (IOException noFileYet) {
                // the jar's config.yml alone
            }
        }
        return config;
    }

    public void saveConfig() {
        // This saves the merged jar keys too; Bukkit keeps those as defaults and leaves them out
        // of the file.
        getConfig().save(configFile);
    }

    public void saveDefaultConfig() {
        try (InputStream in = resource("config.yml")) {
            // This throws if config.yml already exists or its folder is missing. Bukkit's
            // saveDefaultConfig skips an existing file and creates the folder.
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
