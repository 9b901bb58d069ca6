/*
 * Implements the NMS messaging, teleport and item-factory operations for the v1_21_R3 package
 * using Bukkit, BungeeCord chat and Adventure MiniMessage. Text methods turn a string into a chat
 * component and hand it to one player or to all online players. Item methods wrap stacks or
 * materials in ItemUtils_1_21_R3, so callers always get this package's builder. The only state is
 * one MiniMessage parser shared by every text method.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_21_R3;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;
import io.github.TalviRex.XLeaderBoards.api.nms.NMS;

import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMS_1_21_R3 extends NMS {

    /**
     * A single parser instance is reused by all MiniMessage methods rather than looked up on each
     * call.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public void sendActionBar(final Player player, final String message) {
        // Parses legacy colour-code text, not MiniMessage tags, into BungeeCord components shown
        // above the hotbar.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public void sendActionBarMiniMessage(final Player player, final String message) {
        final Component component = miniMessage.deserialize(message);
        player.sendActionBar(component);
    }

    @Override
    public void sendMiniMessage(final Player player, final String message) {
        player.sendMessage(miniMessage.deserialize(message));
    }

    @Override
    public void sendBroadcast(final String message) {
        // The message is deserialized once, and that same component goes to each player online at
        // call time; the console is not sent it.
        final Component broadcast = miniMessage.deserialize(message);
        for (final Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(broadcast);
        }
    }

    @Override
    public void teleport(final Player player, final Location location) {
        player.teleport(location);
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(final Player player, final Location location) {
        // Teleports at once on the calling thread and returns an already completed future holding
        // the teleport result, so anything chained on it runs straight away.
        return CompletableFuture.completedFuture(player.teleport(location));
    }

    @Override
    public ItemUtils clone(final ItemUtils itemUtils) {
        // Copies the wrapped ItemStack so the returned builder works on its own stack rather than
        // the original's.
        return new ItemUtils_1_21_R3(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(final ItemStack itemStack) {
        return new ItemUtils_1_21_R3(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(final Material material) {
        return new ItemUtils_1_21_R3(material);
    }
}
