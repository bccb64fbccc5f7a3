/*
 * Builds the watermark editor panel and connects it to a presenter in both directions. User input
 * from four seek bars, many click targets, four press-and-hold icons, two cross and plus touch
 * icons and the preset list goes to a presenter held through a weak reference. Each handler casts
 * that presenter to PresetControls and first checks that it still exists, so input that arrives
 * after the presenter is gone is dropped. The presenter drives the view back through the
 * PickerView methods, which switch groups of panels between VISIBLE and GONE, highlight one button
 * in a group and write values into seek bars and labels. The six dragging flags and the four
 * stored click listeners are the only state shared between handlers. The constructor inflates the
 * layout before initViews runs, because every findViewById lookup needs the inflated children.
 */
package app.watermark.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.DeviceUtils;
import app.ui.GesturePhase;
import app.ui.RepeatListener;
import app.ui.RepeatTouchListener;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import java.lang.ref.WeakReference;

/**
 * Implements PickerView so a presenter can drive it, and PositionClickListener so the
 * PresetAdapter created in initViews can report row taps back through onItemClick.
 */
public class WatermarkEditorView extends RelativeLayout implements PickerView, PositionClickListener {

    /**
     * Horizontal list bound to presetAdapter; setTopPadding refreshes one of its rows and
     * setBottomPadding scrolls it.
     */
    private RecyclerView presetRecycler;
    /**
     * Gets its adapter from setPresetDataAdapter and is scrolled by setProgressValue.
     */
    private RecyclerView animationRecycler;
    /**
     * Gets its adapter from setAnimationStyleAdapter; only its horizontal layout manager is set
     * here.
     */
    private RecyclerView presetListRecycler;
    private PresetAdapter presetAdapter;

    /**
     * buttonControl, buttonText, buttonShadow and buttonMore form one selection group that
     * setControlOrColorSelected repaints together, with at most one of them highlighted.
     */
    private TextView buttonControl;
    private TextView buttonText;
    private TextView buttonShadow;
    private TextView buttonApply;
    /**
     * Enabled with resetClickListener by finish and disabled by stop; resetView reads its text
     * color to decide whether it should blink.
     */
    private TextView buttonNone;
    private TextView buttonEdit;
    private TextView buttonMore;
    private TextView textStyleLabel;
    private TextView textStyleLabelTwo;
    private TextView textStyleLabelThree;
    /**
     * Value labels written by setOpacity, setHue, setRotationProgress and setScaleProgress, next
     * to the matching seek bars.
     */
    private TextView textOpacityValue;
    private TextView textHueValue;
    private TextView textRotationValue;
    private TextView textScaleCountValue;
    private TextView textCrossLabel;
    private TextView textPlusLabel;
    private TextView textTileValue;
    private TextView textColorValue;
    private TextView textAnimationTitle;
    /**
     * textDelayValue and textDurationValue are filled by setSizeValues, made clickable by resume
     * and made inactive by refresh.
     */
    private TextView textDelayValue;
    private TextView textDurationValue;
    private TextView textLabelDuration;
    private TextView textSpeedLabel;
    private TextView textDelayHint;
    private TextView textDurationHint;
    private TextView textLoopHint;
    private TextView textRepeatValue;

    /**
     * These panels have no behaviour of their own here; the mode methods such as start, pause,
     * release and hideSpinner choose which of them are VISIBLE.
     */
    private RelativeLayout panelMain;
    private RelativeLayout panelLeft;
    private RelativeLayout panelRight;
    private RelativeLayout panelCrossButton;
    private RelativeLayout panelPlusButton;
    private RelativeLayout panelBottom;
    private RelativeLayout panelSpacing;
    private RelativeLayout panelAnimation;
    private RelativeLayout panelTileStyle;
    private RelativeLayout panelTileLayout;
    private RelativeLayout panelCross;
    private RelativeLayout panelPlus;
    private RelativeLayout panelSize;
    private RelativeLayout panelColor;
    private RelativeLayout panelStyleContainer;
    private RelativeLayout panelColorPicker;
    private RelativeLayout panelStyleOne;
    private RelativeLayout panelStyleTwo;
    private RelativeLayout panelStyleThree;
    private RelativeLayout panelStyleFour;
    private RelativeLayout panelRotation;
    private RelativeLayout panelHeaderStyle;
    private RelativeLayout panelOpacity;
    private RelativeLayout panelAdvanced;
    private RelativeLayout panelTextInput;
    private RelativeLayout panelEditor;

    private LinearLayout layoutEditorOptions;
    private LinearLayout layoutPresets;
    private LinearLayout layoutStyleOptions;
    private LinearLayout layoutSpacing;
    private LinearLayout layoutAnimation;
    /**
     * Used as a button: presetClickListener is attached to it in initViews, removed by refresh and
     * attached again by resume.
     */
    private LinearLayout buttonPresetToggle;
    private LinearLayout layoutTextOptions;
    private LinearLayout layoutActionOptions;

    /**
     * Press-and-hold callbacks, each wrapped in a RepeatTouchListener on one icon; they report
     * START, IN_PROGRESS and STOP phases to the presenter.
     */
    private RepeatListener scaleTouchCallback;
    private RepeatListener rotationTouchCallback;
    private RepeatListener tileTouchCallback;
    private RepeatListener opacityTouchCallback;
    private RepeatListener cropTouchCallbackA;
    private RepeatListener cropTouchCallbackB;

    private ConstraintLayout shadowPanel;

    private ImageView imageEditIcon;
    private ImageView imageMoreIcon;
    private ImageView imageStyleIconOne;
    private ImageView imageStyleIconTwo;
    private ImageView imageStyleIconThree;
    private ImageView imageColorIconOne;
    private ImageView imageColorIconTwo;
    private ImageView imageColorIconThree;
    private ImageView imageColorIconFour;
    private ImageView imageCrossIcon;
    private ImageView imagePlusIcon;
    private ImageView imageCrossTouch;
    private ImageView imagePlusTouch;
    /**
     * imageSelectedColor and imageColorPicker take turns being shown: showColorFilter shows the
     * picker and setSelectedColor shows the swatch.
     */
    private ImageView imageSelectedColor;
    private ImageView imageColorPicker;
    /**
     * Its visibility also gates the panelColor click, which opens the dialog only while this icon
     * is VISIBLE.
     */
    private ImageView imageCloseIcon;
    private ImageView imageArrowIcon;
    private ImageView imageAnimateIcon;
    private ImageView imageEyeIcon;

    /**
     * The flags come in pairs, scale with rotation, tile with opacity and x with y; starting a
     * hold on one member clears the other, so only one member of a pair forwards IN_PROGRESS
     * repeats at a time.
     */
    private boolean scaleDragging = false;
    private boolean opacityDragging = false;
    private boolean tileDragging = false;
    private boolean rotationDragging = false;
    private boolean xDragging = false;
    private boolean yDragging = false;

