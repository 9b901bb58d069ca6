/*
 * Stand-in for the Bukkit API's ConsoleCommandSender.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
