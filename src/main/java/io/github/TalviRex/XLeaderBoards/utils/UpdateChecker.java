/*
 * Starts its check from the constructor, so creating an instance is all a caller needs to do. The
 * check runs through the plugin's task hook. It reads the first line served at the configured
 * address and compares it with the version in plugin.yml.
 */
package io.github.TalviRex.XLeaderBoards.utils;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads the latest released version from the address in update-checker-url, off the main thread,
 * and logs whether it differs from this plug-in's version.
 */
public class UpdateChecker {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    public UpdateChecker() {
        plugin.getStellarTaskHook(this::check).runTaskAsynchronously();
    }

    private void check() {
        String current = plugin.getDescription().getVersion();
        try {
            URLConnection connection = new URL(plugin.getConfig().getString("update-checker-url")).openConnection();
            // Five-second connect and read limits stop a slow host from holding the worker thread
            // much longer than that.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String latest;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line is used, trimmed. An empty response makes readLine return
                // null, which ends in the catch below.
                latest = reader.readLine().trim();
            }
            // This is a plain string comparison with no ordering, so any difference at all, such
            // as "1.2" against "1.2.0", takes the else branch.
            if (latest.equals(current)) {
                plugin.getLogger().info("You are using the latest version (" + current + ").");
            } else {
                plugin.getLogger().info("A new version is available: " + latest + " (you are using " + current + ").");
            }
        } catch (Exception exception) {
            plugin.getLogger().warning("Could not check for updates: " + exception);
        }
    }
}
