/*
 * Backs StellarTaskHook with Bukkit's own scheduler, registering each task under the plugin
 * instance.
 */
package io.github.TalviRex.XLeaderBoards.hooks.tasks;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.hooks.StellarTaskHook;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class BukkitTaskHook extends StellarTaskHook {

    public BukkitTaskHook(Runnable runnable) {
        super(runnable);
    }

    @Override
    public TaskCanceller runTaskTimerAsynchronously(long delayTicks, long periodTicks) {
        BukkitTask task = Bukkit.getScheduler().runTaskTimerAsynchronously(XLeaderBoard.getInstance(), runnable, delayTicks, periodTicks);
        // The method reference lets the caller stop the repeating task without holding the
        // BukkitTask.
        return task::cancel;
    }

    @Override
    public void runTaskAsynchronously() {
        Bukkit.getScheduler().runTaskAsynchronously(XLeaderBoard.getInstance(), runnable);
    }

    @Override
    public void runTask() {
        // Runs on the main server thread at the next tick, not at once.
        Bukkit.getScheduler().runTask(XLeaderBoard.getInstance(), runnable);
    }
}
