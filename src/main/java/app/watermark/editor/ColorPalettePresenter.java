/*
 * Holds the watermark editor's style state (layout style, palette color, hue, opacity, scale,
 * rotation, tile margin and cross mode) and connects a WatermarkEditorView built here with a
 * PickerActions listener held through a weak reference. Most gesture callbacks arrive with a
 * GesturePhase, forward the value to the listener, and write it back into the view only when the
 * listener returns true. Drag handlers record the value at START and call the listener's
 * removeItem(null) at STOP when it changed. applyTool loads a whole OverlayConfig into the fields
 * and the view. The paletteOpen and colorPickerOpen flags block the color, hue and opacity setters
 * while a picker is up, and editing and presetsShown decide what the panel-switch methods may do.
 */
package app.watermark.editor;

import app.ui.GesturePhase;
import app.ui.LayoutStyle;
import app.ui.OverlayConfig;
import app.ui.SettingsTab;
import colorpicker.ColorSwatch;
import colorpicker.ColorSwatchView;
import colorpicker.SwatchActions;
import selectedUris.PaletteListener;
import selectedUris.PaletteSurface;
import selectedUris.PaletteView;
import storage.TemplateDatabaseHelper;

import com.ZenneZo.addwatermark.R;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The listener and the context are held by WeakReference, so every listener call first checks
 * get() != null and quietly skips the call, or returns false, once the listener has been
 * collected.
 */
