/*
 * Dispatcher with no pool of its own. Every task goes into DefaultDispatcher.instance tagged with
 * IO_TASK_CONTEXT, and yield calls pass true.
 */
package coroutines.dispatch;

import C1.G_2;

final class IoDispatcher extends G_2 {
    public static final IoDispatcher instance = new IoDispatcher();

    private IoDispatcher() {
    }

    @Override
    public void dispatch(j1.g context, Runnable runnable) {
        DefaultDispatcher.instance.enqueue(runnable, SchedulerConstants.IO_TASK_CONTEXT, false);
    }

    @Override
    public void dispatchYield(j1.g context, Runnable runnable) {
        DefaultDispatcher.instance.enqueue(runnable, SchedulerConstants.IO_TASK_CONTEXT, true);
    }

    @Override
    public G_2 limitedParallelism(int i) {
        H1.m_2.a(i);
        // The cut-off here is MAX_POOL_SIZE, not the core size that DefaultDispatcher compares
        // against.
        return i >= SchedulerConstants.MAX_POOL_SIZE ? this : super.limitedParallelism(i);
    }
}
