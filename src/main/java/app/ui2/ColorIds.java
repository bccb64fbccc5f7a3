/*
 * Aliases the generated main_dark_color resource as the background color constant.
 */
package app.ui2;

import com.ZenneZo.addwatermark.R;

/**
 * Identifiants de couleurs
 */
public abstract class ColorIds
{
    public static final int colorBackground = R.color.main_dark_color;
}
