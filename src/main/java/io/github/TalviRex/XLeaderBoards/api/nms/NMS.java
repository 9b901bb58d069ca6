/*
 * Server operations that differ by version: action bars, MiniMessage text, broadcasts, teleports
 * and item helpers. loadNMS instantiates one subclass by reflection, so each subclass needs a
 * public no-argument constructor and the NMS_ suffix class name pattern. teleportAsync reports its
 * result through a future Boolean.
 */
package io.github.TalviRex.XLeaderBoards.api.nms;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class NMS {
    public abstract void sendActionBar(Player player, String text);

    public abstract void sendActionBarMiniMessage(Player player, String text);

    public abstract void sendMiniMessage(Player player, String text);

    public abstract void sendBroadcast(String text);

    public abstract void teleport(Player player, Location location);

    public abstract CompletableFuture<Boolean> teleportAsync(Player player, Location location);

    public abstract ItemUtils clone(ItemUtils other);

    public abstract ItemUtils getItemUtils(ItemStack itemStack);

    public abstract ItemUtils getItemUtils(Material material);
}
