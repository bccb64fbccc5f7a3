package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The watermark geometry of libimageprocess, against values worked out by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JniUtilsGeometryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fitsAndFillsKeepingTheShape() {
        // 400x300 in 200x200: scale 0.5; 300x400 the other way round.
        assertArrayEquals(new int[]{200, 150}, JniUtils.getResizeDimensJni(context, 400, 300, 200, 200));
        assertArrayEquals(new int[]{150, 200}, JniUtils.getResizeDimensJni(context, 300, 400, 200, 200));
        // A square picture in a 200x100 box fits at 100x100.
        assertArrayEquals(new float[]{100, 100}, JniUtils.getResizeDimensFloatJni(context, 500, 500, 200, 100), 1e-3f);
        // The smallest 16:9 box around 320x90 is 320x180.
        assertArrayEquals(new float[]{320, 180}, JniUtils.getResizeDimensReverseJni(context, 16, 9, 320, 90), 1e-3f);
    }

    @Test
    public void cropFractionsBecomePixels() {
        assertArrayEquals(new float[]{100, 100, 500, 300},
                JniUtils.getOptimizedRectJni(context, 0.1f, 0.2f, 0.5f, 0.6f, 1000, 500), 1e-3f);
    }

    @Test
    public void rotationBarKeeps180ForUpright() {
        assertEquals(-45, JniUtils.getRealRotationJni(context, 135));
        assertEquals(0, JniUtils.getRealRotationJni(context, 180));
        assertEquals(90, JniUtils.getRealRotationJni(context, 270));
    }

    @Test
    public void gridCellOfAPointInThirds() {
        assertEquals(0, JniUtils.getCurrentGridJni(context, 50, 50, 300, 300));
        assertEquals(4, JniUtils.getCurrentGridJni(context, 150, 150, 300, 300));
        assertEquals(2, JniUtils.getCurrentGridJni(context, 299, 10, 300, 300));
        assertEquals(6, JniUtils.getCurrentGridJni(context, 10, 299, 300, 300));
        assertEquals(8, JniUtils.getCurrentGridJni(context, 400, 400, 300, 300));
    }

    @Test
    public void pointMovesBetweenFrameAndTrimmedTarget() {
        int[] trim = {100, 50, 300, 150};
        int[] target = {400, 200};
        assertArrayEquals(new int[]{100, 100}, JniUtils.getNewXYJni(context, 0, trim, new int[]{150, 100}, target));
        assertArrayEquals(new int[]{150, 100}, JniUtils.getNewXYJni(context, 1, trim, new int[]{100, 100}, target));
        assertNull(JniUtils.getNewXYJni(context, 0, trim, new int[]{50, 60}, target));
    }

    @Test
    public void watermarkRenderSizeForEachStyle() {
        // Free: 200x100 on a 1000x500 frame is 800x400 on 4000x2000; 80% x 50% of the render is seen.
        assertEquals(1000, JniUtils.getOptimizedWmDimensionFreeStyle(context, 1000, 500, 4000, 2000, 200, 100, 80, 50, 1080), 1e-2);
        assertEquals(1080, JniUtils.getOptimizedWmDimensionFreeStyle(context, 1000, 500, 4000, 2000, 200, 100, 0, 0, 1080), 1e-2);
        // Tile: 20% of the shorter side 3000 is 600, scatter 5 draws half of it: 300, the crop's longer side 80%.
        assertEquals(375, JniUtils.getOptimizedWmDimensionTileStyle(context, 1000, 1000, 3000, 4000, 20, 5, 80, 40, 1080), 1e-2);
        // Cross: 40% of 3000 is 1200, the crop's longer side 60%.
        assertEquals(2000, JniUtils.getOptimizedWmDimensionCrossStyle(context, 1000, 1000, 3000, 4000, 40, 60, 30, 1080), 1e-2);
    }
}
