/*
 * Checks that DailyLimitUtil allows 20 exports a day: photo and video exports each use one, the
 * remaining count stops at zero, and moving the stored date back in the database row restores the
 * full 20.
 */
package com.ZenneZo.addwatermark.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storage.DailyLimit;
import storage.TemplateDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DailyLimitUtilTest {
    // The screen opens the database first, as the picker does: its window sizes the shipped templates.
    private final Context context = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachWatermarkedPhotoCountsAgainstTodaysLimitDownToNone() {
        DailyLimitUtil limit = new DailyLimitUtil(context);
        // A fresh database starts with the full limit of 20.
        assertEquals(20, limit.getRemainingCount());

        limit.incrementUsage(ExportType.PHOTO);
        limit.incrementUsage(ExportType.PHOTO);
        limit.incrementUsage(ExportType.VIDEO);
        assertEquals(18, limit.getRemainingCount());

        // Twenty more exports on top of the three already made would give -3; the remaining count
        // stops at 0 instead.
        for (int i = 0; i < 20; i++) limit.incrementUsage(ExportType.PHOTO);
        assertEquals(0, limit.getRemainingCount());
    }

    @Test
    public void aNewDayStartsTheCountAgain() {
        DailyLimitUtil limit = new DailyLimitUtil(context);
        for (int i = 0; i < 3; i++) limit.incrementUsage(ExportType.PHOTO);
        assertEquals(17, limit.getRemainingCount());

        // The row DailyLimitUtil reads is changed through a second helper; with an older lastDate
        // the next read counts as a new day and reports 20 again.
        TemplateDatabaseHelper db = TemplateDatabaseHelper.create(context);
        DailyLimit row = db.getDailyLimit();
        row.setLastDate("2020-01-01");
        db.updateDailyLimit(row);
        // This closes only the second helper; limit reads the row again afterwards and sees the
        // earlier date.
        db.close();

        assertEquals(20, limit.getRemainingCount());
    }
}
