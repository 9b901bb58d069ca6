package io.github.TalviRex.XLeaderBoards.hooks;

import io.github.TalviRex.XLeaderBoards.hooks.tasks.TaskCanceller;

import lombok.AllArgsConstructor;

/**
 * Holds a task for the server's scheduler; XLeaderBoard.getStellarTaskHook picks the scheduler.
 */
@AllArgsConstructor
public abstract class StellarTaskHook {

    protected final Runnable runnable;

    /**
     * Runs the task off the main thread after delayTicks, then every periodTicks.
     */
    public abstract TaskCanceller runTaskTimerAsynchronously(long delayTicks, long periodTicks);

    /**
     * Runs the task once, off the main thread.
     */
    public abstract void runTaskAsynchronously();

    /**
     * Runs the task once on the main thread (on Folia, the global region), where commands may be
     * dispatched.
     */
    public abstract void runTask();

}
