/*
 * report accepts a throwable and a message and does nothing with either.
 */
package resources.ids;

public abstract class ErrorReporter {
    public static void report(Throwable throwable, String message) {
    }
}
