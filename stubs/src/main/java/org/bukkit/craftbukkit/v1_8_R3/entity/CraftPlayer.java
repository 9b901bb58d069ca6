/*
 * Stand-in for the server's own player class (named as in 1.8's craftbukkit, so NMS_1_8_R3 can
 * reach its internals through getHandle()). What a player is sent is printed on the console as
 * "[NAME] text"; action bars as "[NAME action bar] text". Colours stay as section-sign codes.
 */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

    private final String name;
    private final UUID uuid;
    private final Consumer<String> chat;
    private final EntityPlayer handle;
    private boolean online = true;
    private boolean op;

    /**
     * chat is how the server handles a line the player types: a command or a chat message.
     */
    public CraftPlayer(String name, Consumer<String> chat) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.chat = chat;
        this.handle = new EntityPlayer(this);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    public void print(boolean actionBar, String text) {
        System.out.println("[" + name + (actionBar ? " action bar] " : "] ") + text);
    }

    @Override
    public void sendMessage(String message) {
        print(false, message);
    }

    @Override
    public void sendMessage(Component message) {
        print(false, LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        print(true, LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public Spigot spigot() {
        return (position, components) -> print(position == ChatMessageType.ACTION_BAR, TextComponent.toLegacyText(components));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void chat(String message) {
        chat.accept(message);
    }

    @Override
    public boolean teleport(Location location) {
        print(false, "teleported to " + location);
        return true;
    }
}
