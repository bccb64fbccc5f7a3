package app.image;

/**
 * Receives the errors that the image helpers catch.
 */
public interface CrashlyticsHelper {
    void recordException(Throwable e, String message);
}
