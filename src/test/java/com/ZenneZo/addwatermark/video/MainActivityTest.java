package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.video.SelectVideoActivity;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.main.PosterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheChoicesUnpaid() {
        AddWatermarkApplication app = (AddWatermarkApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isPremiumAvailable());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.main_create), ((Button) activity.findViewById(R.id.btn_create)).getText().toString());
        assertEquals(activity.getString(R.string.main_image), ((Button) activity.findViewById(R.id.btn_image)).getText().toString());
        assertEquals(activity.getString(R.string.main_video), ((Button) activity.findViewById(R.id.btn_video)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        // The first start shows the onboarding survey.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.survey_view).getVisibility());

        activity.findViewById(R.id.btn_create).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("fromMainActivity", false));
        activity.findViewById(R.id.btn_video).performClick();
        assertEquals(SelectVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedWithProgressShowsTheServicesBroadcasts() {
        new AppPreferencesStore(RuntimeEnvironment.getApplication()).markOnboardingSurveySubmitted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("progress", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.survey_view).getVisibility());
        activity.sendBroadcast(new Intent("watermarkImageProgress").setPackage(activity.getPackageName())
                .putExtra("progress", 3).putExtra("max", 4).putExtra("time", "00:00:02"));
        ShadowLooper.idleMainLooper();
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        assertEquals(4, bar.getMax());
        assertEquals(3, bar.getProgress());
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
    }
}
