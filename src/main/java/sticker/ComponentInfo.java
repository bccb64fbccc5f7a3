/*
 * A Parcelable record of one image element's geometry, rotations, look and labels, kept in plain
 * fields with a getter and a setter each. It can be built empty, copied field by field from
 * another record, or rebuilt from a Parcel. writeToParcel and the Parcel constructor walk the same
 * 25 fields in the same order and with the same types, so a change to one must be mirrored in the
 * other, or every later field reads shifted data. StickerView holds one of these as its live state
 * and writes into it.
 */
package sticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of COMPONENT_INFO: an image element (TYPE "STICKER") of a template, placed in the
 * template's reference pixels. RES_ID names a bundled shape or sticker, STKR_PATH a file.
 * The editor's watermark is one too (TYPE "WATERMARK"); it travels in EditSettings' parcel, and
 * state is its lock ("LOCKED"/"UNLOCKED").
 */
public class ComponentInfo implements Parcelable {
    private int compId;
    private int templateId;
    /**
     * Position keeps fractions, while width and height are whole pixels.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    private float yRotation;
    /**
     * StickerView reads the file at stkrPath only when it draws with a path and the file exists;
     * otherwise it treats a resId of "0" or an empty one as naming no resource.
     */
    private String resId;
    private String type;
    private int order;
    /**
     * StickerView uses stcColor only in the "white" colour type, where a non-zero value tints the
     * whole image; 0 leaves the look to stcHue.
     */
    private int stcColor;
    /**
     * A percentage where 100 is opaque; StickerView reads a stored 0 as 100.
     */
    private int stcOpacity;
    /**
     * StickerView turns xRotateProgress into a tilt of 45 minus the progress, so 45 means no tilt;
     * the y and z progress values are only kept there, not turned into angles.
     */
    private int xRotateProgress;
    private int yRotateProgress;
    private int zRotateProgress;
    /**
     * Ten is the element's own size: StickerView scales by stcScale / 10, so 15 draws it at 1.5
     * times.
     */
    private int stcScale;
    private String stkrPath;
    private String colorType;
    /**
     * For a watermark StickerView draws 0 as a white silhouette, 360 as a black one and 1 to 5
     * unchanged; for a poster sticker any value above 1 turns the hue by that many degrees.
     */
    private int stcHue;
    private int fieldOne;
    private String fieldTwo;
    private String fieldThree;
    private String fieldFour;
    private String state;

    public ComponentInfo() {
    }

    /**
     * Strings are immutable, so sharing them links nothing: later setters on either record leave
     * the other one unchanged.
     */
    public ComponentInfo(ComponentInfo o) {
        compId = o.compId; templateId = o.templateId; posX = o.posX; posY = o.posY;
        width = o.width; height = o.height; rotation = o.rotation; yRotation = o.yRotation;
        resId = o.resId; type = o.type; order = o.order; stcColor = o.stcColor;
        stcOpacity = o.stcOpacity; xRotateProgress = o.xRotateProgress;
        yRotateProgress = o.yRotateProgress; zRotateProgress = o.zRotateProgress;
        stcScale = o.stcScale; stkrPath = o.stkrPath; colorType = o.colorType; stcHue = o.stcHue;
        fieldOne = o.fieldOne; fieldTwo = o.fieldTwo; fieldThree = o.fieldThree;
        fieldFour = o.fieldFour; state = o.state;
    }

