package app.watermark.editor;

/**
 * One entry of the animation-styles list: its place in the list, title, icon, kind and whether it
 * is the selected one.
 */
public class StyleItem {
    private final int position;
    private final String title;
    private final int iconResId;
    private final int type;
    private boolean selected;

    public StyleItem(int position, String title, int iconResId, int type, boolean selected) {
        this.position = position;
        this.title = title;
        this.iconResId = iconResId;
        this.type = type;
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
