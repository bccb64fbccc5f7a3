/*
 * Base dispatcher that owns one CoroutineScheduler, created in the constructor from the stored
 * pool settings. enqueue passes a caller-supplied TaskContext and flag straight to the scheduler.
 * dispatch and dispatchYield instead go through the scheduler's defaults helper.
 */
package coroutines.dispatch;

import C1.l0_2;

public abstract class ExecutorDispatcher extends l0_2 {
    private final int corePoolSize;
    private final long idleKeepAliveNs;
    private final int maxPoolSize;
    private final String schedulerName;
    private CoroutineScheduler scheduler;

    public ExecutorDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAliveNs, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleKeepAliveNs = idleKeepAliveNs;
        this.schedulerName = schedulerName;
        // The four fields must be assigned before this call, because createScheduler reads them.
        this.scheduler = createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleKeepAliveNs, this.schedulerName);
    }

    public final void enqueue(Runnable runnable, TaskContext taskContext, boolean z) {
        this.scheduler.dispatch(runnable, taskContext, z);
    }

    @Override
    public void dispatch(j1.g context, Runnable runnable) {
        // Both overrides ignore the context argument. Here false is passed with mask 6.
        CoroutineScheduler.dispatchWithDefaults$default(this.scheduler, runnable, null, false, 6, null);
    }

    @Override
    public void dispatchYield(j1.g context, Runnable runnable) {
        // Same as dispatch except that true is passed with mask 2.
        CoroutineScheduler.dispatchWithDefaults$default(this.scheduler, runnable, null, true, 2, null);
    }
}