public class ColorPalettePresenter implements ColorControls, PresetControls, ColorPresetSource, StyleSource,
    ColorListSource, StyleClickListener, ColorSelectionListener {
    /**
     * Scale range taken from the config's getOpacity/getSpeed in applyTool; both stay 0 until
     * then, and in that state valueToProgress computes 0/0 = NaN, which Math.round turns into 0.
     */
    private float maxScale;
    private float minScale;
    /**
     * Style whose controls are showing; rotation mapping, the panel-switch methods and every
     * listener call pass or test it.
     */
    private LayoutStyle selectedStyle;
    /**
     * Bounds for tileMargin, which matches and contains step by exactly one per IN_PROGRESS event.
     */
    private int maxMargin;
    private int minMargin;
    private int tileMargin;
    /**
     * -1 until a config is applied; the literal 1 means hue mode and 2 means color mode wherever
     * this field is compared or set.
     */
    private int colorOrHueMode;
    private int hue;
    private int opacity;
    private int selectedColor;
    /**
     * Last cross/plus mode sent to the view; findByName compares against it so that an unchanged
     * mode causes no listener call.
     */
    private String crossMode;
    /**
     * Snapshot taken in detach when the palette opens, and sent back to the listener by
     * onPaletteDismiss to undo the preview.
     */
    private int previousColor;
    private int previousOpacity;
    /**
     * While either flag is true, setSelectedColor, setHue and setOpacity ignore their calls.
     */
    private boolean paletteOpen;
    private boolean colorPickerOpen;
    /**
     * ColorEntry objects built from the colorPalette resource array, in array order; the
     * adapter-facing getItem, getCount and removeAt index into it.
     */
    private final ArrayList colors;

    /**
     * Start values are recorded at GesturePhase.START and compared at STOP; a difference triggers
     * removeItem(null). End fields keep the final value of the last gesture.
     */
    private int opacityDragStart;
    private int opacityDragEnd;
    private int marginDragStart;
    private int rotationDragStart;
    private int rotationDragEnd;
    private int hueDragStart;
    private int hueDragEnd;
    private int scaleDragStart;
    private int scaleDragEnd;

    /**
     * Set when onStyleSelected succeeds; while true, the panel-switch methods only call resetView
     * and report no switch.
     */
    private boolean editing;
    private final int colorModeValue;
    private final int hueModeValue;
    /**
     * Flipped by redo after each accepted call, so successive calls alternate between true and
     * false.
     */
    private boolean animationEnabled;
    /**
     * Constructor flag; it picks which preset list is loaded and is passed to
     * setExpanded/setVisibleFlag on the preset panel.
     */
    private boolean useAnimations;
    /**
     * save stores the current panel in previousPanelMode before switching to PRESETS, and clear
     * restores it.
     */
    private SettingsTab panelMode;
    private SettingsTab previousPanelMode;
    /**
     * Eleven drawables; addStyleItems pairs entry i with style name i, so the order must match the
     * style_array resource.
     */
    private int[] iconIds;
    /**
     * ColorStyle presets from TemplateDatabaseHelper, newest inserted at index 0; presetAdapter
     * and selectedFreestyleIndex both index into this list.
     */
    private final ArrayList freestyleItems;
    private final ArrayList styleItems;
    /**
     * The style last announced through bindTool or accepted in applyTool; applyTool compares it
     * with selectedStyle to detect a style change.
     */
    private LayoutStyle pendingStyle;
    private boolean presetsShown;
    /**
     * -1 means nothing is selected; selectFreestyleItem and onColorSelected keep these in step
     * with the items' selected flags.
     */
    private int selectedFreestyleIndex;
    private int selectedStyleItemIndex;
    private final WeakReference listenerRef;
    private final WeakReference contextRef;
    private final PickerView paletteLayout;
    private ColorListAdapter animationAdapter;
    private PresetAdapter2 presetAdapter;
    private final SwatchActions hueCallback;
    private final ColorSwatch colorPicker;
    private final PaletteListener paletteCallback;
    private final PaletteSurface palette;

    /**
     * Order matters: the view must exist before any call uses it, the colors must be loaded before
     * a color can be selected, and the adapters are created only after their lists are filled. The
     * two picker callbacks are anonymous classes that read and write this presenter's fields
     * directly.
     */
    public ColorPalettePresenter(Context context, PickerActions listener, boolean animations) {
        maxMargin = 10;
        minMargin = 0;
        tileMargin = 0;
        minScale = 0.0f;
        maxScale = 0.0f;
        selectedStyle = LayoutStyle.FREESTYLE;
        pendingStyle = LayoutStyle.FREESTYLE;
        panelMode = SettingsTab.CONTROLS;
        previousPanelMode = SettingsTab.CONTROLS;
        selectedColor = 0;
        opacity = 0;
        hue = 0;
        crossMode = "CROSS";
        previousColor = 0;
        previousOpacity = 0;
        selectedFreestyleIndex = -1;
        selectedStyleItemIndex = -1;
        paletteOpen = false;
        colorPickerOpen = false;
        presetsShown = false;
        colors = new ArrayList();
        freestyleItems = new ArrayList();
        styleItems = new ArrayList();
        colorOrHueMode = -1;
        editing = false;
        colorModeValue = 2;
        hueModeValue = 1;
        animationEnabled = true;
        useAnimations = true;
        iconIds = new int[]{
            R.drawable.ic_close_animation, R.drawable.ic_accept_normal, R.drawable.ic_freestyle_large,
            R.drawable.ic_freestyle_medium, R.drawable.ic_freestyle_small, R.drawable.ic_pause_circle,
            R.drawable.ic_play_circle, R.drawable.ic_resume_circle, R.drawable.ic_repeat_circle,
            R.drawable.ic_snap_circle_rounded_edges, R.drawable.ic_start_circle
        };
        // The presenter is passed twice, once for each of the two interfaces the view calls back
        // on.
        paletteLayout = new WatermarkEditorView(context, this, this);
        listenerRef = new WeakReference(listener);
        contextRef = new WeakReference(context);
        addColors(context.getResources().getIntArray(R.array.colorPalette));
        useAnimations = animations;
        // With animations on, the style list and only FREESTYLE presets are loaded and
        // animationAdapter is created; otherwise apply() is called and every preset is loaded, and
        // animationAdapter is never created.
        if (animations) {
            selectedStyle = LayoutStyle.FREESTYLE;
            paletteLayout.dismissAll();
            // selectedStyle is FREESTYLE and panelMode is CONTROLS at this point, so isActive
            // calls finish() and then show(), and clears editing and presetsShown.
            isActive();
            addStyleItems(context.getResources().getStringArray(R.array.style_array));
            animationAdapter = new ColorListAdapter(this, this);
            paletteLayout.setAnimationStyleAdapter(animationAdapter);
            loadFreestyleItems();
        } else {
            paletteLayout.apply();
            loadDefaultItems();
        }
        presetAdapter = new PresetAdapter2(this, this);
        paletteLayout.setPresetDataAdapter(presetAdapter);
        // Callbacks from the ColorSwatchView color picker that is opened by isEnabled.
        hueCallback = new SwatchActions() {
            @Override
            public boolean isValid() {
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onAccept(
                        ColorPalettePresenter.this.selectedStyle, false);
                }
                ColorPalettePresenter.this.paletteLayout.toggle(false);
                ColorPalettePresenter.this.colorPickerOpen = false;
                return true;
            }

            @Override
            public boolean onSwatchLongClick(int color) {
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onAccept(
                        ColorPalettePresenter.this.selectedStyle, false);
                }
                ColorPalettePresenter.this.paletteLayout.toggle(false);
                if (ColorPalettePresenter.this.listenerRef.get() != null && ColorPalettePresenter.this
                    .selectedColor != color) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).removeItem(null);
                }
                ColorPalettePresenter.this.colorPickerOpen = false;
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onMove(
                        ColorPalettePresenter.this.selectedStyle, color);
                }
                return true;
            }

            @Override
            public void onCancel() {
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).cancelDrag();
                }
            }
        };
        colorPicker = new ColorSwatchView(context, hueCallback);
        paletteLayout.setColorPickerView((View) colorPicker);
        // Callbacks from the PaletteView that detach opens.
        paletteCallback = new PaletteListener() {
            @Override
            public boolean onPaletteDismiss() {
                ColorPalettePresenter.this.paletteLayout.canExpand(false);
                Log.i("ColorPalette", "CurrentColor = " + ColorPalettePresenter.this.selectedColor +
                    " oldcolor = " + ColorPalettePresenter.this.previousColor + " currentOpacity = " +
                    ColorPalettePresenter.this.opacity + " oldOpacity = " + ColorPalettePresenter.this
                    .previousOpacity);
                ColorPalettePresenter.this.paletteOpen = false;
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).clearSelection();
                }
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onDrop(
                        ColorPalettePresenter.this.selectedStyle, ColorPalettePresenter.this.previousOpacity,
                        GesturePhase.STOP);
                }
                if (ColorPalettePresenter.this.colorOrHueMode == 1) {
                    if (ColorPalettePresenter.this.listenerRef.get() != null) {
                        ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onDragMove(
                            ColorPalettePresenter.this.selectedStyle, ColorPalettePresenter.this.hue,
                            GesturePhase.STOP);
                    }
                } else if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onMove(
                        ColorPalettePresenter.this.selectedStyle, ColorPalettePresenter.this.previousColor);
                }
                return true;
            }

            @Override
            public boolean onPaletteColorPicked(int color) {
                Log.i("ColorPalette", "CurrentColor = " + color + " oldcolor = " +
                    ColorPalettePresenter.this.previousColor + " currentOpacity = " + ColorPalettePresenter.this
                    .opacity + " oldOpacity = " + ColorPalettePresenter.this.previousOpacity);
                ColorPalettePresenter.this.paletteLayout.canExpand(false);
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).clearSelection();
                }
                if (ColorPalettePresenter.this.listenerRef.get() != null && ColorPalettePresenter.this
                    .selectedColor != color) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).removeItem(null);
                }
                ColorPalettePresenter.this.paletteOpen = false;
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onMove(
                        ColorPalettePresenter.this.selectedStyle, color);
                }
                return true;
            }

            @Override
            public boolean onPaletteColorChanged(int color) {
                boolean result;
                if (ColorPalettePresenter.this.listenerRef.get() != null) {
                    ((PickerActions) ColorPalettePresenter.this.listenerRef.get()).onMove(
                        ColorPalettePresenter.this.selectedStyle, color);
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        };
        palette = new PaletteView(context, paletteCallback);
        paletteLayout.setPreviewView((View) palette);
    }

    /**
     * Maps slider progress 0..100 linearly onto minScale..maxScale; with min 20 and max 200,
     * progress 50 gives round(50 * 180 / 100 + 20) = 110.
     */
    private int progressToValue(float currentValue) {
        return Math.round(currentValue * (maxScale - minScale) / 100.0F + minScale);
    }

    /**
     * Inverse of progressToValue: with min 20 and max 200, a scale of 110 gives round(90 / 180 *
     * 100) = 50. The argument is a scale value, not a progress.
     */
    private int valueToProgress(float maxProgress) {
        return Math.round(((maxProgress - minScale) / (maxScale - minScale)) * 100.0F);
    }

    /**
     * Needs at least eleven names. Item i gets id, icon, type and position i, and only item 1
     * starts selected, which is why selectedStyleItemIndex is set to 1.
     */
    private void addStyleItems(String[] toolNames) {
        styleItems.add(new StyleItem(0, toolNames[0], iconIds[0], 0, false));
        styleItems.add(new StyleItem(1, toolNames[1], iconIds[1], 1, true));
        styleItems.add(new StyleItem(2, toolNames[2], iconIds[2], 2, false));
        styleItems.add(new StyleItem(3, toolNames[3], iconIds[3], 3, false));
        styleItems.add(new StyleItem(4, toolNames[4], iconIds[4], 4, false));
        styleItems.add(new StyleItem(5, toolNames[5], iconIds[5], 5, false));
        styleItems.add(new StyleItem(6, toolNames[6], iconIds[6], 6, false));
        styleItems.add(new StyleItem(7, toolNames[7], iconIds[7], 7, false));
        styleItems.add(new StyleItem(8, toolNames[8], iconIds[8], 8, false));
        styleItems.add(new StyleItem(9, toolNames[9], iconIds[9], 9, false));
        styleItems.add(new StyleItem(10, toolNames[10], iconIds[10], 10, false));
        selectedStyleItemIndex = 1;
    }

    /**
     * Every entry starts unselected; setSelectedColor marks the matches later.
     */
    private void addColors(int[] colorArray) {
        for (int value : colorArray) {
            colors.add(new ColorEntry(value, false));
        }
    }

    /**
     * Replaces the preset list with every stored preset; nothing is loaded if the context has
     * already been collected.
     */
    private void loadDefaultItems() {
        if (contextRef != null && contextRef.get() != null) {
            TemplateDatabaseHelper dbHelper = TemplateDatabaseHelper.create((Context) contextRef.get());
            freestyleItems.clear();
            freestyleItems.addAll(dbHelper.getPresets());
        }
    }

    /**
     * Same as loadDefaultItems, but keeps only presets stored under the FREESTYLE style.
     */
    private void loadFreestyleItems() {
        if (contextRef != null && contextRef.get() != null) {
            TemplateDatabaseHelper dbHelper = TemplateDatabaseHelper.create((Context) contextRef.get());
            freestyleItems.clear();
            freestyleItems.addAll(dbHelper.getPresetsByStyle("FREESTYLE"));
        }
    }

    @Override
    public ColorEntry getItem(int rotation) {
        for (int i = 0; i < colors.size(); i++) {
            if (i == rotation) {
                return (ColorEntry) colors.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean canUndo() {
        if (editing) {
            paletteLayout.resetView();
        } else if (panelMode != SettingsTab.ANIMATIONS && listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).resetState();
            panelMode = SettingsTab.ANIMATIONS;
            paletteLayout.clearCache();
            presetsShown = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean applyTool(OverlayConfig config) {
        selectedColor = config.getStartY();
        opacity = config.getLayer();
        minScale = config.getOpacity();
        maxScale = config.getSpeed();
        colorOrHueMode = config.getStartX();
        hue = config.getWidth();
        int selectedItem = config.getIndex();
        setHeight(selectedItem);
        if (config.getMode() == LayoutStyle.FREESTYLE) {
            Log.i("FREESTYLE INFO ", "Opacity " + config.getLayer() + "ColorOrHue " + config.getStartX() + " Scale " +
                config.getScale() + " Rotation " + config.getVolume());
            selectedStyle = config.getMode();
            float value = config.getVolume();
            // FREESTYLE rotation is stored as an offset, while the bar runs centred on 180: a
            // volume of 30 shows as 210 and a volume of 0 as 180.
            if (value == 0.0F) {
                paletteLayout.setRotationProgress(180.0F);
            } else {
                paletteLayout.setRotationProgress(value + 180.0F);
            }
        } else if (config.getMode() == LayoutStyle.TILE) {
            selectedStyle = config.getMode();
            paletteLayout.setTileStyleMargin(config.getAngle());
            paletteLayout.setRotationProgress(config.getVolume());
            // The cast truncates, so an angle of 3.7 gives a margin of 3.
            tileMargin = (int) config.getAngle();
        } else {
            selectedStyle = config.getMode();
            crossMode = config.getPath();
            paletteLayout.setCrossStyleCrossOrPlusMode(config.getPath());
            paletteLayout.setRotationProgress(config.getVolume());
        }
        paletteLayout.setStyleColorOrHue(config.getStartX());
        paletteLayout.setStyleOpacity(config.getLayer());
        paletteLayout.setStyleHue(config.getWidth());
        paletteLayout.setFreeStyleColorValue(config.getStartY());
        paletteLayout.setScaleProgress(valueToProgress(config.getScale()));
        Log.i("bindViewData_Presenter", "currentSelectedStyle: " + selectedStyle + " selectedStyle: " + pendingStyle);
        // A style change with no preset selected (index -1) is reported through removeItem(null);
        // either way the new style becomes the one that later changes are compared with.
        if (selectedStyle != pendingStyle) {
            if (listenerRef != null && listenerRef.get() != null && selectedItem == -1) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
            pendingStyle = selectedStyle;
        }
        Log.i("bindViewData_Presenter", "currentSelectedStyle: " + selectedStyle + " selectedStyle: " + pendingStyle);
        if (paletteOpen) {
            paletteLayout.canExpand(false);
            paletteOpen = false;
        }
        if (colorPickerOpen) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).onAccept(selectedStyle, false);
            }
            paletteLayout.toggle(false);
            colorPickerOpen = false;
        }
        // A selected preset keeps the editor hidden with hide(); with no preset the panel is
        // collapsed and stopped.
        if (editing) {
            paletteLayout.hide();
        } else {
            paletteLayout.collapse();
            paletteLayout.stop();
        }
        // Mode 2 selects the color and mode 1 restores the hue. Any other mode, such as the
        // initial -1, selects the color and also shows the spinner.
        if (colorOrHueMode == 2) {
            setSelectedColor(selectedColor);
        } else if (colorOrHueMode == 1) {
            setHue(hue);
        } else {
            setSelectedColor(selectedColor);
            paletteLayout.showSpinner();
        }
        return true;
    }

    @Override
    public boolean onPointerDown(int value, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            result = ((PickerActions) listenerRef.get()).onDrop(selectedStyle, value, state);
            if (result) {
                paletteLayout.setStyleOpacity(value);
            }
            if (state == GesturePhase.START) {
                opacityDragStart = value;
            }
            if (state == GesturePhase.STOP) {
                opacityDragEnd = value;
                if (opacityDragStart != value) {
                    ((PickerActions) listenerRef.get()).removeItem(null);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void undo() {
        if (listenerRef != null && listenerRef.get() != null && ((PickerActions) listenerRef.get()).setVisibleState(
            editing)) {
            presetsShown = false;
            editing = false;
        }
    }

    @Override
    public boolean onPointerUp(int rotation, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            // Freestyle rotation is shown on a 0..360 seek bar centred at 180
            if (selectedStyle.equals(LayoutStyle.FREESTYLE)) {
                // 180 maps to 0; otherwise 250 becomes 70 and 90 becomes -90, the same subtraction
                // applied to the other values.
                if (rotation == 180) {
                    result = ((PickerActions) listenerRef.get()).onDropOver(selectedStyle, 0, state);
                } else {
                    result = ((PickerActions) listenerRef.get()).onDropOver(selectedStyle, rotation - 180, state);
                }
            } else {
                result = ((PickerActions) listenerRef.get()).onDropOver(selectedStyle, rotation, state);
            }
            if (state == GesturePhase.START) {
                rotationDragStart = rotation;
            }
            if (state == GesturePhase.STOP) {
                rotationDragEnd = rotation;
                if (rotationDragStart != rotation) {
                    ((PickerActions) listenerRef.get()).removeItem(null);
                }
            }
            if (result) {
                paletteLayout.setRotationProgress(rotation);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int getStyleCount() {
        return freestyleItems.size();
    }

    @Override
    public void setLeft(int value) {
        colorPicker.setNewColor(value);
    }

    @Override
    public void setBounds(int margin, int tolerance) {
        paletteLayout.setSizeValues(margin, tolerance);
    }

    @Override
    public void setRatio(float value) {
        tileMargin = (int) value;
        paletteLayout.setTileStyleMargin(value);
    }

    @Override
    public int getItemCount() {
        return styleItems.size();
    }

    @Override
    public void setWidth(int sign) {
        if (selectedStyle.equals(LayoutStyle.FREESTYLE)) {
            if (sign == 0) {
                paletteLayout.setRotationProgress(180.0F);
            } else {
                paletteLayout.setRotationProgress(sign + 180);
            }
        } else {
            paletteLayout.setStyleRotationProgress(sign);
        }
    }

    @Override
    public void redo() {
        if (listenerRef != null && listenerRef.get() != null && ((PickerActions) listenerRef.get()).setSnap(
            animationEnabled)) {
            paletteLayout.setAnimated(animationEnabled);
            animationEnabled = !animationEnabled;
        }
    }

    @Override
    public boolean canRedo() {
        if (editing) {
            paletteLayout.resetView();
        } else if (selectedStyle != LayoutStyle.TILE || presetsShown) {
            if (listenerRef != null && listenerRef.get() != null) {
                if (editing) {
                    return false;
                }
                boolean result = ((PickerActions) listenerRef.get()).isReady();
                if (result) {
                    presetsShown = false;
                    if (panelMode == SettingsTab.COLORS) {
                        paletteLayout.hideSpinner();
                    } else {
                        paletteLayout.pause();
                    }
                    paletteLayout.reset();
                }
                return result;
            }
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            result = ((PickerActions) listenerRef.get()).canHandle(selectedStyle);
            if (result) {
                paletteLayout.showSpinner();
                if (listenerRef.get() != null) {
                    ((PickerActions) listenerRef.get()).removeItem(null);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setHeight(int index) {
        int position = -1;
        for (int i = 0; i < freestyleItems.size(); i++) {
            if (((ColorStyle) freestyleItems.get(i)).getIndex() == index) {
                position = i;
            }
        }
        Log.i("Presenter_IMPL", "Position: " + position);
        selectFreestyleItem(position);
        if (index == -1) {
            paletteLayout.collapse();
            paletteLayout.stop();
        } else {
            paletteLayout.hide();
        }
    }

    @Override
    public boolean contains(GesturePhase state) {
        boolean result = false;
        if (listenerRef != null && listenerRef.get() != null) {
            if (state == GesturePhase.START) {
                marginDragStart = tileMargin;
            }
            if (state == GesturePhase.IN_PROGRESS && tileMargin > minMargin) {
                tileMargin = tileMargin - 1;
                result = ((PickerActions) listenerRef.get()).onSwipe(tileMargin, state);
            }
            if (state == GesturePhase.STOP && marginDragStart != tileMargin) {
                result = ((PickerActions) listenerRef.get()).onSwipe(tileMargin, state);
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
            if (result) {
                paletteLayout.setTileStyleMargin(tileMargin);
            }
        }
        return result;
    }

    @Override
    public void onColorSelected(StyleItem row) {
        if (listenerRef != null && listenerRef.get() != null && !row.isSelected()) {
            if (((PickerActions) listenerRef.get()).selectIndex(row.getType())) {
                if (selectedStyleItemIndex != -1) {
                    ((StyleItem) styleItems.get(selectedStyleItemIndex)).setSelected(false);
                    animationAdapter.notifyItemChanged(selectedStyleItemIndex);
                }
                ((StyleItem) styleItems.get(row.getPosition())).setSelected(true);
                animationAdapter.notifyItemChanged(row.getPosition());
                selectedStyleItemIndex = row.getPosition();
                // Type 0 refreshes the view; every other type resumes it.
                if (row.getType() == 0) {
                    paletteLayout.refresh();
                } else {
                    paletteLayout.resume();
                }
            }
        }
    }

    @Override
    public boolean isPaused() {
        if (editing) {
            paletteLayout.resetView();
        } else if (selectedStyle == LayoutStyle.CROSS && !presetsShown) {
            return false;
        } else if (listenerRef != null && listenerRef.get() != null) {
            boolean result = ((PickerActions) listenerRef.get()).isEmpty();
            if (result) {
                presetsShown = false;
                if (panelMode == SettingsTab.COLORS) {
                    paletteLayout.hideSpinner();
                } else {
                    paletteLayout.start();
                }
                paletteLayout.close();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVisible(boolean value) {
        if (value) {
            paletteLayout.setInteractive(false);
        } else {
            paletteLayout.setInteractive(true);
        }
    }

    @Override
    public void addStyle(ColorStyle style) {
        if (style != null) {
            if (freestyleItems.size() == 0 && presetsShown) {
                editing = false;
                paletteLayout.setExpanded(useAnimations);
            }
            freestyleItems.add(0, style);
            if (selectedFreestyleIndex != -1) {
                selectedFreestyleIndex = selectedFreestyleIndex + 1;
            }
            presetAdapter.notifyItemInserted(0);
            setHeight(style.getIndex());
        }
    }

    @Override
    public boolean isReadOnly() {
        if (editing) {
            paletteLayout.resetView();
            return false;
        } else if (panelMode != SettingsTab.COLORS) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).resetState();
                panelMode = SettingsTab.COLORS;
                paletteLayout.hideSpinner();
            }
            presetsShown = false;
            return true;
        } else {
            presetsShown = false;
            return true;
        }
    }

    @Override
    public void clear() {
        if (listenerRef != null && listenerRef.get() != null) {
            panelMode = previousPanelMode;
            boolean result = ((PickerActions) listenerRef.get()).setLocked(editing);
            editing = false;
            if (result) {
                presetsShown = false;
            }
        }
    }

    @Override
    public void removeStyle(ColorStyle style) {
        int position = -1;
        for (int i = 0; i < freestyleItems.size(); i++) {
            if (style.getIndex() == ((ColorStyle) freestyleItems.get(i)).getIndex()) {
                position = i;
                break;
            }
        }
        freestyleItems.remove(style);
        presetAdapter.notifyItemRemoved(position);
        if (position == selectedFreestyleIndex) {
            selectedFreestyleIndex = -1;
        } else if (position < selectedFreestyleIndex) {
            selectedFreestyleIndex = selectedFreestyleIndex - 1;
        }
        if (freestyleItems.size() == 0) {
            editing = false;
            paletteLayout.setVisibleFlag(useAnimations);
            paletteLayout.collapse();
            paletteLayout.stop();
        }
    }

    @Override
    public boolean removeAt(int rotation) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            if (selectedColor != ((ColorEntry) colors.get(rotation)).getColor()) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
            ((PickerActions) listenerRef.get()).onMove(selectedStyle, ((ColorEntry) colors.get(rotation)).getColor());
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean insertAt(int rotation, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).onTouch2(rotation, state);
            result = true;
        } else {
            result = false;
        }
        if (state == GesturePhase.STOP) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
        }
        return result;
    }

    @Override
    public void flush() {
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).commit2();
        }
    }

    @Override
    public boolean isBusy() {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            result = ((PickerActions) listenerRef.get()).canHandle(selectedStyle);
            ((PickerActions) listenerRef.get()).removeItem(null);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setBusy(boolean value) {
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).setEditorActive(value);
        }
    }

    @Override
    public void onStyleSelected(ColorStyle style) {
        if (listenerRef != null && listenerRef.get() != null && style.getStyleScale() == 0) {
            if (((PickerActions) listenerRef.get()).removeItem(style)) {
                editing = true;
                paletteLayout.release();
                int position = -1;
                for (int i = 0; i < freestyleItems.size(); i++) {
                    if (((ColorStyle) freestyleItems.get(i)).getIndex() == style.getIndex()) {
                        position = i;
                    }
                }
                selectFreestyleItem(position);
            }
        }
    }

    @Override
    public boolean onHover(int value, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).onLongPress(value, state);
            result = true;
        } else {
            result = false;
        }
        if (state == GesturePhase.STOP) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
        }
        return result;
    }

    @Override
    public View getView() {
        return (View) paletteLayout;
    }

    @Override
    public boolean onRelease(int rotation, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).onTap(rotation, state);
            result = true;
        } else {
            result = false;
        }
        if (state == GesturePhase.STOP) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
        }
        return result;
    }

    @Override
    public boolean onDrag(int rotation, GesturePhase state) {
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).onFling(rotation, state);
            if (state == GesturePhase.STOP) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
        }
        return false;
    }

    @Override
    public void reset() {
        if (freestyleItems.size() == 0) {
            paletteLayout.open();
        } else {
            paletteLayout.resetView();
        }
    }

    @Override
    public boolean isSaved() {
        if (editing) {
            paletteLayout.resetView();
        } else if (panelMode != SettingsTab.CONTROLS) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).resetState();
                panelMode = SettingsTab.CONTROLS;
                if (selectedStyle == LayoutStyle.FREESTYLE) {
                    paletteLayout.finish();
                } else if (selectedStyle == LayoutStyle.TILE) {
                    paletteLayout.pause();
                } else {
                    paletteLayout.start();
                }
                presetsShown = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public ColorStyle getStyle(int position) {
        if (freestyleItems.size() > position) {
            return (ColorStyle) freestyleItems.get(position);
        }
        return null;
    }

    @Override
    public void save() {
        if (!presetsShown && listenerRef != null && listenerRef.get() != null && ((PickerActions) listenerRef.get())
            .isDirty()) {
            previousPanelMode = panelMode;
            panelMode = SettingsTab.PRESETS;
            presetsShown = true;
            editing = false;
            paletteLayout.stop();
            if (freestyleItems.size() == 0) {
                paletteLayout.setVisibleFlag(useAnimations);
            } else {
                paletteLayout.setExpanded(useAnimations);
            }
        }
    }

    @Override
    public boolean isAttached() {
        boolean result = false;
        if (editing) {
            paletteLayout.resetView();
        } else if (selectedStyle != LayoutStyle.FREESTYLE || presetsShown) {
            if (listenerRef != null && listenerRef.get() != null) {
                result = ((PickerActions) listenerRef.get()).isAnimating();
                if (result) {
                    presetsShown = false;
                    if (panelMode == SettingsTab.COLORS) {
                        paletteLayout.hideSpinner();
                    } else {
                        paletteLayout.finish();
                    }
                    paletteLayout.show();
                }
            }
        }
        return result;
    }

    @Override
    public void onStyleDelete(ColorStyle style) {
        if (listenerRef != null && listenerRef.get() != null) {
            ((PickerActions) listenerRef.get()).addItem(style);
        }
    }

    @Override
    public boolean detach() {
        previousColor = selectedColor;
        previousOpacity = opacity;
        boolean result = paletteLayout.canExpand(true);
        palette.setCurrentColor(selectedColor);
        if (result) {
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).rebuild();
            }
            palette.dismiss();
        }
        paletteOpen = true;
        return true;
    }

    public void selectFreestyleItem(int position) {
        // Keeps at most one preset selected, marking the selection with style scale 1 and clearing
        // it with 0. position must be -1 or a valid index, and a valid one also moves the view's
        // progress to that position.
        if (selectedFreestyleIndex != -1) {
            ((ColorStyle) freestyleItems.get(selectedFreestyleIndex)).setStyleScale(0);
            presetAdapter.notifyItemChanged(selectedFreestyleIndex);
            selectedFreestyleIndex = -1;
        }
        if (position != -1) {
            ((ColorStyle) freestyleItems.get(position)).setStyleScale(1);
            presetAdapter.notifyItemChanged(position);
            selectedFreestyleIndex = position;
            paletteLayout.setProgressValue(position);
        }
    }

    @Override
    public boolean findByName(String mode) {
        boolean result = false;
        if (!crossMode.equals(mode)) {
            crossMode = mode;
            if (listenerRef != null && listenerRef.get() != null) {
                result = ((PickerActions) listenerRef.get()).filterBy(mode);
            }
            if (result) {
                paletteLayout.setCrossStyleCrossOrPlusMode(mode);
            }
            if (listenerRef != null && listenerRef.get() != null) {
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
        }
        return result;
    }

    @Override
    public StyleItem getPreset(int rotation) {
        if (styleItems.size() > rotation) {
            return (StyleItem) styleItems.get(rotation);
        }
        return null;
    }

    @Override
    public boolean onKey(int newProgress, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            int scalePercent = progressToValue(newProgress);
            // Clamp to the configured minimum scale
            if (scalePercent < minScale) {
                // With minScale 20.4 and progress 0, round(20.4) = 20 is below the minimum, so the
                // scale becomes (int) 20.4 = 20 and the progress valueToProgress(20.4) = 0.
                scalePercent = (int) minScale;
                newProgress = valueToProgress(minScale);
            }
            result = ((PickerActions) listenerRef.get()).onDragEnter(selectedStyle, scalePercent, state);
            if (result) {
                paletteLayout.setScaleProgress(newProgress);
            }
        } else {
            result = false;
        }
        if (state == GesturePhase.START) {
            scaleDragStart = newProgress;
        }
        if (state == GesturePhase.STOP) {
            scaleDragEnd = newProgress;
            if (scaleDragStart != newProgress) {
                if (listenerRef != null && listenerRef.get() != null) {
                    ((PickerActions) listenerRef.get()).removeItem(null);
                }
            }
        }
        return result;
    }

    @Override
    public void setHue(int hue) {
        if (!paletteOpen && !colorPickerOpen) {
            this.hue = hue;
            paletteLayout.setHue(hue);
            if (hue != 1 && selectedColor == 0) {
                colorOrHueMode = 1;
                paletteLayout.setStyleColorOrHue(1);
            }
        }
    }

    @Override
    public void setOpacity(int opacity) {
        if (!paletteOpen && !colorPickerOpen) {
            paletteLayout.setOpacity(opacity);
            this.opacity = opacity;
        }
    }

    @Override
    public void setScaleProgress(int currentValue) {
        paletteLayout.setScaleProgress(valueToProgress(currentValue));
    }

    @Override
    public void setSelectedColor(int color) {
        if (!paletteOpen && !colorPickerOpen) {
            selectedColor = color;
            int indexToDeselect = -1;
            int indexToSelect = -1;
            for (int i = 0; i < colors.size(); i++) {
                ColorEntry colorEntry = (ColorEntry) colors.get(i);
                if (colorEntry.isSelected()) {
                    colorEntry.setSelected(false);
                    indexToDeselect = i;
                }
                if (colorEntry.getColor() == color) {
                    colorEntry.setSelected(true);
                    paletteLayout.setBottomPadding(i);
                    indexToSelect = i;
                }
            }
            paletteLayout.setTopPadding(indexToDeselect);
            paletteLayout.setTopPadding(indexToSelect);
            if (color == 0) {
                paletteLayout.showSpinner();
            } else {
                paletteLayout.setSelectedColor(color);
            }
            if (hue == 1) {
                colorOrHueMode = 2;
                paletteLayout.setStyleColorOrHue(2);
            }
        }
    }

    @Override
    public void setTextViewDelayError(String delay) {
        paletteLayout.setTextViewDelayError(delay);
    }

    @Override
    public void setTextViewDurationError(String duration) {
        paletteLayout.setTextViewDurationError(duration);
    }

    @Override
    public boolean isActive() {
        switch (selectedStyle) {
            case FREESTYLE:
                if (panelMode == SettingsTab.COLORS) {
                    paletteLayout.hideSpinner();
                } else if (panelMode == SettingsTab.ANIMATIONS) {
                    paletteLayout.clearCache();
                } else {
                    paletteLayout.finish();
                }
                paletteLayout.show();
                break;
            case TILE:
                if (panelMode == SettingsTab.COLORS) {
                    paletteLayout.hideSpinner();
                } else {
                    paletteLayout.pause();
                }
                paletteLayout.reset();
                break;
            case CROSS:
                if (panelMode == SettingsTab.COLORS) {
                    paletteLayout.hideSpinner();
                } else {
                    paletteLayout.start();
                }
                paletteLayout.close();
                break;
            default:
                break;
        }
        editing = false;
        presetsShown = false;
        return true;
    }

    @Override
    public void bindTool(LayoutStyle tool) {
        pendingStyle = tool;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public boolean onScroll(int value, GesturePhase state) {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            result = ((PickerActions) listenerRef.get()).onDragMove(selectedStyle, value, state);
        } else {
            result = false;
        }
        if (result) {
            paletteLayout.setHue(value);
        }
        if (state == GesturePhase.START) {
            hueDragStart = value;
        }
        if (state == GesturePhase.STOP) {
            hueDragEnd = value;
            if (hueDragStart != value) {
                if (listenerRef != null && listenerRef.get() != null) {
                    ((PickerActions) listenerRef.get()).removeItem(null);
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        boolean result;
        if (listenerRef != null && listenerRef.get() != null) {
            // onAccept(style, true) must succeed before the picker opens, seeded with
            // selectedColor. If the view actually toggled, the result becomes hasFocus().
            // colorPickerOpen is set only when onAccept succeeds.
            result = ((PickerActions) listenerRef.get()).onAccept(selectedStyle, true);
            if (result) {
                colorPickerOpen = true;
                colorPicker.setInitialColor(selectedColor);
                if (paletteLayout.toggle(true) && listenerRef.get() != null) {
                    result = ((PickerActions) listenerRef.get()).hasFocus();
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setLabel(String value) {
        if (!crossMode.equals(value)) {
            crossMode = value;
        }
        paletteLayout.setCrossStyleCrossOrPlusMode(value);
    }

    @Override
    public boolean matches(GesturePhase state) {
        Log.i("Margin", state.toString());
        boolean result = false;
        if (listenerRef != null && listenerRef.get() != null) {
            if (state == GesturePhase.START) {
                marginDragStart = tileMargin;
            }
            if (state == GesturePhase.IN_PROGRESS && tileMargin < maxMargin) {
                tileMargin = tileMargin + 1;
                result = ((PickerActions) listenerRef.get()).onSwipe(tileMargin, state);
            }
            if (state == GesturePhase.STOP && marginDragStart != tileMargin) {
                result = ((PickerActions) listenerRef.get()).onSwipe(tileMargin, state);
                ((PickerActions) listenerRef.get()).removeItem(null);
            }
            if (result) {
                paletteLayout.setTileStyleMargin(tileMargin);
            }
        }
        return result;
    }
}
