/*
 * Singleton TimeSource whose nanoTime reads System.nanoTime, a monotonic clock with no fixed
 * origin.
 */
package coroutines.dispatch;

public final class NanoClock extends TimeSource {
    public static final NanoClock instance = new NanoClock();

    private NanoClock() {
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
