package io.github.TalviRex.XLeaderBoards.hooks.tasks;

import com.cjcrafter.foliascheduler.FoliaCompatibility;
import com.cjcrafter.foliascheduler.ServerImplementation;
import com.cjcrafter.foliascheduler.TaskImplementation;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.hooks.StellarTaskHook;

/**
 * Folia has no global Bukkit scheduler, so the task runs on Folia's async scheduler, or on its
 * global region scheduler where Bukkit would use the main thread.
 */
public class FoliaTaskHook extends StellarTaskHook {

    public FoliaTaskHook(Runnable runnable) {
        super(runnable);
    }

    @Override
    public TaskCanceller runTaskTimerAsynchronously(long delayTicks, long periodTicks) {
        TaskImplementation<Void> task = scheduler().async().runAtFixedRate(runnable, delayTicks, periodTicks);
        return task::cancel;
    }

    @Override
    public void runTaskAsynchronously() {
        scheduler().async().runNow(runnable);
    }

    @Override
    public void runTask() {
        scheduler().global().run(runnable);
    }

    private ServerImplementation scheduler() {
        return new FoliaCompatibility(XLeaderBoard.getInstance()).getServerImplementation();
    }
}
