/*
 * Abstract reward action that subclasses carry out for a player, given placeholders to fill into
 * their text.
 */
package io.github.TalviRex.XLeaderBoards.rewards;

import io.github.TalviRex.XLeaderBoards.placeholders.Placeholder;

import org.bukkit.entity.Player;

public abstract class Execution {

    public abstract void execute(Player player, Placeholder... placeholders);

}
