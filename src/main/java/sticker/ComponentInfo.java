package sticker;

/**
 * One row of COMPONENT_INFO: an image element (TYPE "STICKER") of a template, placed in the
 * template's reference pixels. RES_ID names a bundled shape or sticker, STKR_PATH a file.
 */
public class ComponentInfo {
    private int compId;
    private int templateId;
    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    private float yRotation;
    private String resId;
    private String type;
    private int order;
    private int stcColor;
    private int stcOpacity;
    private int xRotateProgress;
    private int yRotateProgress;
    private int zRotateProgress;
    private int stcScale;
    private String stkrPath;
    private String colorType;
    private int stcHue;
    private int fieldOne;
    private String fieldTwo;
    private String fieldThree;
    private String fieldFour;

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
