/*
 * Applies one Typeface to a run of text both when the text is measured and when it is drawn. The
 * static helper wraps a whole string in such a span, using a font loaded from the app assets on
 * every call.
 */
package com.ZenneZo.addwatermark.watermark;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

// Style text with Custom Font
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    /** Create a span for TextView which changes the font type.
     * @param typeface font type
     */
    public TypefaceSpan(final Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(final TextPaint tp) {
        // Both update methods set the same typeface and OR in the subpixel flag, which keeps any
        // flags already on the paint. If only drawing were changed, measured widths would not
        // match the drawn text.
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(final TextPaint p) {
        p.setTypeface(this.typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    // helper function
    public static SpannableString typeface(final Context context, final CharSequence string) {
        final SpannableString s = new SpannableString(string);
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "ArialRegular.ttf");
        // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either end out of it.
        s.setSpan(new TypefaceSpan(typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

}
