package com.ZenneZo.addwatermark.main;

import android.graphics.drawable.GradientDrawable;

/**
 * The background picker's host: told the background chosen on a page (name and type "Background",
 * "Texture", "Color" or "Gradient", with the colour or gradient that goes with it), or that the
 * page was closed.
 */
public interface GradientDialogListener {
    void onGradientSelected(String name, String type, String hex, GradientDrawable.Orientation orientation,
                            int[] colors, String gradientType, int radius, String ratio, boolean updateSticker);

    void onClose();
}
