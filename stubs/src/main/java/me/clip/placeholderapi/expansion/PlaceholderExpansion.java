/*
 * Stand-in for PlaceholderAPI's PlaceholderExpansion: register() keeps the expansion by its
 * identifier.
 */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Always returns true here, while PlaceholderAPI's register() can also return false.
     */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
