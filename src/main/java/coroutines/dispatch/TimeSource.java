/*
 * Abstract nanosecond clock, so NanoClock or another subclass can be supplied wherever time is
 * read.
 */
package coroutines.dispatch;

public abstract class TimeSource {
    public abstract long nanoTime();
}
