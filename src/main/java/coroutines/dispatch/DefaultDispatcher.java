/*
 * Singleton ExecutorDispatcher built from the SchedulerConstants pool settings. It refuses to
 * close, and IoDispatcher enqueues its tasks into this same pool.
 */
package coroutines.dispatch;

import C1.G_2;

public final class DefaultDispatcher extends ExecutorDispatcher {
    public static final DefaultDispatcher instance = new DefaultDispatcher();

    private DefaultDispatcher() {
        super(SchedulerConstants.CORE_POOL_SIZE, SchedulerConstants.MAX_POOL_SIZE, SchedulerConstants.IDLE_KEEP_ALIVE_NS, SchedulerConstants.SCHEDULER_NAME);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public G_2 limitedParallelism(int i) {
        H1.m_2.a(i);
        // A limit at or above the core pool size returns this dispatcher unchanged. Only a smaller
        // limit goes to the superclass.
        return i >= SchedulerConstants.CORE_POOL_SIZE ? this : super.limitedParallelism(i);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
