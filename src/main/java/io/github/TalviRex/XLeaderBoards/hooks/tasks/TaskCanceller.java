package io.github.TalviRex.XLeaderBoards.hooks.tasks;

/**
 * Stops a task started by a StellarTaskHook.
 */
public interface TaskCanceller {

    void cancel();

}
