package com.ZenneZo.addwatermark.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ZenneZo.addwatermark.R;

import java.io.File;

/**
 * Screen sizes, the app's fonts and fade animations, and the folders where results are saved.
 */
public class ScreenUtils {

    /** The encoder's x264 quality (CRF) for watermarked videos; 0 leaves x264's default. */
    public static int defaultQuality = 0;
    /** Background images and textures (raw resource names) a poster can be filled with. */
    public static String[] backgrounds = {"b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "b10", "b11", "b12",
            "b13", "b14", "b15"};
    public static String[] textures = {"t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10", "t11", "t12",
            "t13", "t14", "t15"};
    /** Frame shapes (drawable names) the poster can be cut to; shape_0 keeps it whole. */
    public static String[] maskShapes = {"shape_0", "shape_1", "shape_2", "shape_3"};
    /** Overlay images (drawable names) that can be laid over the poster. */
    public static String[] backgroundShapes = {"overlay_1", "overlay_2", "overlay_3"};

    private static final String[] STICKERS = {"sticker_1", "sticker_2", "sticker_3", "sticker_4", "sticker_5",
            "sticker_6", "sticker_7", "sticker_8", "sticker_9", "sticker_10", "sticker_11", "sticker_12",
            "sticker_13", "sticker_14", "sticker_15"};
    /** Sticker images (raw resource names) of each sticker category. */
    public static String[] waterStickers = STICKERS;
    public static String[] camStickers = STICKERS;
    public static String[] videoStickers = STICKERS;
    public static String[] socialStickers = STICKERS;
    public static String[] lefStickers = STICKERS;
    public static String[] corpStickers = STICKERS;
    public static String[] proStickers = STICKERS;
    public static String[] sportStickers = STICKERS;
    public static String[] restStickers = STICKERS;
    public static String[] cirStickers = STICKERS;
    public static String[] squreStickers = STICKERS;
    public static String[] butterStickers = STICKERS;
    public static String[] carsStickers = STICKERS;
    public static String[] musicStickers = STICKERS;
    public static String[] partyStickers = STICKERS;
    public static String[] ngoStickers = STICKERS;
    public static String[] festiStickers = STICKERS;
    public static String[] tattooStickers = STICKERS;
    public static String[] flowerStickers = STICKERS;
    public static String[] starStickers = STICKERS;
    public static String[] heartStickers = STICKERS;
    public static String[] hallowStickers = STICKERS;
    public static String[] holiStickers = STICKERS;
    public static String[] toysStickers = STICKERS;
    public static String[] animalsStickers = STICKERS;
    public static String[] textStickers = STICKERS;
    public static String[] shapeStickers = STICKERS;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Dialogs take nine tenths of the screen's width. */
    public static int getDialogWidth(Context context) {
        return (int) (getScreenWidth(context) * 0.9f);
    }

    /** Dialogs are as tall as their content. */
    public static int getDialogHeight(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular_0.ttf");
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Bold_0.ttf");
    }

    public static Animation getFadeInAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    public static Animation getFadeOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.fade_out);
    }

    /** The album, under Pictures, of the watermarks the user saves as PNG. */
    public static String getSaveFolder() {
        return "Add Watermark" + File.separator + "Watermarks";
    }

    /** The public folder under which the watermarked videos are written. */
    public static File getOutputDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /** Asks the runtime to give back the memory of the bitmaps a screen has just let go of. */
    public static void freeMemory() {
        Runtime.getRuntime().gc();
    }
}
