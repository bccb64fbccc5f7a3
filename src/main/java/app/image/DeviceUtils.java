/*
 * Static Android helpers that keep no state. They convert density-independent pixels to pixels and
 * build a multi-line device report from Build fields with localized labels. They also wrap text in
 * a typeface span and recognize one photo-provider authority.
 */
package app.image;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ZenneZo.addwatermark.watermark.TypefaceSpan;

abstract public class DeviceUtils {

    /**
     * Multiplies by the display density and truncates, e.g. 1 dp at density 2.625 gives 2 px, not
     * 3.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * One label-plus-value line per Build field, joined by newlines with no trailing newline.
     * Labels come from string resources, and only the SDK and release lines insert a space after
     * their label.
     */
    public static String  deviceInfo(Context context) {
        return
                context.getResources().getString(StringResources.brandLabel) + Build.BRAND  + "\n" +
                context.getResources().getString(StringResources.deviceLabel) + Build.DEVICE + "\n" +
                context.getResources().getString(StringResources.displayLabel) + Build.DISPLAY + "\n" +
                context.getResources().getString(StringResources.hardwareLabel)  + Build.HARDWARE + "\n" +
                context.getResources().getString(StringResources.hostLabel) + Build.HOST + "\n" +
                context.getResources().getString(StringResources.idLabel) + Build.ID + "\n" +
                context.getResources().getString(StringResources.manufacturerLabel) + Build.MANUFACTURER + "\n" +
                context.getResources().getString(StringResources.modelLabel) + Build.MODEL + "\n" +
                context.getResources().getString(StringResources.productLabel) + Build.PRODUCT + "\n" +
                context.getResources().getString(StringResources.tagsLabel) + Build.TAGS + "\n" +
                context.getResources().getString(StringResources.typeLabel)  + Build.TYPE + "\n" +
                context.getResources().getString(StringResources.userLabel) + Build.USER + "\n" +
                context.getResources().getString(StringResources.cpuAbiLabel) + Build.CPU_ABI + "\n" +
                context.getResources().getString(StringResources.sdkLabel) + " " + Build.VERSION.SDK + "\n" +
                context.getResources().getString(StringResources.releaseLabel) + " " + Build.VERSION.RELEASE;
    }

    /**
     * Loads the string resource and covers its full length with a span built from the typeface. It
     * returns a subSequence of a builder holding that string, so the result still carries the
     * span.
     */
    public static CharSequence typefaceSpannedFromResource(Context context, Typeface typeface, int id) {
        SpannableString spannableString = new SpannableString(context.getResources().getString(id));

        spannableString.setSpan(new TypefaceSpan(typeface), 0, context.getResources().getString(id).length(), 0);

        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(spannableString);

        return stringBuilder.subSequence(0, stringBuilder.length());
    }

    /**
     * Same as typefaceSpannedFromResource, applied to the given text instead of a string resource.
     */
    public static CharSequence typefaceSpannedFromText(Context context, Typeface typeface, String text) {
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new TypefaceSpan(typeface), 0, text.length(), 0);

        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(spannableString);

        return stringBuilder.subSequence(0, stringBuilder.length());
    }

    /**
     * Compares the URI authority with a literal; calling equals on the literal keeps a null
     * authority from throwing and yields false.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }
}
