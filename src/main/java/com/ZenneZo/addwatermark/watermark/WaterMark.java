/*
 * Carries the settings of one watermark between screens as a Parcelable. These include position
 * and size, rotation, transparency, tile size and margins, scale, the pattern and file name, and
 * the Uris of the watermark image and the base bitmap. A WaterMark can also hold a list of further
 * WaterMark objects, which are parceled recursively through CREATOR. writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order and types. The show flag is not
 * parceled, so it comes back false after a round trip.
 */
package com.ZenneZo.addwatermark.watermark;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WaterMark implements Parcelable {
    /**
     * Used by the framework to rebuild single instances, and by createTypedArrayList to rebuild
     * the nested list.
     */
    public static final Creator<WaterMark> CREATOR = new Creator<WaterMark>() {
        @Override
        public WaterMark createFromParcel(Parcel in) {
            return new WaterMark(in);
        }

        @Override
        public WaterMark[] newArray(int size) {
            return new WaterMark[size];
        }
    };
    /**
     * x, y, w_width and w_height hold the watermark's placement and size, and bitmap_width and
     * bitmap_height hold the base image's dimensions. No ranges are checked anywhere in this
     * class.
     */
    float x, y, w_width, w_height, rotation, tilesize, bitmap_width, bitmap_height, scale, scale_percentage, margin, tileMargin;
    String pattern, filename;
    Uri watermark, bitmap;
    List<WaterMark> waterMarkList;
    boolean show;
    float tileMarginProgress;
    /**
     * mode and transparency start at 9 and 128 only for objects made with the empty constructor;
     * the full constructor and the Parcel constructor overwrite both.
     */
    int mode = 9;
    int transparency = 128;

    public WaterMark() {
    }

    /**
     * Sets every field except tileMarginProgress, waterMarkList and show, which keep 0, null and
     * false. tileMargin is the last argument here, although in the parcel it comes right after
     * margin.
     */
    public WaterMark(int mode, float scale, float scale_percentage, float margin, float x, float y, float w_width, float w_height,
                     float rotation, int transparency1, float tilesize1, float bitmap_width, float bitmap_height, String pattern,
                     Uri watermark, Uri bitmap, String filename, float tileMargin) {
        this.mode = mode;
        this.scale = scale;
        this.scale_percentage = scale_percentage;
        this.margin = margin;
        this.tileMargin = tileMargin;
        this.x = x;
        this.y = y;
        this.w_width = w_width;
        this.w_height = w_height;
        this.rotation = rotation;
        this.transparency = transparency1;
        this.tilesize = tilesize1;
        this.bitmap_width = bitmap_width;
        this.bitmap_height = bitmap_height;
        this.pattern = pattern;
        this.watermark = watermark;
        this.bitmap = bitmap;
        this.filename = filename;
    }

    /**
     * The order here is an int, ten floats, an int, three floats, a string, two Uris, the list and
     * a final string, mirroring writeToParcel. A field added on one side must be added at the same
     * position on the other, or every later value is read from the wrong place.
     */
    protected WaterMark(Parcel in) {
        mode = in.readInt();
        scale = in.readFloat();
        scale_percentage = in.readFloat();
        margin = in.readFloat();
        tileMargin = in.readFloat();
        tileMarginProgress = in.readFloat();
        x = in.readFloat();
        y = in.readFloat();
        w_width = in.readFloat();
        w_height = in.readFloat();
        rotation = in.readFloat();
        transparency = in.readInt();
        tilesize = in.readFloat();
        bitmap_width = in.readFloat();
        bitmap_height = in.readFloat();
        pattern = in.readString();
        // Uris are read with Uri's class loader; a null written by writeParcelable comes back as
        // null.
        watermark = in.readParcelable(Uri.class.getClassLoader());
        bitmap = in.readParcelable(Uri.class.getClassLoader());
        // Each nested item runs this same constructor, so nested items can carry lists of their
        // own. A null list written by writeTypedList is read back as null.
        waterMarkList = in.createTypedArrayList(WaterMark.CREATOR);
        filename = in.readString();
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

    /**
     * Width and height are stored as w_width and w_height; these accessors map to those fields.
     */
    public float getWidth() {
        return w_width;
    }

    public void setWidth(float width) {
        this.w_width = width;
    }

    public float getHeight() {
        return w_height;
    }

    public void setHeight(float height) {
        this.w_height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public float getTilesize() {
        return tilesize;
    }

    public void setTilesize(float tilesize) {
        this.tilesize = tilesize;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Uri getWatermark() {
        return watermark;
    }

    public void setWatermark(Uri watermark) {
        this.watermark = watermark;
    }

    public Uri getBitmap() {
        return bitmap;
    }

    public void setBitmap(Uri bitmap) {
        this.bitmap = bitmap;
    }

    public List<WaterMark> getWaterMarkList() {
        return waterMarkList;
    }

    public void setWaterMarkList(List<WaterMark> waterMarkList) {
        this.waterMarkList = waterMarkList;
    }

    public float getBitmap_width() {
        return bitmap_width;
    }

    public void setBitmap_width(float bitmap_width) {
        this.bitmap_width = bitmap_width;
    }

    public float getBitmap_height() {
        return bitmap_height;
    }

    public void setBitmap_height(float bitmap_height) {
        this.bitmap_height = bitmap_height;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mode);
        parcel.writeFloat(scale);
        parcel.writeFloat(scale_percentage);
        parcel.writeFloat(margin);
        parcel.writeFloat(tileMargin);
        parcel.writeFloat(tileMarginProgress);
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        parcel.writeFloat(w_width);
        parcel.writeFloat(w_height);
        parcel.writeFloat(rotation);
        parcel.writeInt(transparency);
        parcel.writeFloat(tilesize);
        parcel.writeFloat(bitmap_width);
        parcel.writeFloat(bitmap_height);
        parcel.writeString(pattern);
        parcel.writeParcelable(watermark, i);
        parcel.writeParcelable(bitmap, i);
        parcel.writeTypedList(waterMarkList);
        parcel.writeString(filename);
    }

    public float getscale() {
        return scale;
    }

    public void setscale(float scale) {
        this.scale = scale;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int value) {
        mode = value;
    }

    public float getMargin() {
        return margin;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public float getMarginTile() {
        return tileMargin;
    }

    public void setMarginTile(float margin) {
        this.tileMargin = margin;
    }

    /**
     * tileMarginProgress is stored separately from tileMargin, and both are parceled.
     */
    public float getMarginTileProgress() {
        return tileMarginProgress;
    }

    public void setMarginTileProgress(float margin) {
        this.tileMarginProgress = margin;
    }

    public float getScale_percentage() {
        return scale_percentage;
    }

    public void setScale_percentage(float scale_percentage) {
        this.scale_percentage = scale_percentage;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
