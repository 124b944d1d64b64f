// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.entity;

import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** An op holds every permission; others hold none. */
public class Player extends Entity implements CommandSender {
    private final Consumer<String> chat;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(World world, Consumer<String> chat) {
        super(world);
        this.chat = chat;
    }

    @Override
    public void sendMessage(String message) {
        chat.accept(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // The permission name is ignored; in Bukkit, non-ops also hold permissions that default to
        // true.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }
}
