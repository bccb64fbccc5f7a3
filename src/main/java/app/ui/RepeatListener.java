/*
 * Callbacks for press-and-hold repeating: start, each counter value, end.
 */
package app.ui;

public interface RepeatListener {
    public void onRepeatStart();

    public void onRepeat(int value);

    public void onRepeatEnd();
}
