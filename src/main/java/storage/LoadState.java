package storage;

/**
 * Where a template view's background render stands.
 */
public enum LoadState {
    INITIALIZED, ISRUNNING, COMPLETE, CANCELLED, DETACHEDFROMWINDOW
}
