/*
 * Implements the plugin's NMS operations for this server build. Chat, action-bar and broadcast
 * text is sent either as legacy color-coded text through the BungeeCord chat API or as MiniMessage
 * markup parsed by one shared parser. Teleports go straight through Player.teleport. Item wrappers
 * are created as ItemUtils_1_21_R2, the subclass from this package. The parser is the class's only
 * state, so its methods need no particular call order.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_21_R2;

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

public class NMS_1_21_R2 extends NMS {

    /**
     * Single parser reused by every MiniMessage-based method below; it turns tag markup into
     * Adventure components.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public void sendActionBar(Player player, String message) {
        // Legacy path: color codes in the string are split into BungeeCord components, which go to
        // the action-bar slot instead of chat.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public void sendActionBarMiniMessage(Player player, String message) {
        Component component = miniMessage.deserialize(message);
        player.sendActionBar(component);
    }

    @Override
    public void sendMiniMessage(Player player, String message) {
        player.sendMessage(miniMessage.deserialize(message));
    }

    @Override
    public void sendBroadcast(String message) {
        // Parsed once before the loop, so every online player receives the same Component; with
        // nobody online nothing is sent.
        final var broadcast = miniMessage.deserialize(message);
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(broadcast);
        }
    }

    @Override
    public void teleport(Player player, Location location) {
        player.teleport(location);
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Player player, Location location) {
        // Teleports on the calling thread; the returned future is already completed with the
        // teleport's result, false when it was cancelled or failed.
        return CompletableFuture.completedFuture(player.teleport(location));
    }

    @Override
    public ItemUtils clone(ItemUtils itemUtils) {
        // Wraps a copy made by ItemStack.clone, so the new wrapper holds its own stack rather than
        // the one inside itemUtils.
        return new ItemUtils_1_21_R2(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(ItemStack itemStack) {
        // No copy is made in this method, unlike clone above.
        return new ItemUtils_1_21_R2(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(Material material) {
        return new ItemUtils_1_21_R2(material);
    }

}
