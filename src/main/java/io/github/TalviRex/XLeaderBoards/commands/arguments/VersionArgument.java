/*
 * Prints a fixed information banner with the plugin version, author, project pages and a thank-you
 * note. It checks no permission and ignores its arguments.
 */
package io.github.TalviRex.XLeaderBoards.commands.arguments;

import io.github.TalviRex.XLeaderBoards.commands.StellarArgument;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class VersionArgument extends StellarArgument {

    @Override
    public void onCommand(@NotNull CommandSender sender, String[] strings) {
        sender.sendMessage("§7╭─────────────────────────╮");
        sender.sendMessage("§7          §6✦ §dXLeaderboards §6✦");
        sender.sendMessage("§7       §fAdvanced Tops System");
        sender.sendMessage("§7╰─────────────────────────╯");
        // Lines made only of two colour codes, such as §7§6, show as blank spacers, and each
        // spacer uses a different pair.
        sender.sendMessage("§7§6");
        sender.sendMessage("§7▸ §fVersion: §a1.0.1");
        sender.sendMessage("§7▸ §fDeveloper: §dExampleDev");
        sender.sendMessage("§a§4");
        sender.sendMessage("§7▸ §fSpigot:§7 https://www.spigotmc.org/resources/120231");
        sender.sendMessage("§7▸ §fModrinth:§7 https://modrinth.com/plugin/xleaderboards");
        sender.sendMessage("§8§9");
        sender.sendMessage("§7▸ §fWiki:§d https://www.exampledev.example/docs/xleaderboards.md");
        sender.sendMessage("§7▸ §fPatreon:§d https://www.patreon.com/c/exampledev");
        sender.sendMessage("§5§6");
        sender.sendMessage("§7  §fIf you like this plugin, please consider supporting me!");
        sender.sendMessage("§7       §fThank you for using §6XLeaderboards§f!");
        sender.sendMessage("§7           §fMade with §c❤ §ffor the community");
        sender.sendMessage("§5§a");
    }
}