    /**
     * Progress set from code through the setters reaches the listeners with fromUser false, so it
     * is not sent back to the presenter as a drag.
     */
    private SeekBar scaleSeekBar;
    private SeekBar rotationSeekBar;
    private SeekBar hueSeekBar;
    private SeekBar opacitySeekBar;

    /**
     * Loaded in initViews only when the context is an Activity; fadeIn and fadeOut are shared by
     * canExpand and toggle.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation blinkAnimation;
    private Animation pulseAnimation;

    /**
     * Kept in fields rather than inline so refresh, resume, stop and finish can detach and
     * reattach the same instances.
     */
    private View.OnClickListener presetClickListener;
    private View.OnClickListener plusClickListener;
    private View.OnClickListener minusClickListener;
    private View.OnClickListener resetClickListener;

    /**
     * Forwards scale drags to onKey. Progress changes go on only when fromUser is true, while
     * START and STOP always go on with the bar's current progress, so the presenter sees a
     * bracketed gesture.
     */
    private final SeekBar.OnSeekBarChangeListener scaleSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onKey(progress, GesturePhase.IN_PROGRESS);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onKey(seekBar.getProgress(), GesturePhase.START);
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onKey(seekBar.getProgress(), GesturePhase.STOP);
            }
        }
    };
    /**
     * Forwards rotation drags to onPointerUp and snaps near the right angles. A snap calls
     * setProgress, which fires onProgressChanged again with fromUser false, so the snapped value
     * is not reported twice.
     */
    private final SeekBar.OnSeekBarChangeListener rotationSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && presenterRef != null && presenterRef.get() != null) {
                // Snap to the right angles when the thumb is close to them
                if (progress >= 85 && progress <= 95) {
                    ((PresetControls) presenterRef.get()).onPointerUp(90, GesturePhase.IN_PROGRESS);
                    seekBar.setProgress(90);
                } else
                if (progress >= 175 && progress <= 185) {
                    ((PresetControls) presenterRef.get()).onPointerUp(180, GesturePhase.IN_PROGRESS);
                    seekBar.setProgress(180);
                } else
                if (progress >= 265 && progress <= 275) {
                    ((PresetControls) presenterRef.get()).onPointerUp(270, GesturePhase.IN_PROGRESS);
                    seekBar.setProgress(270);
                } else {
                    ((PresetControls) presenterRef.get()).onPointerUp(progress, GesturePhase.IN_PROGRESS);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onPointerUp(seekBar.getProgress(), GesturePhase.START);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onPointerUp(seekBar.getProgress(), GesturePhase.STOP);
            }
        }
    };
    /**
     * Forwards hue drags to onScroll, with the same fromUser filter and START and STOP bracketing
     * as the scale listener.
     */
    private final SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onScroll(progress, GesturePhase.IN_PROGRESS);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onScroll(seekBar.getProgress(), GesturePhase.START);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onScroll(seekBar.getProgress(), GesturePhase.STOP);
            }
        }
    };
    /**
     * Forwards opacity drags to onPointerDown, with the same pattern as the other seek listeners.
     */
    private final SeekBar.OnSeekBarChangeListener opacitySeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onPointerDown(progress, GesturePhase.IN_PROGRESS);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onPointerDown(seekBar.getProgress(), GesturePhase.START);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (presenterRef != null && presenterRef.get() != null) {
                ((PresetControls) presenterRef.get()).onPointerDown(seekBar.getProgress(), GesturePhase.STOP);
            }
        }
    };
    /**
     * Untyped weak reference, so this view never keeps the presenter alive; each use checks the
     * field and get() for null and then casts to PresetControls.
     */
    private final WeakReference presenterRef;

    /**
     * The presenter is wrapped in a weak reference right away; the view keeps no strong reference
     * to it.
     */
    public WatermarkEditorView(@NonNull Context context, @NonNull final PresetControls presenter, @NonNull ColorPresetSource colorSource) {
        super(context);
        // Inflating into this with attachToRoot true makes the layout's views children of this
        // view, which every findViewById in initViews depends on.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.watermark_editor_view, this, true);
        presenterRef = new WeakReference(presenter);
        initViews(context, colorSource);
    }

    /**
     * Runs once from the constructor. It binds every child view, configures the recyclers and seek
     * bars, and installs all click, touch and seek handlers. A view ID missing from the layout
     * would leave its field null and fail at the first use.
     */
    private void initViews(@NonNull Context context, @NonNull ColorPresetSource colorSource) {
        presetRecycler = findViewById(R.id.preset_recycler);
        animationRecycler = findViewById(R.id.animation_styles);
        // Passing this as the listener routes taps on adapter rows to onItemClick, which asks the
        // presenter to removeAt that position.
        presetAdapter = new PresetAdapter(context, colorSource, this);
        presetRecycler.setAdapter(presetAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        presetRecycler.setLayoutManager(layoutManager);
        buttonControl = findViewById(R.id.button_control);
        panelMain = findViewById(R.id.panel_main);
        layoutEditorOptions = findViewById(R.id.layout_editor_options);
        panelStyleTwo = findViewById(R.id.panel_style_two);
        panelHeaderStyle = findViewById(R.id.panel_header_style);
        panelStyleThree = findViewById(R.id.panel_style_three);
        panelStyleFour = findViewById(R.id.panel_style_four);
        textStyleLabel = findViewById(R.id.text_style_label);
        textStyleLabelTwo = findViewById(R.id.text_style_label_two);
        textStyleLabelThree = findViewById(R.id.text_style_label_three);
        buttonText = findViewById(R.id.button_text);
        imageEditIcon = findViewById(R.id.image_edit_icon);
        imageMoreIcon = findViewById(R.id.image_more_icon);
        layoutStyleOptions = findViewById(R.id.layout_style_options);
        panelStyleOne = findViewById(R.id.panel_style_one);
        imageStyleIconOne = findViewById(R.id.image_style_icon_one);
        imageStyleIconTwo = findViewById(R.id.image_style_icon_two);
        imageStyleIconThree = findViewById(R.id.image_style_icon_three);
        panelLeft = findViewById(R.id.panel_left);
        panelRight = findViewById(R.id.panel_right);
        panelCrossButton = findViewById(R.id.panel_cross_button);
        panelPlusButton = findViewById(R.id.panel_plus_button);
        panelBottom = findViewById(R.id.panel_bottom);
        panelSpacing = findViewById(R.id.panel_spacing);
        shadowPanel = findViewById(R.id.panel_shadow);
        panelAnimation = findViewById(R.id.panel_animation);
        imageColorIconOne = findViewById(R.id.image_color_icon_one);
        imageColorIconTwo = findViewById(R.id.image_color_icon_two);
        imageColorIconThree = findViewById(R.id.image_color_icon_three);
        imageColorIconFour = findViewById(R.id.image_color_icon_four);
        scaleSeekBar = findViewById(R.id.scale_seek_bar);
        rotationSeekBar = findViewById(R.id.rotation_seek_bar);
        hueSeekBar = findViewById(R.id.hue_seek_bar);
        opacitySeekBar = findViewById(R.id.opacity_seek_bar);
        textHueValue = findViewById(R.id.text_hue_value);
        textOpacityValue = findViewById(R.id.text_opacity_value);
        textRotationValue = findViewById(R.id.text_rotation_value);
        textScaleCountValue = findViewById(R.id.text_scale_count_value);
        panelTileStyle = findViewById(R.id.panel_tile_style);
        panelTileLayout = findViewById(R.id.panel_tile_layout);
        panelCross = findViewById(R.id.panel_cross);
        panelPlus = findViewById(R.id.panel_plus);
        imageCrossIcon = findViewById(R.id.image_cross_icon);
        textCrossLabel = findViewById(R.id.text_cross_label);
        imagePlusIcon = findViewById(R.id.image_plus_icon);
        textPlusLabel = findViewById(R.id.text_plus_label);
        imageCrossTouch = findViewById(R.id.image_cross_touch);
        imagePlusTouch = findViewById(R.id.image_plus_touch);
        textTileValue = findViewById(R.id.text_tile_value);
        imageSelectedColor = findViewById(R.id.image_selected_color);
        imageColorPicker = findViewById(R.id.image_color_picker);
        textColorValue = findViewById(R.id.text_color_value);
        panelSize = findViewById(R.id.panel_size);
        imageCloseIcon = findViewById(R.id.image_close_icon);
        panelColor = findViewById(R.id.panel_color);
        panelStyleContainer = findViewById(R.id.panel_style_container);
        panelColorPicker = findViewById(R.id.panel_color_picker);
        textAnimationTitle = findViewById(R.id.text_animation_title);
        layoutSpacing = findViewById(R.id.layout_spacing);
        // buttonShadow is bound to R.id.button_delay, which is why setControlOrColorSelected tests
        // that ID to highlight it.
        buttonShadow = findViewById(R.id.button_delay);
        layoutPresets = findViewById(R.id.layout_presets);
        textDelayValue = findViewById(R.id.text_delay_value);
        textDurationValue = findViewById(R.id.text_duration_value);
        layoutAnimation = findViewById(R.id.layout_animation);
        buttonPresetToggle = findViewById(R.id.button_preset_toggle);
        textSpeedLabel = findViewById(R.id.text_speed_label);
        textLabelDuration = findViewById(R.id.text_label_duration);
        textDelayHint = findViewById(R.id.text_delay_hint);
        textDurationHint = findViewById(R.id.text_duration_hint);
        textLoopHint = findViewById(R.id.text_loop_hint);
        panelRotation = findViewById(R.id.panel_rotation);
        panelOpacity = findViewById(R.id.panel_opacity);
        panelAdvanced = findViewById(R.id.panel_advanced);
        imageArrowIcon = findViewById(R.id.image_arrow_icon);
        textRepeatValue = findViewById(R.id.text_repeat_value);
        layoutTextOptions = findViewById(R.id.layout_text_options);
        layoutActionOptions = findViewById(R.id.layout_action_options);
        buttonNone = findViewById(R.id.button_none);
        buttonApply = findViewById(R.id.button_apply);
        buttonEdit = findViewById(R.id.button_edit);
        buttonMore = findViewById(R.id.button_more);
        presetListRecycler = findViewById(R.id.preset_list_recycler);
        panelTextInput = findViewById(R.id.panel_text_input);
        imageAnimateIcon = findViewById(R.id.image_animate_icon);
        panelEditor = findViewById(R.id.panel_editor);
        imageEyeIcon = findViewById(R.id.image_eye_icon);
        // The four animations are loaded only for an Activity context; with any other context the
        // fields stay null.
        if (context instanceof Activity) {
            fadeInAnimation = ScreenUtils.getFadeInAnimation((Activity) context);
            fadeOutAnimation = ScreenUtils.getFadeOutAnimation((Activity) context);
            // Loaded with the application context, so the Animation objects keep no reference to
            // the Activity.
            blinkAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.blink_animation);
            pulseAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.pulse_animation);
        }
        // Starts with the same neutral background that resetPanelState and setSelectedColor
        // restore.
        panelSize.setBackgroundResource(R.drawable.tool_button_background);
        scaleSeekBar.setOnSeekBarChangeListener(scaleSeekListener);
        rotationSeekBar.setOnSeekBarChangeListener(rotationSeekListener);
        // Replaces the hue bar's track with the hue_bg drawable; a null third argument means no
        // theme is applied while loading it.
        final Drawable gradientDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.hue_bg, null);
        hueSeekBar.setProgressDrawable(gradientDrawable);
        hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);
        opacitySeekBar.setOnSeekBarChangeListener(opacitySeekListener);
        // A LayoutManager can be attached to only one RecyclerView at a time, so each recycler
        // gets a new instance instead of sharing this one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        animationRecycler.setLayoutManager(linearLayoutManager);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        presetListRecycler.setLayoutManager(linearLayoutManager);
        // Each of the following click handlers calls one presenter method. buttonText calls
        // isSaved, panelEditor calls flush, buttonControl calls isReadOnly, buttonMore calls save,
        // buttonEdit calls isBusy and buttonShadow calls canUndo.
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isSaved();
                }
            }
        });
        panelEditor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).flush();
                }
            }
        });
        buttonControl.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isReadOnly();
                }
            }
        });
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).save();
                }
            }
        });
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isBusy();
                }
            }
        });
        buttonShadow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).canUndo();
                }
            }
        });
        // Calls setBusy(true) when textDelayValue is tapped; minusClickListener does the same with
        // false for textDurationValue. A NumberFormatException is printed and logged instead of
        // being passed on.
        plusClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    if (presenterRef != null && presenterRef.get() != null) {
                        ((PresetControls) presenterRef.get()).setBusy(true);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");
                }
            }
        };
        minusClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    if (presenterRef != null && presenterRef.get() != null) {
                        ((PresetControls) presenterRef.get()).setBusy(false);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");
                }
            }
        };
        textDelayValue.setOnClickListener(plusClickListener);
        textDurationValue.setOnClickListener(minusClickListener);
        // The dialog opens only while imageCloseIcon is VISIBLE. showColorFilter and
        // setSelectedColor turn that icon on and resetPanelState turns it off, so an area with no
        // effect selected ignores taps.
        panelColor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(imageCloseIcon.getVisibility() == View.VISIBLE) {
                    showWatermarkDialog();
                }
            }
        });
        // Taps on the three style panels call isAttached, isPaused and canRedo on the presenter;
        // the highlight itself changes only when the presenter calls show, close or reset.
        panelStyleTwo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isAttached();
                }
            }
        });
        panelStyleThree.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isPaused();
                }
            }
        });
        panelStyleFour.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).canRedo();
                }
            }
        });
        // Both toggle buttons read layoutStyleOptions visibility to decide the direction, so a tap
        // on either one opens the options when they are hidden and closes them when they are
        // shown.
        panelPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(layoutStyleOptions.getVisibility() != View.VISIBLE) {
                    setStylePanelLayout(true);
                } else {
                    setStylePanelLayout(false);
                }
            }
        });
        panelCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (layoutStyleOptions.getVisibility() != View.VISIBLE) {
                    setStylePanelLayout(true);
                } else {
                    setStylePanelLayout(false);
                }
            }
        });
        // panelTileLayout calls isEnabled and panelTileStyle calls detach on the presenter.
        panelTileLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isEnabled();
                }
            }
        });
        panelTileStyle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).detach();
                }
            }
        });
        // The labels "CROSS" and "PLUS" are the same strings that setCrossStyleCrossOrPlusMode
        // compares against when the presenter echoes the choice back.
        panelCross.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).findByName("CROSS");
                }
            }
        });
        panelPlus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).findByName("PLUS");
                }
            }
        });
        // The header panel calls save, just as buttonMore does.
        panelHeaderStyle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).save();
                }
            }
        });
        // Calls undo. It is attached to buttonNone only by finish and removed again by stop.
        resetClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).undo();
                }
            }
        };
        // buttonApply calls clear on the presenter.
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).clear();
                }
            }
        });
        // Hold handler for the cross touch icon that reports through matches. Starting it clears
        // yDragging, so a hold that is still running on the plus icon stops forwarding repeats.
        // onRepeatEnd always sends STOP, even when the flag was already cleared.
        cropTouchCallbackA = new RepeatListener() {
            @Override public void onRepeat(int index) {
                if (xDragging && presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).matches(GesturePhase.IN_PROGRESS);
                }
            }
            @Override public void onRepeatEnd() {
                xDragging = false;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).matches(GesturePhase.STOP);
                }
            }
            @Override public void onRepeatStart() {
                if (yDragging) {
                    yDragging = false;
                }
                xDragging = true;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).matches(GesturePhase.START);
                }
            }
        };
        // Mirror of cropTouchCallbackA for the plus touch icon, reporting through contains and
        // clearing xDragging when it starts.
        cropTouchCallbackB = new RepeatListener() {
            @Override public void onRepeat(int index) {
                if (yDragging && presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).contains(GesturePhase.IN_PROGRESS);
                }
            }
            @Override public void onRepeatEnd() {
                yDragging = false;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).contains(GesturePhase.STOP);
                }
            }
            @Override public void onRepeatStart() {
                if (xDragging) {
                    xDragging = false;
                }
                yDragging = true;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).contains(GesturePhase.START);
                }
            }
        };
        // Both touch icons get a RepeatTouchListener built with the values 200 and 1, while the
        // four color icons below get 100 and 1.
        imageCrossTouch.setOnTouchListener(new RepeatTouchListener(
                cropTouchCallbackA, 200, 1));
        imagePlusTouch.setOnTouchListener(new RepeatTouchListener(
                cropTouchCallbackB, 200, 1));
        // Calls redo. It is attached to buttonPresetToggle here, removed by refresh and restored
        // by resume.
        presetClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).redo();
                }
            }
        };
        buttonPresetToggle.setOnClickListener(presetClickListener);
        // Scale hold handler reporting through onHover. Repeats pass the listener's index; START
        // and STOP always pass 0. Starting it clears rotationDragging.
        scaleTouchCallback = new RepeatListener() {
            @Override public void onRepeat(int index) {
                if (scaleDragging && presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onHover(index, GesturePhase.IN_PROGRESS);
                }
            }
            @Override public void onRepeatEnd() {
                scaleDragging = false;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onHover(0, GesturePhase.STOP);
                }
            }
            @Override public void onRepeatStart() {
                if (rotationDragging) {
                    rotationDragging = false;
                }
                scaleDragging = true;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onHover(0, GesturePhase.START);
                }
            }
        };
        // Rotation hold handler reporting through onRelease; starting it clears scaleDragging, so
        // scale and rotation holds never both forward repeats.
        rotationTouchCallback = new RepeatListener() {
            @Override public void onRepeat(int index) {
                if (rotationDragging && presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onRelease(index, GesturePhase.IN_PROGRESS);
                }
            }
            @Override public void onRepeatEnd() {
                rotationDragging = false;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onRelease(0, GesturePhase.STOP);
                }
            }
            @Override public void onRepeatStart() {
                if (scaleDragging) {
                    scaleDragging = false;
                }
                rotationDragging = true;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onRelease(0, GesturePhase.START);
                }
            }
        };
        // Tile hold handler reporting through onDrag, paired with the opacity handler through the
        // tileDragging and opacityDragging flags.
        tileTouchCallback = new RepeatListener() {
            @Override public void onRepeat(int index) {
                if (tileDragging && presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onDrag(index, GesturePhase.IN_PROGRESS);
                }
            }
            @Override public void onRepeatEnd() {
                tileDragging = false;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onDrag(0, GesturePhase.STOP);
                }
            }
            @Override public void onRepeatStart() {
                if (opacityDragging) {
                    opacityDragging = false;
                }
                tileDragging = true;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).onDrag(0, GesturePhase.START);
                }
            }
        };
        // Opacity hold handler reporting through insertAt; starting it clears tileDragging.
        opacityTouchCallback = new RepeatListener() {
            @Override public void onRepeat(int index) {
                if (opacityDragging && presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).insertAt(index, GesturePhase.IN_PROGRESS);
                }
            }
            @Override public void onRepeatEnd() {
                opacityDragging = false;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).insertAt(0, GesturePhase.STOP);
                }
            }
            @Override public void onRepeatStart() {
                if (tileDragging) {
                    tileDragging = false;
                }
                opacityDragging = true;
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).insertAt(0, GesturePhase.START);
                }
            }
        };
        // The four color icons carry, in order, the scale, rotation, tile and opacity hold
        // handlers.
        imageColorIconOne.setOnTouchListener(new RepeatTouchListener(
                scaleTouchCallback, 100, 1));
        imageColorIconTwo.setOnTouchListener(new RepeatTouchListener(
                rotationTouchCallback, 100, 1));
        imageColorIconThree.setOnTouchListener(new RepeatTouchListener(
                tileTouchCallback, 100, 1));
        imageColorIconFour.setOnTouchListener(new RepeatTouchListener(
                opacityTouchCallback, 100, 1));
    }

    /**
     * Returns the color area to its "no effect" state: clears the swatch color, hides the picker
     * image and sets the neutral background. Hiding imageCloseIcon also stops panelColor taps from
     * opening the dialog.
     */
    private void resetPanelState() {
        imageSelectedColor.setBackgroundColor(Color.TRANSPARENT);
        imageColorPicker.setVisibility(View.GONE);
        panelSize.setBackgroundResource(R.drawable.tool_button_background);
        textColorValue.setText(R.string.no_effect);
        imageCloseIcon.setVisibility(View.GONE);
    }

    /**
     * Converts a value to a rounded percentage of maxValue; for example 90 of 360 gives 25. The
     * hue label always gets the number, but textColorValue gets text such as "25% " plus the hue
     * string only while the picker image is VISIBLE.
     */
    private void updateProgressPercent(final float value, final float maxValue)  {
        float h = value / maxValue * 100f;
        textHueValue.setText(String.valueOf(Math.round(h)));
        if(imageColorPicker.getVisibility() == View.VISIBLE) {
            textColorValue.setText(String.valueOf(Math.round(h) + "% " + getResources().getString(R.string.hue)));
        }
    }

    /**
     * Rebuilds the layout rules of panelLeft and panelRight from scratch. With show true,
     * panelRight is pinned to the end and panelLeft stretches between panel_color and panel_right.
     * With show false, panelLeft wraps its content after panel_color and panelRight follows it to
     * the end. An anchor of 0 leaves that rule unset.
     */
    private void setStylePanelLayout(boolean show) {
        if (show) {
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rightParams.addRule(RelativeLayout.RIGHT_OF, 0);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            panelRight.setLayoutParams(rightParams);
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            leftParams.addRule(RelativeLayout.LEFT_OF, R.id.panel_right);
            leftParams.addRule(RelativeLayout.RIGHT_OF, R.id.panel_color);
            leftParams.setMargins(DeviceUtils.dpToPx(getContext(), 4f), 0,
                    DeviceUtils.dpToPx(getContext(), 4f), 0);
            panelLeft.setLayoutParams(leftParams);
            // The expanded state shows the style options and the edit icon and hides panelStyleOne
            // and the more icon; the else branch swaps all four back.
            layoutStyleOptions.setVisibility(View.VISIBLE);
            panelStyleOne.setVisibility(View.GONE);
            imageMoreIcon.setVisibility(View.GONE);
            imageEditIcon.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.panel_color);
            params.setMargins(DeviceUtils.dpToPx(getContext(), 4f), 0,
                    DeviceUtils.dpToPx(getContext(), 4f), 0);
            panelLeft.setLayoutParams(params);
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            newParams.addRule(RelativeLayout.RIGHT_OF, R.id.panel_left);
            newParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            panelRight.setLayoutParams(newParams);
            layoutStyleOptions.setVisibility(View.GONE);
            panelStyleOne.setVisibility(View.VISIBLE);
            imageEditIcon.setVisibility(View.GONE);
            imageMoreIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog opened from panelColor. The confirm entry calls isLocked on the presenter
     * and then dismisses; the clear entry only changes its own background and dismisses, without
     * calling the presenter.
     */
    private void showWatermarkDialog() {
        Dialog dialog = new Dialog(getContext());
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.color_dialog);
        // A transparent window background lets the dialog layout's own background show instead of
        // the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView confirmView = dialog.findViewById(R.id.text_confirm_mode);
        final TextView clearView = dialog.findViewById(R.id.text_clear_mode);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenterRef != null && presenterRef.get() != null) {
                    ((PresetControls) presenterRef.get()).isLocked();
                }
                dialog.dismiss();
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearView.setBackgroundResource(R.drawable.transparent_background);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Switches the color area to picker mode. The close icon is shown, and the swatch is hidden in
     * favour of the picker with the loading background only if the picker was hidden. A second
     * call therefore changes nothing.
     */
    private void showColorFilter() {
        if (imageCloseIcon.getVisibility() != View.VISIBLE) {
            imageCloseIcon.setVisibility(View.VISIBLE);
        }
        if (imageColorPicker.getVisibility() != View.VISIBLE) {
            imageSelectedColor.setVisibility(View.GONE);
            panelSize.setBackgroundResource(R.drawable.tool_button_loading);
            imageColorPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the button whose ID matches and paints the other three neutral. An ID outside the
     * four, for example R.id.button_edit, leaves all four neutral.
     */
    private void setControlOrColorSelected(int id) {
        boolean isText = id == R.id.button_text;
        boolean isControl = id == R.id.button_control;
        boolean isDelay = id == R.id.button_delay;
        boolean isEdit = id == R.id.button_more;
        buttonControl.setBackgroundResource(isControl ?
                R.drawable.tool_button_bg : R.drawable.tool_button_background);
        buttonControl.setTextColor(isControl ?
                getResources().getColor(R.color.white_color) :
                getResources().getColor(R.color.darker_gray));
        buttonText.setBackgroundResource(isText ?
                R.drawable.tool_button_bg : R.drawable.tool_button_background);
        buttonText.setTextColor(isText ?
                getResources().getColor(R.color.white_color) :
                getResources().getColor(R.color.darker_gray));
        buttonShadow.setBackgroundResource(isDelay ?
                R.drawable.tool_button_bg : R.drawable.tool_button_background);
        buttonShadow.setTextColor(isDelay ?
                getResources().getColor(R.color.white_color) :
                getResources().getColor(R.color.darker_gray));
        buttonMore.setBackgroundResource(isEdit ?
                R.drawable.tool_button_bg : R.drawable.tool_button_background);
        buttonMore.setTextColor(isEdit ?
                getResources().getColor(R.color.white_color) :
                getResources().getColor(R.color.darker_gray));
    }

    /**
     * Highlights panel_cross or panel_plus and shows the ic_done check mark only on the selected
     * one; the other icon's drawable is cleared to null.
     */
    private void setCrossOrPlusSelected(int id) {
        boolean isCross = id == R.id.panel_cross;
        boolean isPlus = id == R.id.panel_plus;
        panelCross.setBackgroundResource(isCross ?
                R.drawable.tool_button_bg : R.drawable.tool_button_background);
        textCrossLabel.setTextColor(isCross ?
                getResources().getColor(R.color.white_color) :
                getResources().getColor(R.color.darker_gray));
        imageCrossIcon.setImageDrawable(isCross ?
                getResources().getDrawable(
                        R.drawable.ic_done) : null);
        panelPlus.setBackgroundResource(isPlus ?
                R.drawable.tool_button_bg : R.drawable.tool_button_background);
        textPlusLabel.setTextColor(isPlus ?
                getResources().getColor(R.color.white_color) :
                getResources().getColor(R.color.darker_gray));
        imagePlusIcon.setImageDrawable(isPlus ?
                getResources().getDrawable(
                        R.drawable.ic_done) : null);
    }

    /**
     * Shows rotation relative to 180, so the bar's midpoint reads 0. For example 270 shows 90, 90
     * shows -90 and 0 shows -180.
     */
    private void setRotationCountText(int rotation) {
        int degree = rotation == 180 ? 0 : (rotation - 180);
        textRotationValue.setText(String.valueOf(degree));
    }

    /**
     * Highlights one of four style panels with a white background and dark gray label and icon;
     * the others get medium blue with white. The pairs are: panel_style_two with textStyleLabel
     * and imageStyleIconOne, panel_style_three with textStyleLabelThree and imageStyleIconThree,
     * panel_style_four with textStyleLabelTwo and imageStyleIconTwo, and the header with
     * textRepeatValue and imageArrowIcon.
     */
    private void setStyleButtonSelected(final int id) {
        int one = id;
        // one and four hold 1 or 0 instead of booleans; the branches below test them with != 0, so
        // they act the same as two and three.
        one = one == R.id.panel_style_two ? 1 : 0;
        boolean two = id == R.id.panel_style_three;
        int four = id;
        four = four == R.id.panel_style_four ? 1 : 0;
        final boolean three = id == R.id.panel_header_style;
        panelHeaderStyle.setBackgroundColor(three ? getResources().getColor(R.color.white_color) : getResources().getColor(R.color.medium_blue));
        textRepeatValue.setTextColor(three ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        imageArrowIcon.setColorFilter(three ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        panelStyleTwo.setBackgroundColor(one != 0 ? getResources().getColor(R.color.white_color) : getResources().getColor(R.color.medium_blue));
        textStyleLabel.setTextColor(one != 0 ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        imageStyleIconOne.setColorFilter(one != 0 ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        panelStyleThree.setBackgroundColor(two ? getResources().getColor(R.color.white_color) : getResources().getColor(R.color.medium_blue));
        textStyleLabelThree.setTextColor(two ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        imageStyleIconThree.setColorFilter(two ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        panelStyleFour.setBackgroundColor(four != 0 ? getResources().getColor(R.color.white_color) : getResources().getColor(R.color.medium_blue));
        textStyleLabelTwo.setTextColor(four != 0 ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
        imageStyleIconTwo.setColorFilter(four != 0 ? getResources().getColor(R.color.darker_gray) : getResources().getColor(R.color.white_color));
    }

    /**
     * Redraws one row of the preset list, for example after its selection changed.
     */
    @Override public void setTopPadding(int index) {
        if (presetAdapter != null) {
            presetAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Scrolls the preset list smoothly to the index; the guard checks presetAdapter, which
     * initViews always sets together with this recycler.
     */
    @Override public void setBottomPadding(int index) {
        if (presetAdapter != null) {
            presetRecycler.smoothScrollToPosition(index);
        }
    }

    /**
     * Adds the view as a new child of panelStyleContainer. A null view is ignored, and repeated
     * calls stack more children.
     */
    @Override public void setPreviewView(@Nullable View view) {
        if (view != null) {
            panelStyleContainer.addView(view);
        }
    }

    /**
     * show, close and reset only move the style highlight, to style_two, style_three and
     * style_four respectively.
     */
    @Override public void show() {
        setStyleButtonSelected(R.id.panel_style_two);
    }

    /**
     * hide and collapse toggle only panelEditor, to GONE and VISIBLE.
     */
    @Override public void hide() {
        panelEditor.setVisibility(View.GONE);
    }

    /**
     * Called by PresetAdapter when a row is tapped; the position goes to removeAt on the
     * presenter.
     */
    @Override public void onItemClick(int index) {
        if (presenterRef != null && presenterRef.get() != null) {
            ((PresetControls) presenterRef.get()).removeAt(index);
        }
    }

    @Override public void setInteractive(boolean active) {
        if (active) {
            imageEyeIcon.setVisibility(View.VISIBLE);
        } else {
            imageEyeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the scroll to the view's message queue, so it runs on the UI thread after work that is
     * already queued.
     */
    @Override public void setProgressValue(final int index) {
        if (animationRecycler != null) {
            animationRecycler.post(new Runnable() {
                @Override public void run() {
                    animationRecycler.smoothScrollToPosition(index);
                }
            });
        }
    }

    /**
     * Fades panelStyleContainer in or out and returns the requested state. On hide the panel stays
     * VISIBLE until the fade-out ends, so the fade can be seen. The animations are shared with
     * toggle, and setAnimationListener keeps only one listener, so the latest caller's end handler
     * is the one that runs.
     */
    @Override public boolean canExpand(boolean show) {
        if (show) {
            panelStyleContainer.setVisibility(View.VISIBLE);
            panelStyleContainer.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    panelStyleContainer.clearAnimation();
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            return true;
        }
        panelStyleContainer.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                panelStyleContainer.setVisibility(View.GONE);
                panelStyleContainer.clearAnimation();
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        return false;
    }

    /**
     * Switches to the mode with action options and the rotation panel, with panelAdvanced shown
     * only when active is true. The header style and buttonMore get the highlight.
     */
    @Override public void setExpanded(boolean active) {
        layoutTextOptions.setVisibility(View.GONE);
        panelOpacity.setVisibility(View.GONE);
        panelAdvanced.setVisibility(active ? View.VISIBLE : View.GONE);
        layoutEditorOptions.setVisibility(View.GONE);
        panelMain.setVisibility(View.GONE);
        layoutPresets.setVisibility(View.GONE);
        layoutActionOptions.setVisibility(View.VISIBLE);
        panelRotation.setVisibility(View.VISIBLE);
        panelTextInput.setVisibility(View.GONE);
        setStyleButtonSelected(R.id.panel_header_style);
        setControlOrColorSelected(R.id.button_more);
        // Each mode method finishes by making sure the bottom panel is shown, whatever state it
        // was left in.
        if(panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override public void collapse() {
        panelEditor.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the speed and duration labels as active or inactive. The inactive branch clears the
     * duration text but leaves its text color as it was.
     */
    @Override public void setAnimated(boolean active) {
        if (active) {
            textSpeedLabel.setTextColor(getResources().getColor(R.color.white_color));
            textSpeedLabel.setBackgroundResource(R.drawable.semi_transparent_black);
            textLabelDuration.setText(getResources().getString(R.string.duration));
            textLabelDuration.setTextColor(getResources().getColor(R.color.white_color));
            textLabelDuration.setBackgroundResource(R.drawable.tool_button_bg);
            buttonPresetToggle.setBackgroundResource(R.drawable.tool_button_bg);
        } else {
            textLabelDuration.setText("");
            textLabelDuration.setBackgroundResource(R.drawable.transparent_background);
            textSpeedLabel.setTextColor(getResources().getColor(R.color.medium_gray));
            buttonPresetToggle.setBackgroundResource(R.drawable.tool_button_background);
        }
    }

    @Override public void reset() {
        setStyleButtonSelected(R.id.panel_style_four);
    }

    /**
     * -1 means "no value" and shows an empty label; for example (12, -1) shows "12" and an empty
     * duration.
     */
    @Override public void setSizeValues(final int startSize, final int stopSize) {
        textDelayValue.setText(startSize == -1 ? "" : String.valueOf(startSize));
        textDurationValue.setText(stopSize == -1 ? "" : String.valueOf(stopSize));
    }

    /**
     * buttonApply always blinks. buttonNone blinks only when its text is not medium gray, the
     * color stop gives it, so a disabled buttonNone stays still.
     */
    @Override public void resetView() {
        buttonApply.startAnimation(blinkAnimation);
        if(buttonNone.getCurrentTextColor() != getResources().getColor(R.color.medium_gray)) {
            buttonNone.startAnimation(blinkAnimation);
        }
    }

    /**
     * Mode with text options, opacity and presets shown and every editor subpanel hidden;
     * buttonShadow, bound to button_delay, gets the highlight. panelAdvanced is left as it was.
     */
    @Override public void clearCache() {
        layoutTextOptions.setVisibility(View.VISIBLE);
        panelOpacity.setVisibility(View.VISIBLE);
        layoutPresets.setVisibility(View.VISIBLE);
        layoutEditorOptions.setVisibility(View.GONE);
        layoutActionOptions.setVisibility(View.GONE);
        layoutAnimation.setVisibility(View.GONE);
        panelAnimation.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);
        panelSpacing.setVisibility(View.GONE);
        panelMain.setVisibility(View.GONE);
        panelRotation.setVisibility(View.GONE);
        panelTextInput.setVisibility(View.GONE);
        setControlOrColorSelected(R.id.button_delay);
        if (panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the delay and duration controls in an inactive state with black text and inactive
     * backgrounds. It also removes the three click listeners, so taps do nothing until resume
     * attaches them again.
     */
    @Override public void refresh() {
        textDelayValue.setTextColor(getResources().getColor(R.color.pure_black));
        textDurationValue.setTextColor(getResources().getColor(R.color.pure_black));
        textDelayHint.setTextColor(getResources().getColor(R.color.pure_black));
        textDurationHint.setTextColor(getResources().getColor(R.color.pure_black));
        textLoopHint.setTextColor(getResources().getColor(R.color.pure_black));
        textLabelDuration.setTextColor(getResources().getColor(R.color.pure_black));
        textDelayValue.setBackgroundResource(R.drawable.text_size_background_inactive);
        textDurationValue.setBackgroundResource(R.drawable.text_size_background_inactive);
        textDelayValue.setOnClickListener(null);
        textDurationValue.setOnClickListener(null);
        buttonPresetToggle.setOnClickListener(null);
    }

    /**
     * showSpinner only resets the color area through resetPanelState.
     */
    @Override public void showSpinner() {
        resetPanelState();
    }

    /**
     * Mode with panelMain and panelAdvanced shown and buttonControl highlighted; the four editor
     * subpanels keep whatever visibility they had.
     */
    @Override public void hideSpinner() {
        layoutTextOptions.setVisibility(View.VISIBLE);
        panelOpacity.setVisibility(View.VISIBLE);
        panelAdvanced.setVisibility(View.VISIBLE);
        panelMain.setVisibility(View.VISIBLE);
        layoutActionOptions.setVisibility(View.GONE);
        panelTextInput.setVisibility(View.GONE);
        panelRotation.setVisibility(View.GONE);
        layoutEditorOptions.setVisibility(View.GONE);
        layoutPresets.setVisibility(View.GONE);
        setControlOrColorSelected(R.id.button_control);
        if (panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pause, start and release all show the editor options with buttonText highlighted. They
     * differ only in which subpanel is visible: pause shows shadowPanel, start shows panelSpacing
     * and release shows panelAnimation.
     */
    @Override public void pause() {
        layoutTextOptions.setVisibility(View.VISIBLE);
        layoutActionOptions.setVisibility(View.GONE);
        panelOpacity.setVisibility(View.VISIBLE);
        panelAdvanced.setVisibility(View.VISIBLE);
        panelRotation.setVisibility(View.GONE);
        panelTextInput.setVisibility(View.GONE);
        layoutEditorOptions.setVisibility(View.VISIBLE);
        shadowPanel.setVisibility(View.VISIBLE);
        layoutAnimation.setVisibility(View.VISIBLE);
        panelAnimation.setVisibility(View.GONE);
        panelSpacing.setVisibility(View.GONE);
        panelMain.setVisibility(View.GONE);
        layoutPresets.setVisibility(View.GONE);
        setControlOrColorSelected(R.id.button_text);
        if (panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes refresh: restores dark gray text and active backgrounds and reattaches the same
     * stored listener instances.
     */
    @Override public void resume() {
        textDelayValue.setTextColor(getResources().getColor(R.color.darker_gray));
        textDurationValue.setTextColor(getResources().getColor(R.color.darker_gray));
        textDelayHint.setTextColor(getResources().getColor(R.color.darker_gray));
        textDurationHint.setTextColor(getResources().getColor(R.color.darker_gray));
        textDelayValue.setBackgroundResource(R.drawable.text_size_background);
        textDurationValue.setBackgroundResource(R.drawable.text_size_background);
        textLoopHint.setTextColor(getResources().getColor(R.color.darker_gray));
        textLabelDuration.setTextColor(getResources().getColor(R.color.white_color));
        textDelayValue.setOnClickListener(plusClickListener);
        textDurationValue.setOnClickListener(minusClickListener);
        buttonPresetToggle.setOnClickListener(presetClickListener);
    }

    /**
     * Same fade-in and fade-out pattern as canExpand, applied to panelColorPicker, and it returns
     * the requested state.
     */
    @Override public boolean toggle(boolean show) {
        if (show) {
            panelColorPicker.setVisibility(View.VISIBLE);
            panelColorPicker.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    panelColorPicker.clearAnimation();
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            return true;
        }
        panelColorPicker.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                panelColorPicker.setVisibility(View.GONE);
                panelColorPicker.clearAnimation();
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        return false;
    }

    @Override public void start() {
        layoutTextOptions.setVisibility(View.VISIBLE);
        layoutActionOptions.setVisibility(View.GONE);
        panelOpacity.setVisibility(View.VISIBLE);
        panelAdvanced.setVisibility(View.VISIBLE);
        panelRotation.setVisibility(View.GONE);
        panelTextInput.setVisibility(View.GONE);
        layoutEditorOptions.setVisibility(View.VISIBLE);
        panelSpacing.setVisibility(View.VISIBLE);
        layoutAnimation.setVisibility(View.VISIBLE);
        panelAnimation.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);
        panelMain.setVisibility(View.GONE);
        layoutPresets.setVisibility(View.GONE);
        setControlOrColorSelected(R.id.button_text);
        if (panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables buttonNone with a transparent background, medium gray text and no listener;
     * resetView checks that gray, and finish reverses all three.
     */
    @Override public void stop() {
        buttonNone.setBackgroundResource(R.drawable.transparent_background);
        buttonNone.setTextColor(getResources().getColor(R.color.medium_gray));
        buttonNone.setOnClickListener(null);
    }

    /**
     * Sets the adapter on presetListRecycler; setPresetDataAdapter below targets animationRecycler
     * instead.
     */
    @Override public void setAnimationStyleAdapter(RecyclerView.Adapter adapter) {
        if (presetListRecycler != null) {
            presetListRecycler.setAdapter(adapter);
        }
    }

    /**
     * Adds the view as a child of panelColorPicker; a null view is ignored and repeated calls add
     * more children.
     */
    @Override public void setColorPickerView(@Nullable View view) {
        if (view != null) {
            panelColorPicker.addView(view);
        }
    }

    /**
     * Exact, case-sensitive match. Any label other than "CROSS", including "cross", selects the
     * plus panel, and a null label throws on equals.
     */
    @Override public void setCrossStyleCrossOrPlusMode(String label) {
        if (label.equals("CROSS")) {
            setCrossOrPlusSelected(R.id.panel_cross);
        } else {
            setCrossOrPlusSelected(R.id.panel_plus);
        }
    }

    @Override public void setFreeStyleColorValue(int percent) {

    }

    /**
     * showColorFilter runs first because updateProgressPercent writes the percent text only while
     * the picker image is VISIBLE. For example 180 then shows 50 and "50% " plus the hue string.
     */
    @Override public void setHue(int index) {
        showColorFilter();
        hueSeekBar.setProgress(index);
        updateProgressPercent(index, 360f);
    }

    /**
     * SeekBar clamps the progress to its range, but the label shows the raw opacity value.
     */
    @Override public void setOpacity(int opacity) {
        opacitySeekBar.setProgress(opacity);
        textOpacityValue.setText(String.valueOf(opacity));
    }

    @Override public void setPresetDataAdapter(RecyclerView.Adapter adapter) {
        if (animationRecycler != null) {
            animationRecycler.setAdapter(adapter);
        }
    }

    /**
     * The bar takes the truncated value and the label the rounded one. For 89.6 the bar gets 89
     * while the label uses 90 and shows -90.
     */
    @Override public void setRotationProgress(final float progress) {
        rotationSeekBar.setProgress((int) progress);
        setRotationCountText(Math.round(progress));
    }

    /**
     * 0 is raised to 1 before use, so both the bar and the label show at least 1; other values
     * pass through unchanged.
     */
    @Override public void setScaleProgress(int progress) {
        progress = progress == 0 ? 1 : progress;
        scaleSeekBar.setProgress(progress);
        textScaleCountValue.setText(String.valueOf(progress));
    }

    /**
     * Switches the color area to swatch mode with the given color and the hsb_value label. Showing
     * the close icon enables the panelColor dialog.
     */
    @Override public void setSelectedColor(int color) {
        panelSize.setBackgroundResource(R.drawable.tool_button_background);
        if (imageSelectedColor.getVisibility() != View.VISIBLE) {
            imageColorPicker.setVisibility(View.GONE);
            imageSelectedColor.setVisibility(View.VISIBLE);
        }
        imageSelectedColor.setBackgroundColor(color);
        textColorValue.setText(getResources().getString(R.string.hsb_value));
        if (imageCloseIcon.getVisibility() != View.VISIBLE) {
            imageCloseIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Modes 0 and 2 expand the style panel and any other value collapses it; for example 1 gives
     * setStylePanelLayout(false).
     */
    @Override public void setStyleColorOrHue(int mode) {
        setStylePanelLayout(mode == 2 || mode == 0);
    }

    /**
     * Unlike setHue it does not call showColorFilter, so textColorValue changes only if the picker
     * image is already VISIBLE.
     */
    @Override public void setStyleHue(int percent) {
        hueSeekBar.setProgress(percent);
        updateProgressPercent(percent, 360f);
    }

    @Override public void setStyleOpacity(int progress) {
        opacitySeekBar.setProgress(progress);
        textOpacityValue.setText(String.valueOf(progress));
    }

    /**
     * Integer counterpart of setRotationProgress; the same value goes to the bar and the label, so
     * no rounding differs.
     */
    @Override public void setStyleRotationProgress(final int progress) {
        rotationSeekBar.setProgress(progress);
        setRotationCountText(progress);
    }

    /**
     * setError marks the label with the standard TextView error indicator and message; the
     * duration variant below works the same way.
     */
    @Override public void setTextViewDelayError(final String message) {
        textDelayValue.setError(message);
    }

    @Override public void setTextViewDurationError(final String message) {
        textDurationValue.setError(message);
    }

    /**
     * The margin is truncated toward zero for display; 12.9 shows "12".
     */
    @Override public void setTileStyleMargin(final float margin) {
        textTileValue.setText(String.valueOf((int) margin));
    }

    /**
     * Enables buttonNone with the neutral background, blue text and resetClickListener, which
     * calls undo.
     */
    @Override public void finish() {
        buttonNone.setBackgroundResource(R.drawable.tool_button_background);
        buttonNone.setTextColor(getResources().getColor(R.color.medium_blue));
        buttonNone.setOnClickListener(resetClickListener);
    }

    /**
     * Fixes panelAdvanced to 48dp high with 50dp side margins at the parent's bottom. New
     * LayoutParams carry only these rules, so any placement rules from the layout file are
     * dropped. It also hides the presets and the buttonShadow and buttonMore buttons.
     */
    @Override public void apply() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(getContext(), 48f));
        params.setMargins(DeviceUtils.dpToPx(getContext(), 50f), 0, DeviceUtils.dpToPx(getContext(), 50f), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        panelAdvanced.setLayoutParams(params);
        layoutPresets.setVisibility(View.GONE);
        buttonShadow.setVisibility(View.GONE);
        buttonMore.setVisibility(View.GONE);
    }

    /**
     * Starts the pulse animation on the animate icon; setVisibleFlag starts the same animation.
     */
    @Override public void open() {
        imageAnimateIcon.startAnimation(pulseAnimation);
    }

    @Override public void close() {
        setStyleButtonSelected(R.id.panel_style_three);
    }

    /**
     * Like setExpanded, but it shows the text input and text options instead of the action options
     * and rotation panel, and it starts the pulse on the animate icon.
     */
    @Override public void setVisibleFlag(boolean active) {
        panelOpacity.setVisibility(View.GONE);
        panelAdvanced.setVisibility(active ? View.VISIBLE : View.GONE);
        layoutEditorOptions.setVisibility(View.GONE);
        panelMain.setVisibility(View.GONE);
        layoutPresets.setVisibility(View.GONE);
        layoutActionOptions.setVisibility(View.GONE);
        layoutTextOptions.setVisibility(View.VISIBLE);
        panelRotation.setVisibility(View.GONE);
        panelTextInput.setVisibility(View.VISIBLE);
        imageAnimateIcon.startAnimation(pulseAnimation);
        setStyleButtonSelected(R.id.panel_header_style);
        setControlOrColorSelected(R.id.button_more);
        if (panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override public void release() {
        layoutTextOptions.setVisibility(View.VISIBLE);
        layoutActionOptions.setVisibility(View.GONE);
        panelOpacity.setVisibility(View.VISIBLE);
        panelAdvanced.setVisibility(View.VISIBLE);
        panelRotation.setVisibility(View.GONE);
        panelTextInput.setVisibility(View.GONE);
        layoutEditorOptions.setVisibility(View.VISIBLE);
        panelAnimation.setVisibility(View.VISIBLE);
        layoutAnimation.setVisibility(View.VISIBLE);
        shadowPanel.setVisibility(View.GONE);
        panelSpacing.setVisibility(View.GONE);
        panelMain.setVisibility(View.GONE);
        layoutPresets.setVisibility(View.GONE);
        setControlOrColorSelected(R.id.button_text);
        if (panelBottom.getVisibility() != View.VISIBLE) {
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spacing layout and tile layout and shows the bottom panel. It gives
     * panelStyleContainer a fixed 192dp height with match-parent width, and new LayoutParams
     * without rules replace any earlier positioning.
     */
    @Override public void dismissAll() {
        layoutSpacing.setVisibility(View.GONE);
        panelTileLayout.setVisibility(View.GONE);
        panelBottom.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(getContext(), 192f));
        panelStyleContainer.setLayoutParams(params);
    }

}
