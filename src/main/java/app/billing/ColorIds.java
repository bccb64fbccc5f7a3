package app.billing;

import com.ZenneZo.addwatermark.R;

/**
 * The colour resources of the premium screen: the text of an owned plan's button.
 */
public final class ColorIds {
    public static final int purchased = R.color.billing_purchased;
}
