package com.ZenneZo.addwatermark.video_service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Per-item video and text settings, passed between components as a Parcelable.
 */
public class VideoProperty implements Parcelable {
    private float alpha;
    private String filePath;
    private String title;
    private String subtitle;
    private float offsetX;
    private float offsetY;
    private float scaleX;
    private float scaleY;
    private float marginX;
    private int startTime;
    private int endTime;
    private int duration;
    private float speed;

    private int rotation;
    private float volume;
    private int quality;
    private String label;

    private boolean visible;
    private int zIndex;

    private int height;
    private int textSize;
    private int color;
    private float posX;
    private int gravity;
    private int layer;
    /**
     * Never written to or read from a parcel, so an instance built by CREATOR always has tracks
     * null.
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

    public int getHeight() {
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

    public int getRotation() {
        return rotation;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVolume() {
        return volume;
    }

    public List getTracks() {
        return tracks;
    }

    /**
     * Leaves numbers at zero, strings and tracks at null, and visible false.
     */
    public VideoProperty() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A parcel stores no field names,
     * so a read that is reordered, added or dropped on one side shifts every later value. For
     * example, swapping the first two reads puts each title into subtitle and each subtitle into
     * title.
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
        this.rotation = in.readInt();
        this.height = in.readInt();
        this.textSize = in.readInt();
        this.color = in.readInt();
        this.posX = in.readFloat();
        this.gravity = in.readInt();
        this.layer = in.readInt();
        this.zIndex = in.readInt();
        this.volume=in.readFloat();
        this.label = in.readString();
        this.quality = in.readInt();
        // Visible travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.visible=in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are among the written values.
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
        dest.writeInt(this.rotation);
        dest.writeInt(this.height);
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
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling, so it must
     * keep that name.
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

    public void setHeight(int height) {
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

    public void setRotation(int rotation) {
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

}
