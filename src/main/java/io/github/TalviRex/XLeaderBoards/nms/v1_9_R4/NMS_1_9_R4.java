/*
 * Maps the plugin's messaging, teleport and item-wrapper calls onto the 1.9 server. Action bars go
 * through the Spigot chat API as legacy colour text. The MiniMessage variants fall back to plain
 * text, so markup is not parsed on this version. The item factory methods return ItemUtils_1_9_R4
 * wrappers.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_9_R4;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;
import io.github.TalviRex.XLeaderBoards.api.nms.NMS;

import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMS_1_9_R4 extends NMS {

    @Override
    public void sendActionBar(Player player, String message) {
        // fromLegacyText turns section-sign colour codes into components before the text is sent
        // to the action-bar slot.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public void sendActionBarMiniMessage(Player player, String message) {
        // Reuses the legacy path, so any MiniMessage tags show as literal text.
        sendActionBar(player, message);
    }

    @Override
    public void sendMiniMessage(Player player, String message) {
        // The string is sent as-is, with no MiniMessage parsing.
        player.sendMessage(message);
    }

    @Override
    public void sendBroadcast(String message) {
        // Sends the raw string to each player online when the call runs.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(message);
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
        // Wraps a copy made by ItemStack.clone rather than the caller's own stack.
        return new ItemUtils_1_9_R4(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(ItemStack itemStack) {
        return new ItemUtils_1_9_R4(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(Material material) {
        return new ItemUtils_1_9_R4(material);
    }

}
