/*
 * Carries one row between the database helper and PosterRenderer as plain getters and setters,
 * with no checks of its own. PosterRenderer reads the size, ratio and background fields to build
 * the canvas and background before any text or component is drawn.
 */
package storage;

/**
 * One row of TEMPLATES: a watermark template's background, overlay and the screen size its
 * components and texts were laid out for. TYPE is USER, DEFAULT, PDF or SAVEPICTURE.
 */
public class Template {
    private int templateId;
    private String thumbUri;
    private String frameName;
    /**
     * Parsed as "w:h" and fitted into the reference size, so "4:5" in 1080 x 1500 gives 1080 x
     * 1350; text that does not parse leaves the reference size as the canvas.
     */
    private String ratio;
    /**
     * Picks how tempColor, tempPath and frameName are read for the background.
     */
    private String profileType;
    private String seekValue;
    /**
     * PosterRenderer renders nothing when this is null.
     */
    private String type;
    private String tempPath;
    /**
     * Hex without '#' for "Color"; JSON with Orient, Color1, Color2, Type and Prog_radius for
     * "Gradient".
     */
    private String tempColor;
    private String overlayName;
    /**
     * Used as paint alpha, 0 to 255; overlayBlur is the background's alpha, and 0 leaves it
     * transparent.
     */
    private int overlayOpacity;
    private int overlayBlur;
    /**
     * Names a drawable drawn with DST_IN, so the background remains only where it is opaque.
     */
    private String shapeName;
    /**
     * When either reference side is 0 or less, the output size is used as the canvas.
     */
    private int referenceWidth;
    private int referenceHeight;

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getSeekValue() {
        return seekValue;
    }

    public void setSeekValue(String seekValue) {
        this.seekValue = seekValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempColor() {
        return tempColor;
    }

    public void setTempColor(String tempColor) {
        this.tempColor = tempColor;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public void setOverlayName(String overlayName) {
        this.overlayName = overlayName;
    }

    public int getOverlayOpacity() {
        return overlayOpacity;
    }

    public void setOverlayOpacity(int overlayOpacity) {
        this.overlayOpacity = overlayOpacity;
    }

    public int getOverlayBlur() {
        return overlayBlur;
    }

    public void setOverlayBlur(int overlayBlur) {
        this.overlayBlur = overlayBlur;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public int getReferenceWidth() {
        return referenceWidth;
    }

    public void setReferenceWidth(int referenceWidth) {
        this.referenceWidth = referenceWidth;
    }

    public int getReferenceHeight() {
        return referenceHeight;
    }

    public void setReferenceHeight(int referenceHeight) {
        this.referenceHeight = referenceHeight;
    }
}
