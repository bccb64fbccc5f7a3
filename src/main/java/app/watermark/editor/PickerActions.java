package app.watermark.editor;

import app.ui.GesturePhase;
import app.ui.LayoutStyle;

/**
 * Gesture and list callbacks; the drag and touch methods take an item index and the GesturePhase
 * of the event.
 */
public interface PickerActions {

    boolean onAccept(LayoutStyle style, boolean fromUser);

    boolean onDrop(LayoutStyle style, int index, GesturePhase phase);

    boolean onDropOver(LayoutStyle style, int index, GesturePhase phase);

    boolean onDragMove(LayoutStyle style, int index, GesturePhase phase);

    boolean onDragEnter(LayoutStyle style, int index, GesturePhase phase);

    void cancelDrag();

    boolean canHandle(LayoutStyle style);

    boolean addItem(ColorStyle item);

    boolean removeItem(ColorStyle item);

    void clearSelection();

    boolean selectIndex(int index);

    boolean isEmpty();

    boolean hasFocus();

    boolean setSnap(boolean enable);

    boolean setLocked(boolean locked);

    void setHighlight(boolean hr);

    boolean isDirty();

    void rebuild();

    void commit2();

    boolean hasPending();

    void resetState();

    void setEditorActive(boolean active);

    boolean isReady();

    boolean isAnimating();

    boolean filterBy(String query);

    boolean setVisibleState(boolean visible);

    boolean onTap(int index, GesturePhase phase);

    boolean onLongPress(int index, GesturePhase phase);

    boolean onFling(int index, GesturePhase phase);

    boolean onSwipe(int index, GesturePhase phase);

    boolean onTouch2(int index, GesturePhase phase);

    boolean onMove(LayoutStyle style, int index);
}
