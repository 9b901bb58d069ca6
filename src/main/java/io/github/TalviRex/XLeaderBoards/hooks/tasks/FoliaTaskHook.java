package io.github.TalviRex.XLeaderBoards.hooks.tasks;

import com.cjcrafter.foliascheduler.FoliaCompatibility;
import com.cjcrafter.foliascheduler.TaskImplementation;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.hooks.StellarTaskHook;

/**
 * Folia has no global Bukkit scheduler, so the task runs on Folia's async scheduler.
 */
public class FoliaTaskHook extends StellarTaskHook {

    public FoliaTaskHook(Runnable runnable) {
        super(runnable);
    }

    @Override
    public TaskCanceller runTaskTimerAsynchronously(long delayTicks, long periodTicks) {
        TaskImplementation<Void> task = new FoliaCompatibility(XLeaderBoard.getInstance()).getServerImplementation()
                .async().runAtFixedRate(runnable, delayTicks, periodTicks);
        return task::cancel;
    }
}
