/*
 * Sends messages, teleports players and builds ItemUtils_1_17_R1 wrappers for this server version.
 * One MiniMessage parser, made in the constructor, is shared by every tag-parsing method, which
 * turns strings into Adventure components. sendActionBar keeps the legacy § route. Teleport calls
 * complete on the calling thread before they return.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_17_R1;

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

public class NMS_1_17_R1 extends NMS {

    /**
     * A single parser is kept so that each message reuses it.
     */
    private final MiniMessage miniMessage;

    public NMS_1_17_R1() {
        this.miniMessage = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage();
    }

    @Override
    public void sendActionBar(Player player, String message) {
        // Only § codes are parsed on this path, not MiniMessage tags.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public void sendActionBarMiniMessage(Player player, String message) {
        // Turns a tag string like "<green>Top" into a component before the Adventure action-bar
        // send.
        Component component = miniMessage.deserialize(message);
        player.sendActionBar(component);
    }

    @Override
    public void sendMiniMessage(Player player, String message) {
        player.sendMessage(miniMessage.deserialize(message));
    }

    @Override
    public void sendBroadcast(String message) {
        // Deserialized once outside the loop; every online player then receives that same
        // component.
        Component broadcast = miniMessage.deserialize(message);
        for(Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(broadcast);
        }
    }

    @Override
    public void teleport(Player player, Location location) {
        player.teleport(location);
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Player player, Location location) {
        // Runs the teleport now on the current thread and wraps its boolean in a future that is
        // already complete.
        return CompletableFuture.completedFuture(player.teleport(location));
    }

    @Override
    public ItemUtils clone(ItemUtils itemUtils) {
        // Clones the stack first, so the new builder holds a separate item.
        return new ItemUtils_1_17_R1(itemUtils.item.clone());
    }

    @Override
    public ItemUtils getItemUtils(ItemStack itemStack) {
        // Wraps the passed stack directly, without calling clone().
        return new ItemUtils_1_17_R1(itemStack);
    }

    @Override
    public ItemUtils getItemUtils(Material material) {
        return new ItemUtils_1_17_R1(material);
    }
}
