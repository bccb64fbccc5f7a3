/*
 * A SchedulerTask wrapping a Runnable. Running the task runs the Runnable, then calls afterTask on
 * its TaskContext.
 */
package coroutines.dispatch;

import C1.O_2;

public final class BlockingTask extends SchedulerTask {
    public final Runnable block;

    public BlockingTask(Runnable block, long deadline, TaskContext taskContext) {
        super(deadline, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        // afterTask sits in finally, so the context learns the task ended even when the block
        // throws. The exception still propagates.
        try {
            this.block.run();
        } finally {
            this.taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + O_2.a(this.block) + '@' + O_2.b(this.block) + ", " + this.deadline + ", " + this.taskContext + ']';
    }
}
