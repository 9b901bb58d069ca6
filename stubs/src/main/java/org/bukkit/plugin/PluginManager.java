/*
 * Stand-in for the Bukkit API's PluginManager.
 */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    boolean isPluginEnabled(String name);

    void disablePlugin(Plugin plugin);
}
