package app.ui2;

public abstract class ErrorLogger {
    /**
     * Both arguments are discarded, so calls record nothing anywhere.
     */
    public static void logError(Throwable e, String message) {
        /* Intentionally do nothing. */
    }
}
