/*
 * Stand-in for the in-house media-picker library's storage.MediaStorage, which is not served: the
 * helper the picker hands its failures to (the app passes its ErrorLogger).
 */
package storage;

public interface MediaStorage {
    void recordException(Throwable e, String message);
}
