/*
 * Stand-in for bStats' MetricsLite (relocated into the plug-in's package). The bStats server
 * cannot be reached from here, so this sends nothing.
 */
package io.github.TalviRex.XLeaderBoards.bstats;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {

    public MetricsLite(JavaPlugin plugin, int serviceId) {
        plugin.getLogger().fine("bStats metrics (service " + serviceId + ") are not sent by this server.");
    }
}
