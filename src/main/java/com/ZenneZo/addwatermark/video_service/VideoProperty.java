/*
 * Bundles every setting for one watermark or overlay job into a mutable bean that Android can pass
 * between components as a Parcel. Callers fill it through setters. writeToParcel flattens the
 * fields in a fixed sequence, and CREATOR hands a Parcel to the protected constructor, which reads
 * that same sequence back. The parcel holds no tags or lengths, so the two halves only work while
 * their read and write orders match field for field. The tracks list lives in memory only and is
 * not part of the parcel.
 */
package com.ZenneZo.addwatermark.video_service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * No setter checks its argument, so values such as alpha, speed or textSize hold whatever the
 * caller passed, including negatives.
 */
public class VideoProperty implements Parcelable {
    /**
     * The fields from alpha to layer describe the clip and its overlay. A new instance holds 0 in
     * every number, false in visible and null in every string until a setter runs.
     */
    private float alpha;
    private String filePath;
    private String title;
    private String subtitle;
    private float offsetX;
    private float offsetY;
    private float scaleX;
    private float scaleY;
    private float marginX;
    /**
     * Times are ints while speed is a float, and nothing here keeps startTime below endTime.
     */
    private int startTime;
    private int endTime;
    private int duration;
    private float speed;

    private float rotation;
    private float volume;
    private int quality;
    private String label;

    private boolean visible;
    private int zIndex;

    private float height;
    private int textSize;
    private int color;
    private float posX;
    private int gravity;
    private int layer;

