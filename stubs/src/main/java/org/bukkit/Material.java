/*
 * Stand-in for the Bukkit API's Material enum, with a few item types.
 */
package org.bukkit;

public enum Material {
    AIR, STONE, PAPER, DIAMOND, GOLD_INGOT, PLAYER_HEAD
}
