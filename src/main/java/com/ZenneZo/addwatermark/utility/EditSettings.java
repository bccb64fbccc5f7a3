/*
 * Holds one set of watermark edit parameters as a mutable bean that Android can pass between
 * components as a Parcelable. Values come in through the declared defaults of the no-arg
 * constructor, the all-fields constructor, the copy constructor or single setters, and are read
 * back through getters. writeToParcel and the Parcel constructor must write and read the fields in
 * exactly the same order and with matching types, because a Parcel carries no field names. A new
 * field therefore has to be inserted at the same position in both.
 */
package com.ZenneZo.addwatermark.utility;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import sticker.ComponentInfo;

import java.util.ArrayList;

public class EditSettings implements Parcelable {
    private int kind = 0;
    private int index = 0;
    private int colorIndex = 0;
    private int count = 1;
    private Uri imageUri = null;
    private Uri overlayUri = null;
    private ComponentInfo overlayStyle;
    private String layoutMode = "FREESTYLE";
    private String transition = "CROSS";
    private float textSize = 50f;
    private float angle = 135f;
    private float spacing = 5f;
    private float duration = 50f;
    private float rotation = 180f;
    private ArrayList items = null;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private RectF bounds = null;
    private float alpha=0;
    private int style = -1;
    private float delay = 0f;
    private float fadeOut = 0f;
    /**
     * Leaves every field at its declared default: for example count is 1, layoutMode is FREESTYLE
     * and textSize is 50, while bounds, items and both URIs are null.
     */
    public EditSettings() {};

    /**
     * Sets every field except items, which stays null. Arguments follow the field declaration
     * order, so swapping two adjacent parameters of the same type, such as offsetX and offsetY,
     * still compiles.
     */
    public EditSettings(int kind,int index,int colorIndex,int count,
                        Uri imageUri,Uri overlayUri, ComponentInfo overlayStyle,
                        String layoutMode,
                        String transition,
                        float textSize,float angle,float spacing,
                        float duration,float rotation,
                        float offsetX,float offsetY,RectF bounds,float alpha,int style,float delay,float fadeOut) {
        this.kind = kind;
        this.index = index;
        this.colorIndex = colorIndex;
        this.count = count;
        this.imageUri = imageUri;
        this.overlayUri = overlayUri;
        this.overlayStyle = overlayStyle;
        this.layoutMode = layoutMode;
        this.transition = transition;
        this.textSize = textSize;
        this.angle = angle;
        this.spacing = spacing;
        this.duration = duration;
        this.rotation = rotation;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.bounds = bounds;
        this.alpha=alpha;
        this.style = style;
        this.delay = delay;
        this.fadeOut = fadeOut;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads in the order writeToParcel writes: four ints, three Parcelables, two strings, seven
     * floats, the typed list and the RectF value, then alpha, style, delay and fadeOut. A mismatch
     * in one read shifts every read after it.
     */
    protected EditSettings(Parcel in) {
        kind = in.readInt();
        index = in.readInt();
        colorIndex = in.readInt();
        count = in.readInt();
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        overlayUri = in.readParcelable(Uri.class.getClassLoader());
        overlayStyle = in.readParcelable(ComponentInfo.class.getClassLoader());
        layoutMode = in.readString();
        transition = in.readString();
        textSize = in.readFloat();
        angle = in.readFloat();
        spacing = in.readFloat();
        duration = in.readFloat();
        rotation = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        // Rebuilds items with this class's own CREATOR. A null list written by writeTypedList
        // comes back as null.
        items = in.createTypedArrayList(CREATOR);
        // readValue pairs with writeValue, which records a type tag first, so a null bounds
        // survives the round trip as null.
        bounds = (RectF) in.readValue(RectF.class.getClassLoader());
        alpha = in.readFloat();
        style = in.readInt();
        delay = in.readFloat();
        fadeOut = in.readFloat();
    }

    /**
     * Used by the framework, and by createTypedArrayList in the Parcel constructor, to rebuild
     * instances. newArray only allocates, so every slot starts null.
     */
    public static final Parcelable.Creator<EditSettings> CREATOR = new Parcelable.Creator<EditSettings>() {
        @Override
        public EditSettings createFromParcel(Parcel in) {
            return new EditSettings(in);
        }

        @Override
        public EditSettings[] newArray(int size) {
            return new EditSettings[size];
        }
    };

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOverlayUri(Uri overlayUri) {
        this.overlayUri = overlayUri;
    }

    public void setOverlayStyle(ComponentInfo userStyle) {
        this.overlayStyle = userStyle;
    }

    public void setItems(ArrayList values) {
        this.items = values;
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }
    /**
     * Copies field by field through the getters. Primitives and strings end up independent, but
     * both Uri fields and the bounds RectF refer to the same objects as in other, so changing that
     * RectF affects both copies. overlayStyle is rebuilt through ComponentInfo's own constructor,
     * and items is not copied, so it stays null.
     */
    public EditSettings(EditSettings other) {
        kind = other.getKind();
        index = other.getIndex();
        colorIndex = other.getColorIndex();
        count = other.getCount();
        imageUri = other.getImageUri();
        overlayUri = other.getOverlayUri();
        overlayStyle = new ComponentInfo(other.getOverlayStyle());
        layoutMode = other.getLayoutMode();
        transition = other.getTransition();
        textSize = other.getTextSize();
        angle = other.getAngle();
        spacing = other.getSpacing();
        duration = other.getDuration();
        rotation = other.getRotation();
        offsetX = other.getOffsetX();
        offsetY = other.getOffsetY();
        bounds = other.getBounds();
        alpha = other.getAlpha();
        style = other.getStyle();
        delay = other.getDelay();
        fadeOut = other.getFadeOut();
    }



    public String getTransition() {
        return transition;
    }

    public float getRotation() {
        return rotation;
    }

    public float getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getStyle() {
        return style;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getKind() {
        return kind;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getAngle() {
        return angle;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public Uri getOverlayUri() {
        return overlayUri;
    }

    public ComponentInfo getOverlayStyle() {
        return overlayStyle;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getLayoutMode() {
        return layoutMode;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    /**
     * The field order here is the wire format that the Parcel constructor reads back. flags is
     * passed on unchanged to the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeInt(index);
        dest.writeInt(colorIndex);
        dest.writeInt(count);
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(overlayUri, flags);
        dest.writeParcelable(overlayStyle, flags);
        dest.writeString(layoutMode);
        dest.writeString(transition);
        dest.writeFloat(textSize);
        dest.writeFloat(angle);
        dest.writeFloat(spacing);
        dest.writeFloat(duration);
        dest.writeFloat(rotation);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        // writeTypedList writes each element through its own writeToParcel, so items must hold
        // EditSettings objects to match createTypedArrayList(CREATOR) on the read side.
        dest.writeTypedList(items);
        dest.writeValue(bounds);
        dest.writeFloat(alpha);
        dest.writeInt(style);
        dest.writeFloat(delay);
        dest.writeFloat(fadeOut);

    }

    public float getDelay() {
        return delay;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