    /**
     * Must read in exactly writeToParcel's order and types; String fields come back null when null
     * was written.
     */
    protected ComponentInfo(Parcel in) {
        compId = in.readInt(); templateId = in.readInt(); posX = in.readFloat(); posY = in.readFloat();
        width = in.readInt(); height = in.readInt(); rotation = in.readFloat(); yRotation = in.readFloat();
        resId = in.readString(); type = in.readString(); order = in.readInt(); stcColor = in.readInt();
        stcOpacity = in.readInt(); xRotateProgress = in.readInt(); yRotateProgress = in.readInt();
        zRotateProgress = in.readInt(); stcScale = in.readInt(); stkrPath = in.readString();
        colorType = in.readString(); stcHue = in.readInt(); fieldOne = in.readInt();
        fieldTwo = in.readString(); fieldThree = in.readString(); fieldFour = in.readString();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(compId); dest.writeInt(templateId); dest.writeFloat(posX); dest.writeFloat(posY);
        dest.writeInt(width); dest.writeInt(height); dest.writeFloat(rotation); dest.writeFloat(yRotation);
        dest.writeString(resId); dest.writeString(type); dest.writeInt(order); dest.writeInt(stcColor);
        dest.writeInt(stcOpacity); dest.writeInt(xRotateProgress); dest.writeInt(yRotateProgress);
        dest.writeInt(zRotateProgress); dest.writeInt(stcScale); dest.writeString(stkrPath);
        dest.writeString(colorType); dest.writeInt(stcHue); dest.writeInt(fieldOne);
        dest.writeString(fieldTwo); dest.writeString(fieldThree); dest.writeString(fieldFour);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by the Parcelable contract: Android's Parcel and Bundle code finds it by this exact
     * name to rebuild records and arrays of them.
     */
    public static final Creator<ComponentInfo> CREATOR = new Creator<ComponentInfo>() {
        @Override
        public ComponentInfo createFromParcel(Parcel in) {
            return new ComponentInfo(in);
        }

        @Override
        public ComponentInfo[] newArray(int size) {
            return new ComponentInfo[size];
        }
    };

    public String getState() {
        return state;
    }

    /**
     * Any string is stored; StickerView neither reads nor writes state, so it passes through
     * unchanged.
     */
    public void setState(String state) {
        this.state = state;
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getYRotation() {
        return yRotation;
    }

    public void setYRotation(float yRotation) {
        this.yRotation = yRotation;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    /**
     * StickerView neither reads nor writes order; it passes through copies and parcels exactly as
     * it was set.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getStcColor() {
        return stcColor;
    }

    public void setStcColor(int stcColor) {
        this.stcColor = stcColor;
    }

    public int getStcOpacity() {
        return stcOpacity;
    }

    public void setStcOpacity(int stcOpacity) {
        this.stcOpacity = stcOpacity;
    }

    public int getXRotateProgress() {
        return xRotateProgress;
    }

    public void setXRotateProgress(int xRotateProgress) {
        this.xRotateProgress = xRotateProgress;
    }

    public int getYRotateProgress() {
        return yRotateProgress;
    }

    public void setYRotateProgress(int yRotateProgress) {
        this.yRotateProgress = yRotateProgress;
    }

    public int getZRotateProgress() {
        return zRotateProgress;
    }

    public void setZRotateProgress(int zRotateProgress) {
        this.zRotateProgress = zRotateProgress;
    }

    public int getStcScale() {
        return stcScale;
    }

    public void setStcScale(int stcScale) {
        this.stcScale = stcScale;
    }

    public String getStkrPath() {
        return stkrPath;
    }

    public void setStkrPath(String stkrPath) {
        this.stkrPath = stkrPath;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public int getStcHue() {
        return stcHue;
    }

    public void setStcHue(int stcHue) {
        this.stcHue = stcHue;
    }

    /**
     * StickerView likewise leaves the field* values untouched; they are only carried through the
     * copy and the parcel.
     */
    public int getFieldOne() {
        return fieldOne;
    }

    public void setFieldOne(int fieldOne) {
        this.fieldOne = fieldOne;
    }

    public String getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public String getFieldThree() {
        return fieldThree;
    }

    public void setFieldThree(String fieldThree) {
        this.fieldThree = fieldThree;
    }

    public String getFieldFour() {
        return fieldFour;
    }

    public void setFieldFour(String fieldFour) {
        this.fieldFour = fieldFour;
    }
}
