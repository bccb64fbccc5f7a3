package app.ui2;

import android.graphics.Color;

/**
 * Plain mutable holder: setters store values exactly as given, with no range, null or consistency
 * checks.
 */
public class TextStyle2 {
    private float rotateX = 0, rotateY = 0;
    private String text = "";
    private String subtitle = "";
    private int color = Color.BLACK;
    private int maxProgress = 100;
    private int startX = 0;
    private int gradientType = 0;
    private int duration;
    private int size;
    /**
     * Unlike the other strings, fontName starts as null rather than empty.
     */
    private String fontName;
    private int shadowRadius;
    /**
     * startOffset, endOffset, index, maxLength and repeatCount are package-visible, so code in
     * app.ui2 can change them without their setters.
     */
    int startOffset;
    int endOffset;
    private int alpha = 255, rotation = 0;
    int index = 0, maxLength, repeatCount;
    /**
     * displayValue starts as the text "0", while the other labels start empty.
     */
    private String label = "", hint = "", fontFamily = "", displayValue = "0", tag = "";
    /**
     * scale, size, duration, fontWeight, lineHeight and shadowRadius stay 0 until set.
     */
    private float scale;
    private int fontWeight;
    private int lineHeight;

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * There is no clamping, so values outside 0..255 are kept and getAlpha returns them unchanged.
     */
    public void setAlpha(int alpha_) {
        alpha = alpha_;
    }

    public void setRotation(int rot) {
        rotation = rot;
    }

    public void setDisplayValue(String valueDisplay) {
        displayValue = valueDisplay;
    }

    public void setMaxLength(int max) {
        maxLength = max;
    }

    public void setFontFamily(String fontFam) {
        fontFamily = fontFam;
    }

    public void setIndex(int ind) {
        index = ind;
    }

    public void setHint(String h) {
        hint = h;
    }

    public void setLabel(String lab) {
        label = lab;
    }

    public void setText(String txt) {
        text = txt;
    }

    public void setFontWeight(int fw) {
        fontWeight = fw;
    }

    public void setLineHeight(int lh) {
        lineHeight = lh;
    }

    public void setRotateX(float rx) {
        rotateX = rx;
    }

    public void setRotateY(float ry) {
        rotateY = ry;
    }

    public void setScale(float s) {
        scale = s;
    }

    public void setGradientType(int gradType) {
        gradientType = gradType;
    }

    public void setStartX(int x) {
        startX = x;
    }

    public void setDuration(int d) {
        duration = d;
    }

    public void setSubtitle(String sub) {
        subtitle = sub;
    }

    /**
     * maxProgress defaults to 100, and zero or negative values are accepted.
     */
    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    public void setColor(int col) {
        color = col;
    }

    public void setFontName(String fName) {
        fontName = fName;
    }

    public void setSize(int s) {
        size = s;
    }

    public void setTag(String t) {
        tag = t;
    }

    public void setShadowRadius(int sr) {
        shadowRadius = sr;
    }

    public void setStartOffset(int so) {
        startOffset = so;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setEndOffset(int eo) {
        endOffset = eo;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRepeatCount(int repeatCount_) {
        repeatCount = repeatCount_;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getIndex() {
        return index;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public int getFontWeight() {
        return fontWeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public float getRotateX() {
        return rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    public float getScale() {
        return scale;
    }

    public int getGradientType() {
        return gradientType;
    }

    public int getStartX() {
        return startX;
    }

    public int getDuration() {
        return duration;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }

    public int getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
