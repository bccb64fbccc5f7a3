/*
 * Declares the controls a preset editor exposes. These are commands such as save, flush, clear,
 * undo and redo; boolean state queries; and index- or phase-keyed edits. Its gesture callbacks
 * each take an int xWarp and a GesturePhase action and return a boolean.
 */
package app.watermark.editor;

import app.ui.GesturePhase;

public interface PresetControls {
    boolean isReadOnly();
    void setBusy(boolean busy);
    void flush();
    void clear();
    void save();
    boolean detach();
    void undo();
    void redo();

    boolean isEnabled();
    boolean isSaved();
    boolean isLocked();
    boolean isBusy();
    boolean isPaused();
    boolean isAttached();
    boolean canUndo();
    boolean canRedo();

    boolean insertAt(int index, GesturePhase phase);
    boolean removeAt(int index);
    boolean matches(GesturePhase phase);
    boolean contains(GesturePhase phase);
    boolean findByName(String name);
    boolean onHover(int xWarp, GesturePhase action);
    boolean onRelease(int xWarp, GesturePhase action);
    boolean onDrag(int xWarp, GesturePhase action);
    boolean onScroll(int xWarp, GesturePhase action);
    boolean onKey(int xWarp, GesturePhase action);
    boolean onPointerDown(int xWarp, GesturePhase action);
    boolean onPointerUp(int xWarp, GesturePhase action);

}
