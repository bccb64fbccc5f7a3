/*
 * Holds the editable state of one text element: position, text, font, colors, alpha, shadow,
 * background, rotation progress values, size, width, height and ordering. Every setter stores its
 * argument unchanged and every getter returns the stored field, so the object does no validation,
 * clamping or conversion. Fields are independent, so setters may be called in any order. Gravity
 * is read back through getTextGravity, whose name does not match its setter. String setters accept
 * null, so any string getter can return null after such a call.
 */
package app.ui2;

import android.graphics.Color;

public class TextStyle2 {
    /**
     * Position starts at the origin (0, 0) and is kept as float, unlike the integer width and
     * height.
     */
    private float xPos = 0, yPos = 0;
    private String fontName = "";
    private String text = "";
    /**
     * Text color defaults to opaque black, while shadowColor 0 is a fully transparent ARGB value.
     */
    private int textColor = Color.BLACK;
    private int textAlpha = 100;
    private int shadowProg = 0;
    private int shadowColor = 0;
    private int templateId;
    private int size;
    /**
     * Unlike the other strings, gravity starts as null rather than empty.
     */
    private String gravity;
    private int width;
    /**
     * xRotateProg, yRotateProg, fieldOne, curveRotateProg and zRotateProg are package-visible, so
     * code in app.ui2 can change them without their setters.
     */
    int xRotateProg;
    int yRotateProg;
    /**
     * bgAlpha starts at 255 and bgColor at 0, whereas textAlpha starts at 100.
     */
    private int bgAlpha = 255, bgColor = 0;
    int fieldOne = 0, curveRotateProg, zRotateProg;
    /**
     * bgDrawable starts as the text "0", while the other labels start empty.
     */
    private String label = "", hint = "", fontFamily = "", bgDrawable = "0", tag = "";
    /**
     * rotation, size, templateId, height, order and width stay 0 until set.
     */
    private float rotation;
    private int height;
    private int order;

    public int getZRotateProg() {
        return zRotateProg;
    }

    /**
     * There is no clamping, so values outside 0..255 are kept and getBgAlpha returns them unchanged.
     */
    public void setBgAlpha(int alpha_) {
        bgAlpha = alpha_;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setBgDrawable(String drawableName) {
        bgDrawable = drawableName;
    }

    /**
     * Only stores the value; unlike CurveMeshView.setTextCurveRotateProg, nothing is invalidated
     * here, so a view that reads it must redraw itself.
     */
    public void setCurveRotateProg(int prog) {
        curveRotateProg = prog;
    }

    public void setFontFamily(String fontFam) {
        fontFamily = fontFam;
    }

    public void setFieldOne(int value) {
        fieldOne = value;
    }

    public void setHint(String h) {
        hint = h;
    }

    public void setLabel(String lab) {
        label = lab;
    }

    public void setFontName(String fName) {
        fontName = fName;
    }

    public void setHeight(int h) {
        height = h;
    }

    /**
     * Order is only stored; nothing here sorts or compares elements by it.
     */
    public void setOrder(int o) {
        order = o;
    }

    public void setXPos(float x) {
        xPos = x;
    }

    public void setYPos(float y) {
        yPos = y;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public void setShadowProg(int prog) {
        shadowProg = prog;
    }

    public void setTemplateId(int id) {
        templateId = id;
    }

    /**
     * Null is stored as given, so getText can then return null instead of its default.
     */
    public void setText(String txt) {
        text = txt;
    }

    /**
     * textAlpha defaults to 100, and zero or negative values are accepted.
     */
    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    public void setTextColor(int col) {
        textColor = col;
    }

    public void setGravity(String g) {
        gravity = g;
    }

    /**
     * Stores any int, including zero or negative, with no check against width or height.
     */
    public void setSize(int s) {
        size = s;
    }

    public void setTag(String t) {
        tag = t;
    }

    public void setWidth(int w) {
        width = w;
    }

    /**
     * Values are not bounded or wrapped, so getXRotateProg returns exactly the int last stored,
     * however large or negative.
     */
    public void setXRotateProg(int prog) {
        xRotateProg = prog;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setYRotateProg(int prog) {
        yRotateProg = prog;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setZRotateProg(int prog) {
        zRotateProg = prog;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public int getCurveRotateProg() {
        return curveRotateProg;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getFieldOne() {
        return fieldOne;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public String getFontName() {
        return fontName;
    }

    public int getHeight() {
        return height;
    }

    public int getOrder() {
        return order;
    }

    public float getXPos() {
        return xPos;
    }

    public float getYPos() {
        return yPos;
    }

    public float getRotation() {
        return rotation;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getText() {
        return text;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Pairs with setGravity despite the different name, and returns null until setGravity is
     * called.
     */
    public String getTextGravity() {
        return gravity;
    }

    public int getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    public int getWidth() {
        return width;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }
}