    // The encode job (AddWatermarkVideo to VideoEncodeService to the native command builder).
    private String inputPath;
    private String watermarkPath;
    private String outputPath;
    /**
     * x, y, width and yRotation are separate from posX, offsetX, offsetY and height above. Both
     * groups are parceled, and this class derives neither from the other.
     */
    private float x;
    private float y;
    private float width;
    private float yRotation;
    private int hue;
    /**
     * hueType and colorMode have setters but no getters in this class, so once set they can only
     * be observed by reading the parcel.
     */
    private int hueType;
    private int colorMode;
    private float opacity;
    private int animationType;
    private int delay;
    private int displayDuration;
    private int paddingX;
    private int paddingY;
    private int repeatMode;
    private boolean oddDimensions;
    /**
     * Has a getter but no setter, and the field is private, so only the parcel constructor can
     * give it a value other than 0.
     */
    private int encodeMode;
    // Found by the probe pass of VideoEncodeService.
    private float fps;
    private float vfrFrames;
    private String audioCodec;
    /**
     * Package-visible and returned by getSegments. It has no setter, and neither parcel method
     * writes or reads it, so a copy made through CREATOR has tracks null.
     */
    List tracks;

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getColor() {
        return color;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getGravity() {
        return gravity;
    }

    public int getLayer() {
        return layer;
    }

    public float getPosX() {
        return posX;
    }

    public float getScaleX() {
        return scaleX;
    }

    public int getStartTime() {
        return startTime;
    }

    public float getHeight() {
        return height;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getMarginX() {
        return marginX;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Returns the list itself, so changes made through it alter this instance.
     */
    public List getSegments() {
        return tracks;
    }

    /**
     * Leaves every field at its Java default, so alpha, scaleX, scaleY, speed and volume start at
     * 0 until set.
     */
    public VideoProperty() {

    }

    /**
     * Reads the 47 parceled values in exactly the order writeToParcel wrote them: first the editor
     * fields from title through visible, then the encode fields from inputPath on, ending with
     * fps, vfrFrames and audioCodec. Moving, adding or removing one read without the matching
     * write shifts every later field and mixes types; for example, a float would be read where a
     * string was written.
     */
    protected VideoProperty(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.filePath = in.readString();
        this.alpha = in.readFloat();
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.marginX = in.readFloat();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.duration = in.readInt();
        this.speed = in.readFloat();
        this.rotation = in.readFloat();
        this.height = in.readFloat();
        this.textSize = in.readInt();
        this.color = in.readInt();
        this.posX = in.readFloat();
        this.gravity = in.readInt();
        this.layer = in.readInt();
        this.zIndex = in.readInt();
        // volume is read here, after zIndex, because that is where writeToParcel writes it, not
        // where the field is declared.
        this.volume=in.readFloat();
        this.label = in.readString();
        this.quality = in.readInt();
        // Any non-zero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        this.visible=in.readByte() != 0;
        this.inputPath = in.readString();
        this.watermarkPath = in.readString();
        this.outputPath = in.readString();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.width = in.readFloat();
        this.yRotation = in.readFloat();
        this.hue = in.readInt();
        this.hueType = in.readInt();
        this.colorMode = in.readInt();
        this.opacity = in.readFloat();
        this.animationType = in.readInt();
        this.delay = in.readInt();
        this.displayDuration = in.readInt();
        this.paddingX = in.readInt();
        this.paddingY = in.readInt();
        this.repeatMode = in.readInt();
        // Same byte encoding as visible.
        this.oddDimensions = in.readByte() != 0;
        this.encodeMode = in.readInt();
        // An instance parceled before setFps, setVfrFrames and setAudioCodec are called carries 0,
        // 0 and null in these last three values.
        this.fps = in.readFloat();
        this.vfrFrames = in.readFloat();
        this.audioCodec = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.filePath);
        dest.writeFloat(this.alpha);
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeFloat(this.marginX);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.duration);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.height);
        dest.writeInt(this.textSize);
        dest.writeInt(this.color);
        dest.writeFloat(this.posX);
        dest.writeInt(this.gravity);
        dest.writeInt(this.layer);
        dest.writeInt(this.zIndex);
        dest.writeFloat(this.volume);
        dest.writeString(this.label);
        dest.writeInt(this.quality);
        dest.writeByte((byte)(this.visible?1:0));
        dest.writeString(this.inputPath);
        dest.writeString(this.watermarkPath);
        dest.writeString(this.outputPath);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.width);
        dest.writeFloat(this.yRotation);
        dest.writeInt(this.hue);
        dest.writeInt(this.hueType);
        dest.writeInt(this.colorMode);
        dest.writeFloat(this.opacity);
        dest.writeInt(this.animationType);
        dest.writeInt(this.delay);
        dest.writeInt(this.displayDuration);
        dest.writeInt(this.paddingX);
        dest.writeInt(this.paddingY);
        dest.writeInt(this.repeatMode);
        dest.writeByte((byte) (this.oddDimensions ? 1 : 0));
        dest.writeInt(this.encodeMode);
        dest.writeFloat(this.fps);
        dest.writeFloat(this.vfrFrames);
        dest.writeString(this.audioCodec);
    }

    /**
     * Android finds this public static field by its name to rebuild instances, so it must stay
     * named CREATOR. newArray returns an array of nulls of the requested size.
     */
    public static final Creator<VideoProperty> CREATOR = new Creator<VideoProperty>() {
        @Override
        public VideoProperty createFromParcel(Parcel in) {
            return new VideoProperty(in);
        }

        @Override
        public VideoProperty[] newArray(int size) {
            return new VideoProperty[size];
        }
    };

    public String getSubtitle() {
        return subtitle;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isVisible() {
        return  visible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setAlpha(float alpha) {
        this.alpha=alpha;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX=offsetX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY=scaleY;
    }

    public void setMarginX(float marginX) {
        this.marginX=marginX;
    }

    public void setEndTime(int endTime) {
        this.endTime=endTime;
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public void setRotation(float rotation) {
        this.rotation=rotation;
    }

    public void setSpeed(float speed) {
        this.speed=speed;
    }

    public void setVolume(float volume) {
        this.volume=volume;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle=subtitle;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY=offsetY;
    }

    public void setVisible(boolean visibility) {
        this.visible=visibility;
    }

    /** The video's length in whole seconds; the same value as getDuration. */
    public void setVideoDuration(int seconds) {
        // Writes the same field as setDuration, so whichever of the two runs last wins.
        this.duration = seconds;
    }

    /** x264 CRF of the encode (lower is better); 0 leaves the encoder's default. */
    public int getQuality() {
        return quality;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }

    public void setWatermarkPath(String watermarkPath) {
        this.watermarkPath = watermarkPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getYRotation() {
        return yRotation;
    }

    public void setYRotation(float yRotation) {
        this.yRotation = yRotation;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setHueType(int hueType) {
        this.hueType = hueType;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(int displayDuration) {
        this.displayDuration = displayDuration;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(int paddingX) {
        this.paddingX = paddingX;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(int paddingY) {
        this.paddingY = paddingY;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public float getFps() {
        return fps;
    }

    public void setFps(float fps) {
        this.fps = fps;
    }

    public float getVfrFrames() {
        return vfrFrames;
    }

    public void setVfrFrames(float vfrFrames) {
        this.vfrFrames = vfrFrames;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    /**
     * null is accepted and is parceled as null.
     */
    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isOddDimensions() {
        return oddDimensions;
    }

    public void setOddDimensions(boolean oddDimensions) {
        this.oddDimensions = oddDimensions;
    }

    /**
     * Returns 0 for any instance not built from a Parcel.
     */
    public int getEncodeMode() {
        return encodeMode;
    }
}
