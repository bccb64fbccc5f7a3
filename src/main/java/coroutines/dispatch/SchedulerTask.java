/*
 * Runnable base for scheduler tasks, carrying a mutable deadline and TaskContext. The no-argument
 * constructor uses deadline 0 and NON_BLOCKING_CONTEXT.
 */
package coroutines.dispatch;

public abstract class SchedulerTask implements Runnable {
    public long deadline;
    public TaskContext taskContext;

    public SchedulerTask() {
        this(0L, SchedulerConstants.NON_BLOCKING_CONTEXT);
    }

    public SchedulerTask(long deadline, TaskContext taskContext) {
        this.deadline = deadline;
        this.taskContext = taskContext;
    }
}
