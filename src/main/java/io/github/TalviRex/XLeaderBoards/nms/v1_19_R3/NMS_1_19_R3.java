/*
 * Version adapter that performs the NMS operations with Bukkit, BungeeCord chat and Adventure
 * calls, and hands out ItemUtils_1_19_R4 wrappers. Legacy text goes through the spigot() chat API,
 * while MiniMessage markup is parsed by one shared parser into components. Teleports run on the
 * caller's thread, even in the async variant.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_19_R3;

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

@SuppressWarnings("unused")
public class NMS_1_19_R3 extends NMS {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public void sendActionBar(Player player, String message) {
        // Legacy text with section-sign colour codes is split into BungeeCord components, so
        // MiniMessage tags would appear as literal text.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public void sendActionBarMiniMessage(Player player, String message) {
        final Component component = miniMessage.deserialize(message);
        player.sendActionBar(component);
    }

    @Override
    public void sendMiniMessage(Player player, String message) {
        player.sendMessage(miniMessage.deserialize(message));
    }

    @Override
    public void sendBroadcast(String message) {
        // The markup is parsed once and the same component is sent to every online player; with
        // nobody online nothing is sent.
        Component broadcast = miniMessage.deserialize(message);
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
        // Teleports synchronously and reports whether the teleport went through.
        // The future is already complete, so non-async stages chained on it run at once on the
        // caller's thread.
        return CompletableFuture.completedFuture(player.teleport(location));
    }

    @Override
    public ItemUtils clone(ItemUtils itemUtils) {
        // The stack is cloned, so the new wrapper does not share its ItemStack with the original.
        return new ItemUtils_1_19_R4(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(ItemStack itemStack) {
        return new ItemUtils_1_19_R4(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(Material material) {
        return new ItemUtils_1_19_R4(material);
    }
}
