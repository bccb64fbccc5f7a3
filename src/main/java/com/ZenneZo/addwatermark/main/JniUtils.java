/*
 * Bridges Java callers to routines in the native "imageprocess" library. Each public static
 * wrapper passes its arguments straight to a matching private native method and returns that
 * result, so all of the computing happens in native code. The static initializer loads the library
 * when the class is first initialized, which is before any native call can run. The two instance
 * helpers work in plain Java: they read raw resources into byte arrays and test whether a point
 * lies in a rectangle.
 */
package com.ZenneZo.addwatermark.main;

import android.content.Context;
import android.graphics.Rect;

import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.video_service.VideoProperty;
import com.msl.libffmpeg.ExecuteBinaryResponseHandler;
import com.msl.libffmpeg.FFmpeg;

import java.io.InputStream;

public class JniUtils {

    /**
     * The byte array comes entirely from native code; this overload looks the resource up by
     * integer id, and the next one looks it up by name.
     */
    public static byte[] decryptResourceJni(Context context, int resources) {
        return decryptResByIdJNI(context, resources);
    }

    public static byte[] decryptResourceJni(Context context, String name) {
        return decryptResByNameJNI(context, name);
    }

    /**
     * The int arguments widen to float to match the native signature, while the result is still an
     * int array; no check on zero or negative sizes happens on the Java side.
     */
    public static int[] getResizeDimensJni(Context context, int orignalWidth, int originalHeight, int destWidth, int destHeight) {
        return getResizeDimensJNI(context, orignalWidth, originalHeight, destWidth, destHeight);
    }

    public static float[] getResizeDimensFloatJni(Context context, float orignalWidth, float originalHeight, float destWidth, float destHeight) {
        return getResizeDimensFloatJNI(context, orignalWidth, originalHeight, destWidth, destHeight);
    }

    /**
     * Same arguments as the forward variant but bound to a separate native routine, so the two
     * cannot be swapped for each other.
     */
    public static float[] getResizeDimensReverseJni(Context context, float orignalWidth, float originalHeight, float destWidth, float destHeight) {
        return getResizeDimensReverseJNI(context, orignalWidth, originalHeight, destWidth, destHeight);
    }

    public static float[] getOptimizedRectJni(Context context, float left, float top, float right, float bottom, float rotation, float ratio) {
        return getOptimizedRectJNI(context, left, top, right, bottom, rotation, ratio);
    }

    public static int getRealRotationJni(Context context, int rotation) {
        return getRealRotationJNI(context, rotation);
    }

    /**
     * The three arrays are passed by reference, and their expected lengths are set only by the
     * native code.
     */
    public static int[] getNewXYJni(Context context, int command, int[] trim, int[] overlay, int[] target) {
        return getNewXYJNI(context, command, trim, overlay, target);
    }

    public static int getCurrentGridJni(Context context, int value1, int value2, int value3, int value4) {
        return getCurrentGridJNI(context, value1, value2, value3, value4);
    }

    /**
     * Arguments go to the native method by position, so reordering parameters here without
     * matching the native declaration would silently swap values of the same type, such as the
     * four dimension strings.
     */
    public static String[] getCyberLogJni(Context context, String outputPath, float originalVideoWidth, float originalVideoHeight,
                                          float originalWatermarkWidth, float originalWatermarkHeight, int videoRotation,
                                          int togOrientationSelector, int sdkProgressCount, float videoDuration,
                                          int originalWatermarkX, int originalWatermarkY,
                                          int fontStyleSelect, float fontSize, int fontColor, float opcity,
                                          String modifiedVideoWidth, String modifiedVideoHeight, String modifiedWatermarkWidth,
                                          String modifiedWatermarkHeight, boolean reverseCrop,
                                          boolean hasAudioTrack) {

        return getCyberLogJNI(context, outputPath, originalVideoWidth, originalVideoHeight, originalWatermarkWidth, originalWatermarkHeight, videoRotation,
                togOrientationSelector, sdkProgressCount, videoDuration, originalWatermarkX, originalWatermarkY,
                fontStyleSelect, fontSize, fontColor, opcity, modifiedVideoWidth, modifiedVideoHeight, modifiedWatermarkWidth,
                modifiedWatermarkHeight, reverseCrop, hasAudioTrack);
    }

    public static void printCyberLogJni(Context context, VideoProperty inputVideoDetails, FFmpeg ffmpeg, ExecuteBinaryResponseHandler ffmpegHandler, String command) {
        printCyberLogJNI(context, inputVideoDetails, ffmpeg, ffmpegHandler, command);
    }

    /**
     * Returns whatever FFmpeg instance the native side hands back, which callers should use in
     * place of the one passed in.
     */
    public static FFmpeg printLogJni(Context context, FFmpeg ffmpeg, String ffmepgLogs) {
        return printLogJNI(context, ffmpeg, ffmepgLogs);
    }

    public static String stringFromJni()
    {
        return stringFromJNI();
    }

