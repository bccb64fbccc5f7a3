/*
 * Holds a watermark's position, size, two rotations, opacity, colour settings and paddings as
 * plain mutable fields, with one getter and one setter per field and nothing else. Every value
 * starts at 0 until set. The setters store whatever they receive without checks, so ranges and
 * units are fixed only by the code that fills and reads the object.
 */
package s;

/**
 * The watermark's place and look in video pixels, as AddWatermarkVideo.buildVideoParams works it
 * out from the preview, on its way into the VideoProperty handed to the encoder.
 */
public class VideoParams {
    /**
     * Position and size are floats, so fractional pixel values survive, while the paddings below
     * are whole ints.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private float rotation;
    private float yRotation;
    private float opacity;
    private int hue;
    private int hueType;
    private int colorMode;
    private int paddingX;
    private int paddingY;

    /**
     * No setter clamps or normalises and no getter derives anything: each pair is a direct read
     * and write of one field.
     */
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getYRotation() { return yRotation; }
    public void setYRotation(float yRotation) { this.yRotation = yRotation; }
    public float getOpacity() { return opacity; }
    public void setOpacity(float opacity) { this.opacity = opacity; }
    public int getHue() { return hue; }
    public void setHue(int hue) { this.hue = hue; }
    public int getHueType() { return hueType; }
    public void setHueType(int hueType) { this.hueType = hueType; }
    public int getColorMode() { return colorMode; }
    public void setColorMode(int colorMode) { this.colorMode = colorMode; }
    public int getPaddingX() { return paddingX; }
    public void setPaddingX(int paddingX) { this.paddingX = paddingX; }
    public int getPaddingY() { return paddingY; }
    public void setPaddingY(int paddingY) { this.paddingY = paddingY; }
}
