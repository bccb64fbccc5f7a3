/*
 * Mutable bean holding one style's settings, with the default constructor and one plain setter and
 * getter per field, and no checks or derived values. Unset fields keep Java defaults: 0, 0f or
 * null. StyleViewHolder reads it this way: durationValue decides how the title is shown and
 * whether the delete button appears, styleScale marks the style as selected, and styleType picks
 * the icon set.
 */
package app.watermark.editor;

public class ColorStyle {
    private int index;
    /**
     * When durationValue is 0, this must be the name of a string resource; otherwise it is shown
     * as is.
     */
    private String title;
    /**
     * Name of a drawable resource, which StyleViewHolder looks up by identifier.
     */
    private String iconName;

    public void setColorOrHue(int colorOrHue) {
        this.colorOrHue = colorOrHue;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStyleScale(int styleScale) {
        this.styleScale = styleScale;
    }

    public void setDurationValue(int durationValue) {
        this.durationValue = durationValue;
    }

    public void setStroke(float stroke) {
        this.stroke = stroke;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setOpacityProgress(float opacityProgress) {
        this.opacityProgress = opacityProgress;
    }

    public void setHueProgress(float hueProgress) {
        this.hueProgress = hueProgress;
    }

    public void setRotationProgress(float rotationProgress) {
        this.rotationProgress = rotationProgress;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * 0 makes StyleViewHolder resolve the title as a string resource name, and 1 shows the row's
     * delete button. Any other value shows the raw title without the delete button.
     */
    private int durationValue;
    private int styleOpacity;
    private int styleHue;
    private int colorOrHue;
    /**
     * StyleViewHolder draws the selected bar and icon only when this is exactly 1.
     */
    private int styleScale;
    private float scale;
    private float rotation;
    private float rotationProgress;
    private float opacityProgress;
    private float hueProgress;
    private float delay;
    private float stroke;
    private float offset;
    /**
     * Compared with "FREESTYLE" and "CROSS"; any other value gets the tile icon, and a null value
     * makes StyleViewHolder.bind throw.
     */
    private String styleType;
    private String crossMode;
    private float margin;


    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStyleHue(int styleHue) {
        this.styleHue = styleHue;
    }

    public void setStyleOpacity(int styleOpacity) {
        this.styleOpacity = styleOpacity;
    }

    public void setCrossMode(String crossMode) {
        this.crossMode = crossMode;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public int getStyleHue() {
        return styleHue;
    }

    public int getStyleOpacity() {
        return styleOpacity;
    }

    public String getCrossMode() {
        return crossMode;
    }

    public float getOffset() {
        return offset;
    }

    public int getColorOrHue() {
        return colorOrHue;
    }

    public String getIconName() {
        return iconName;
    }

    public int getIndex() {
        return index;
    }

    public int getStyleScale() {
        return styleScale;
    }

    public int getDurationValue() {
        return durationValue;
    }

    public float getStroke() {
        return stroke;
    }

    public String getTitle() {
        return title;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getOpacityProgress() {
        return opacityProgress;
    }

    public float getHueProgress() {
        return hueProgress;
    }

    public float getRotationProgress() {
        return rotationProgress;
    }

    public float getDelay() {
        return delay;
    }

    public String getStyleType() {
        return styleType;
    }

    public float getMargin() {
        return margin;
    }

    /**
     * Separate from styleOpacity; setOpacity and getOpacity touch only this field.
     */
    private int opacity;

}