    public static float getOptimizedWmDimensionCrossStyle(Context context, float scale, float height, float width, float rotation, float progressCount, float croppedVideoHeight, float croppedVideoWidth, float originalVideoHeight) {
        return getOptimizedWmDimensionCrossStyleJNI(context, scale, height, width, rotation, progressCount, croppedVideoHeight, croppedVideoWidth, originalVideoHeight);
    }
    /**
     * Ten floats are forwarded positionally; the native declaration names its parameters
     * differently, so only position decides which value the native code receives.
     */
    public static float getOptimizedWmDimensionFreeStyle(Context context, float scale, float height, float width, float rotation, float progressCount, float croppedVideoHeight, float croppedVideoWidth, float originalVideoHeight ,float originalVideoWidth) {
        return getOptimizedWmDimensionFreeStyleJNI(context, scale, height, width, rotation, progressCount, croppedVideoHeight, croppedVideoWidth, originalVideoHeight,originalVideoWidth);
    }
    public static float getOptimizedWmDimensionTileStyle(Context context, float scale, float height, float width, float rotation, float progressCount, float croppedVideoHeight, float croppedVideoWidth, float originalVideoHeight ,float originalVideoWidth) {
        return getOptimizedWmDimensionTileStyleJNI(context, scale, height, width, rotation, progressCount, croppedVideoHeight, croppedVideoWidth, originalVideoHeight,originalVideoWidth);
    }
    /**
     * JNI binds each native method by name and signature, so renaming one or changing a type
     * breaks the link and shows up as UnsatisfiedLinkError on the first call.
     */
    private static native byte[] decryptResByNameJNI(Context context, String name);

    private static native byte[] decryptResByIdJNI(Context context, int resources);

    private static native int[] getResizeDimensJNI(Context context, float orignalWidth, float originalHeight, float destWidth, float destHeight);

    private static native float[] getResizeDimensFloatJNI(Context context, float orignalWidth, float originalHeight, float destWidth, float destHeight);

    private static native float[] getResizeDimensReverseJNI(Context context, float orignalWidth, float originalHeight, float destWidth, float destHeight);

    private static native float[] getOptimizedRectJNI(Context context, float left, float top, float right, float bottom, float rotation, float ratio);

    private static native int getRealRotationJNI(Context context, int rotation);

    private static native int[] getNewXYJNI(Context context, int command, int[] trim, int[] overlay, int[] target);

    private static native int getCurrentGridJNI(Context context, int value1, int value2, int value3, int value4);

    private static native String[] getCyberLogJNI(Context context, String outputPath, float originalVideoWidth, float originalVideoHeight,
                                                  float originalWatermarkWidth, float originalWatermarkHeight, int videoRotation,
                                                  int togOrientationSelector, int sdkProgressCount, float videoDuration,
                                                  int originalWatermarkX, int originalWatermarkY,
                                                  int fontStyleSelect, float fontSize, int fontColor, float opcity,
                                                  String modifiedVideoWidth, String modifiedVideoHeight, String modifiedWatermarkWidth,
                                                  String modifiedWatermarkHeight, boolean reverseCrop,
                                                  boolean hasAudioTrack);

    private static native void printCyberLogJNI(Context context, VideoProperty inputVideoDetails, FFmpeg ffmpeg, ExecuteBinaryResponseHandler ffmpegHandler, String command);

    private static native FFmpeg printLogJNI(Context context, FFmpeg ffmpeg, String ffmpegLogs);

    private static native String stringFromJNI();

    private static native float getOptimizedWmDimensionCrossStyleJNI(Context context, float scale,
                                                             float height, float width, float rotation, float progressCount,
                                                             float cropVideoHeight, float corpVideoWidth, float originalVideoHeight);

    private static native float getOptimizedWmDimensionFreeStyleJNI(Context context, float scale, float height,
                                                                    float width, float rotation, float opacity, float progressCount, float ConversionWidth, float ConversionHeight, float originalWidth);
    private static native float getOptimizedWmDimensionTileStyleJNI(Context context, float scale, float height, float width, float rotation, float progressCount, float croppedVideoHeight, float croppedVideoWidth, float originalVideoHeight ,float originalVideoWidth);


    /**
     * Reads a raw resource into one array sized from available(); an invalid id throws, which is
     * logged, and the empty array is returned.
     */
    public byte[] getBytes(Context context, int resId){
        byte[] ba = new byte[0];
        try {
            // Try-with-resources closes the stream even when read throws.
            try (InputStream inputStream = context.getResources().openRawResource(resId)) {
                ba = new byte[inputStream.available()];
                // A single read call fills the buffer; its return count is not checked.
                inputStream.read(ba);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return ba;
    }

    public byte[] getBytes(Context context, String fontName) {
        byte[] ba = new byte[0];
        try {
            // getIdentifier returns 0 when no raw resource with that name exists in this package,
            // for example a font name that was never bundled.
            int resId = context.getResources().getIdentifier(fontName, "raw", context.getPackageName());
            // Skipping id 0 avoids a NotFoundException, so a missing name yields an empty array.
            if (resId != 0) {
                try (InputStream inputStream = context.getResources().openRawResource(resId)) {
                    ba = new byte[inputStream.available()];
                    inputStream.read(ba);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return ba;
    }

    /**
     * Returns 1 or 0 instead of a boolean. Rect.contains treats left and top as inclusive and
     * right and bottom as exclusive, and rejects empty rects: for (0,0,10,10), point (0,0) gives 1
     * but (10,5) gives 0.
     */
    public int isRectContainsPoint(int left, int top, int right, int bottom, int xPoint, int yPoint) {
        Rect rect = new Rect(left, top, right, bottom);
        if (rect.contains(xPoint, yPoint)) {
            return 1;
        } else {
            return 0;
        }
    }

    static {
        // Loads libimageprocess from the app's native libraries; if it is missing, class
        // initialization fails and none of the wrappers can be called.
        System.loadLibrary("imageprocess");
    }
}
