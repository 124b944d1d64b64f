// Stand-in for a Bukkit server: loads one plug-in jar and carries out typed lines.
package host;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private final Server server;
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final StringBuilder output = new StringBuilder();
    private final CommandSender console = message -> print("console", message);

    public Console(File folder) {
        server = new Server(folder);
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("."));
        console.load(new File(args[0]));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            System.out.print(console.run(in.nextLine()));
        }
    }

    /** Creates the plug-in that the jar's plugin.yml names, routes its commands to it and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        // Only command names are routed; aliases listed in plugin.yml are not, unlike on a Bukkit
        // server.
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, plugin);
        }
        plugin.onEnable();
        return plugin;
    }

    /** Carries out the lines and returns what they printed. */
    public String run(String... lines) {
        output.setLength(0);
        for (String line : lines) {
            carryOut(line.trim().split("\\s+"));
        }
        return output.toString();
    }

    private void carryOut(String[] words) {
        try {
            switch (words[0]) {
                case "" -> { }
                case "op" -> player(words[1]).setOp(true);
                case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                case "set" -> set(block(words, 1), words[5]);
                case "place" -> fire(new BlockPlaceEvent(set(block(words, 2), words[6]), player(words[1])));
                case "break" -> fire(new BlockBreakEvent(block(words, 2), player(words[1])), block(words, 2));
                case "burn" -> fire(new BlockBurnEvent(block(words, 1)), block(words, 1));
                case "explode" -> explode(block(words, 1).getLocation(), Integer.parseInt(words[5]));
                case "tick" -> server.getScheduler().tick(Integer.parseInt(words[1]));
                case "show" -> output.append(block(words, 1).getType() + ":" + block(words, 1).getData() + "\n");
                case "cmd" -> command(words[1].equals("console") ? console : player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> output.append("Unknown line: " + String.join(" ", words) + "\n");
            }
        } catch (RuntimeException e) {
            output.append("Error: " + e + "\n");
        }
    }

    private void print(String name, String message) {
        output.append(name + ": " + message.replaceAll("§.", "") + "\n");
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(server.getWorld("world"), message -> print(n, message)));
    }

    /** The block at WORLD X Y Z from words[at] on. */
    private Block block(String[] words, int at) {
        World world = server.getWorld(words[at]);
        return world.getBlockAt(new Location(world, Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]), Integer.parseInt(words[at + 3])));
    }

    private Block set(Block block, String material) {
        String[] parts = material.split(":");
        block.setType(Material.valueOf(parts[0].toUpperCase()));
        block.setData(parts.length > 1 ? Byte.parseByte(parts[1]) : 0);
        return block;
    }

    /** The event goes to the plug-in, then the blocks it takes become AIR. */
    private void fire(Object event, Block... taken) {
        // No event can be cancelled here, so taken blocks always become AIR. Bukkit leaves the
        // blocks of a cancelled break, burn or explosion.
        server.getPluginManager().callEvent(event);
        for (Block block : taken) {
            block.setType(Material.AIR);
        }
    }

    /** An explosion takes every block within the radius that is not AIR. */
    private void explode(Location at, int radius) {
        List<Block> blocks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Block block = at.world().getBlockAt(new Location(at.world(), at.x() + dx, at.y() + dy, at.z() + dz));
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        // The array is taken before the event, so a handler that removes blocks from blockList
        // does not spare them, unlike in Bukkit.
        fire(new EntityExplodeEvent(new Entity(at.world()), at, blocks), blocks.toArray(new Block[0]));
    }

    private void command(CommandSender sender, String[] words) {
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            output.append("Unknown command: " + words[0] + "\n");
        } else {
            // The return value is ignored and no command permission is checked first. Bukkit
            // checks it and sends the usage text when onCommand returns false.
            plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
