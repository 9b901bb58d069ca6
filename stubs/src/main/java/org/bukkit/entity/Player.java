/*
 * Stand-in for the Bukkit API's Player: a command sender that is also an Adventure Audience, as
 * on Paper, with Spigot's spigot() view for BungeeCord chat components.
 */
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, Audience {

    UUID getUniqueId();

    boolean isOnline();

    boolean isOp();

    void chat(String message);

    boolean teleport(Location location);

    Spigot spigot();

    interface Spigot {
        void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
