/*
 * Stand-in for the Bukkit API's ItemFlag enum.
 */
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE
}
