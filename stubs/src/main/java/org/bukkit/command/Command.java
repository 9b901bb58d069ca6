/*
 * Stand-in for the Bukkit API's Command: a name, its usage text and the permission plugin.yml gives it.
 */
package org.bukkit.command;

public class Command {

    private final String name;
    private final String usage;
    private final String permission;

    public Command(String name, String usage, String permission) {
        this.name = name;
        this.usage = usage;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }
}
