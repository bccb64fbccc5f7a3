/*
 * Mutable holder for one watermark's settings: integer position, width and layer, float scale,
 * opacity, speed, volume and angle, a path string, a LayoutStyle mode and an index. Each getter
 * returns its field unchanged and each setter stores its argument as given, with no range or null
 * checks.
 */
package app.ui;

/**
 * 水印参数配置
 */
public class OverlayConfig {
    /**
     * Numeric fields that are never set keep Java's default of zero, and path stays null until
     * setPath is called.
     */
    private int layer;
    private int startX;
    private int startY;
    private int width;
    private float scale;
    private float opacity;
    private float speed;
    private float volume;
    private float angle;
    private String path;
    /**
     * Starts as FREESTYLE rather than null, so getMode returns a value even if setMode is never
     * called; setMode(null) would still store null.
     */
    private LayoutStyle mode = LayoutStyle.FREESTYLE;
    /**
     * Starts at -1, unlike the other int fields, which start at 0, so an explicitly set index of 0
     * can be told apart from an untouched one.
     */
    private int index = -1;

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public float getAngle() {
        return angle;
    }

    public float getSpeed() {
        return speed;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getLayer() {
        return layer;
    }

    public float getVolume() {
        return volume;
    }

    public float getScale() {
        return scale;
    }

    public int getIndex() {
        return index;
    }

    public LayoutStyle getMode() {
        return mode;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(LayoutStyle mode) {
        this.mode = mode;
    }
}
