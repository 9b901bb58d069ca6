/*
 * Sends messages, teleports players and builds ItemUtils_1_12_R2 wrappers for this server version.
 * Every text method treats its input as a legacy string, so MiniMessage-named calls get no tag
 * parsing. Teleports complete before the method returns.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_12_R2;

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

public class NMS_1_12_R2 extends NMS {

    @Override
    public void sendActionBar(Player player, String message) {
        // fromLegacyText turns § codes into components, the form this action-bar send needs.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public void sendActionBarMiniMessage(Player player, String message) {
        // Reuses the legacy action-bar path; MiniMessage tags are not parsed.
        sendActionBar(player, message);
    }

    @Override
    public void sendMiniMessage(Player player, String message) {
        // Sends the string to chat as given, without tag parsing.
        player.sendMessage(message);
    }

    @Override
    public void sendBroadcast(String message) {
        // Goes through the online players one by one, so the console is left out.
        for(Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(message);
        }
    }

    @Override
    public void teleport(Player player, Location location) {
        player.teleport(location);
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Player player, Location location) {
        // Teleports at once on the current thread; the future is returned already completed with
        // the teleport result.
        return CompletableFuture.completedFuture(player.teleport(location));
    }

    @Override
    public ItemUtils clone(ItemUtils itemUtils) {
        // Clones the wrapped ItemStack before wrapping it, so the two builders hold separate
        // stacks.
        return new ItemUtils_1_12_R2(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(ItemStack itemStack) {
        // Wraps the passed stack directly, with no clone() call.
        return new ItemUtils_1_12_R2(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(Material material) {
        return new ItemUtils_1_12_R2(material);
    }
}
