/*
 * Concrete q_2 subclass that only passes false to the superclass constructor.
 */
package coroutines.dispatch;

import H1.q_2;

public final class ScheduledDispatcher extends q_2 {
    public ScheduledDispatcher() {
        super(false);
    }
}
