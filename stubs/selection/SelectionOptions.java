/*
 * Stand-in for the in-house media-picker library's selection.SelectionOptions, which is not
 * served: only the selection mode the app asks for.
 */
package selection;

public final class SelectionOptions {
    public enum SelectionMode { MULTIPLE, SINGLE }
}
