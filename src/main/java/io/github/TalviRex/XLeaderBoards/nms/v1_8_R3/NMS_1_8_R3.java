/*
 * Maps the plugin's messaging, teleport and item-wrapper calls onto the 1.8 server. Action bars
 * are built as a raw chat packet and written straight to the player's connection. The MiniMessage
 * variants fall back to plain text, so markup is not parsed on this version. The item factory
 * methods return ItemUtils_1_8_R3 wrappers.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_8_R3;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;
import io.github.TalviRex.XLeaderBoards.api.nms.NMS;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMS_1_8_R3 extends NMS {

    @Override
    public void sendActionBar(Player player, String message) {
        // In the 1.8 chat packet, position byte 2 puts the text in the action-bar slot above the
        // hotbar instead of the chat window.
        PacketPlayOutChat packet = new PacketPlayOutChat(new ChatComponentText(message), (byte) 2);
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void sendActionBarMiniMessage(Player player, String message) {
        // Goes through the packet path, so the message appears as written, with any MiniMessage
        // tags left as text.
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
        return new ItemUtils_1_8_R3(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(ItemStack itemStack) {
        return new ItemUtils_1_8_R3(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(Material material) {
        return new ItemUtils_1_8_R3(material);
    }

}
