/*
 * Stand-in for the in-house media-picker library's pickerlib.PickerBuilder, which is not served:
 * collects the picker's settings and builds a PickerController. Settings of the parts this
 * stand-in does not draw (albums, folder list, preview, selected tray, camera, dividers,
 * backgrounds, error banners, sorting) are accepted and have no effect.
 */
package pickerlib;

import android.content.Context;

import options.ImageOptions;
import selection.PickerCallbacks;
import selection.ScaleFactor;
import selection.SelectionOptions;
import storage.MediaStorage;

public class PickerBuilder {
    public enum MediaType { IMAGE, VIDEO }

    public enum ErrorType { DO_NOT_SHOW }

    public enum SortType { DURATION }

    public enum CounterStyle { SELECTED_NUMBER_OUT_OF_MAX_ALLOWED }

    final Context context;
    final PickerController.PickerListener listener;
    final MediaStorage storage;
    int headerColor, titleColor, titleSize = 20, counterColor, messageColor;
    String backIcon, doneIcon, fontName;
    int iconWidth = -1, iconHeight = -1, iconPadding;
    boolean showTitle = true, showCounter;
    boolean showGalleryButton;
    int galleryTextColor;
    String galleryBackground;
    ImageOptions.ImageOptionsBuilder imageOptions = ImageOptions.newBuilder(null);
    int maxSelection = 1;
    int columns = 3;
    ScaleFactor cellScale = new ScaleFactor(1f, 1f);
    int itemSpacing;
    String[] extensions;
    MediaType mediaType = MediaType.IMAGE;
    SelectionOptions.SelectionMode selectionMode = SelectionOptions.SelectionMode.MULTIPLE;
    int durationLimit = -1;
    PickerCallbacks.SelectionListener selectionListener;

    private PickerBuilder(Context context, PickerController.PickerListener listener, MediaStorage storage) {
        this.context = context;
        this.listener = listener;
        this.storage = storage;
    }

    public static PickerBuilder create(Context context, PickerController.PickerListener listener, MediaStorage storage) {
        return new PickerBuilder(context, listener, storage);
    }

    /** Colour of the header's icons. */
    public PickerBuilder setHeaderColor(int color) {
        this.headerColor = color;
        return this;
    }

    /** Back and done icons (drawable names), their size and padding in dp. */
    public PickerBuilder setHeaderIcons(String back, String done, int width, int height, int padding) {
        this.backIcon = back;
        this.doneIcon = done;
        this.iconWidth = width;
        this.iconHeight = height;
        this.iconPadding = padding;
        return this;
    }

    /** Font of the header, an asset file name. */
    public PickerBuilder setFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    public PickerBuilder setTitleSize(int sizeSp) {
        this.titleSize = sizeSp;
        return this;
    }

    public PickerBuilder setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    /** Colour of the "selected/max" counter beside the done icon. */
    public PickerBuilder setDoneTextColor(int color) {
        this.counterColor = color;
        return this;
    }

    /** A button that asks the listener to open another gallery app (openGalleryPicker). */
    public PickerBuilder setGalleryButton(boolean show, boolean locked, int requestCode, int textColor, String background) {
        this.showGalleryButton = show;
        this.galleryTextColor = textColor;
        this.galleryBackground = background;
        return this;
    }

    /** Colour of the message shown when there is nothing to list. */
    public PickerBuilder setPermissionMessageColor(int color) {
        this.messageColor = color;
        return this;
    }

    /** Look of the cells of the image grid. */
    public PickerBuilder setImageOptions(ImageOptions.ImageOptionsBuilder options) {
        this.imageOptions = options;
        return this;
    }

    public PickerBuilder setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public PickerBuilder setShowCounter(boolean show) {
        this.showCounter = show;
        return this;
    }

    public PickerBuilder setImageGrid(int columns, ScaleFactor cellScale) {
        this.columns = columns;
        this.cellScale = cellScale;
        return this;
    }

    /** Space between grid cells in dp. */
    public PickerBuilder setItemSpacing(int spacing) {
        this.itemSpacing = spacing;
        return this;
    }

    /** File extensions (without the dot) of the images listed; all are listed when unset. */
    public PickerBuilder setSupportedExtensions(String[] extensions) {
        this.extensions = extensions;
        return this;
    }

    public PickerBuilder setShowTitle(boolean show, String fontName) {
        this.showTitle = show;
        if (fontName != null) this.fontName = fontName;
        return this;
    }

    public PickerBuilder setTouchColor(int color) { return this; }
    public PickerBuilder setTitleGravity(int gravity) { return this; }
    public PickerBuilder setDonePanelImage(String drawableName) { return this; }
    public PickerBuilder setCardBackground(String drawableName) { return this; }
    public PickerBuilder setAlbumOptions(ImageOptions.ImageOptionsBuilder options) { return this; }
    public PickerBuilder setSelectedOptions(ImageOptions.ImageOptionsBuilder options) { return this; }
    public PickerBuilder setFolderListOptions(ImageOptions.ImageOptionsBuilder options) { return this; }
    public PickerBuilder setPreviewOptions(ImageOptions.ImageOptionsBuilder options) { return this; }
    public PickerBuilder setCounterStyle(CounterStyle style) { return this; }
    public PickerBuilder setPresetId(int presetId) { return this; }
    public PickerBuilder setAlbumGrid(int columns, ScaleFactor cellScale) { return this; }
    public PickerBuilder setShowCamera(boolean show) { return this; }

    /** Images or videos. */
    public PickerBuilder setMediaType(MediaType type) {
        this.mediaType = type;
        return this;
    }

    /** SINGLE: a tap picks the item at once. */
    public PickerBuilder setSelectionMode(SelectionOptions.SelectionMode mode, boolean showSelected) {
        this.selectionMode = mode;
        return this;
    }

    /** Longest video (seconds) that may be picked; -1: no limit. */
    public PickerBuilder setDurationLimit(int seconds) {
        this.durationLimit = seconds;
        return this;
    }

    /** Told when a tap is refused because the video is longer than the duration limit. */
    public PickerBuilder setSelectionListener(PickerCallbacks.SelectionListener listener) {
        this.selectionListener = listener;
        return this;
    }

    public PickerBuilder setDividerColor(int color) { return this; }
    public PickerBuilder setBackgroundColor(int color) { return this; }
    public PickerBuilder setErrorType(ErrorType type) { return this; }
    public PickerBuilder setSortType(SortType type) { return this; }
    public PickerBuilder setShowPreview(boolean show) { return this; }

    public PickerController build() {
        return new PickerController(this);
    }
}
