/*
 * Checks PremiumActivity when no billing store answers, and how the background picker opens it.
 * The first test reads the screen's content, taps the yearly plan, and expects a log of missing
 * product details with the app still unpaid; closing then returns RESULT_OK with isGetRewarded
 * false. The second test taps the thirteenth background, follows the Intent to the premium screen,
 * and expects Back to show the reward dialog instead of finishing. The texts helper joins all
 * TextView strings so the dialog's content can be searched.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    @Test
    public void purchaseWithoutStoreStaysUnpaidAndTheScreenClosesWithItsResult() {
        // The cast is needed to call isPremiumAvailable at the end.
        AddWatermarkApplication app = (AddWatermarkApplication) RuntimeEnvironment.getApplication();
        // As the pickers start it.
        Intent intent = new Intent(app, PremiumActivity.class).putExtra("showRewardVideoDialog", false);
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.premium_title),
                ((TextView) activity.findViewById(R.id.premium_header_text)).getText().toString());
        // The first child of the features container must hold exactly seven rows.
        assertEquals(7, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.premium_features)).getChildAt(0)).getChildCount());
        // No store answers: the plans show without prices.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_yearly).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_monthly).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.premium_yearly_price)).getText().toString());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.premium_yearly_buy).performClick();
        ShadowLooper.idleMainLooper();
        String yearly = activity.getString(R.string.SIMPLY_SUBS_1_YEAR);
        // ShadowLog records every log call, and the message has to match exactly, with the yearly
        // product id taken from resources.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("ProductDetails not found for: " + yearly)));
        assertFalse(app.isPremiumAvailable());

        activity.findViewById(R.id.premium_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true means a missing extra would also fail the check.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    @Test
    public void theThirteenthBackgroundOpensThePremiumScreenWithTheRewardOffer() {
        // The poster's background picker on its images page: past the twelfth, an unpaid user is
        // sent to the premium screen.
        SelectImageTwoActivity picker = Robolectric.buildActivity(SelectImageTwoActivity.class,
                new Intent().putExtra("tabposition", 0)).setup().get();
        // The system clock moves a second forward before the tap, so it does not fall within a
        // second of setup.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        GridView backgrounds = picker.findViewById(R.id.grid_item_color);
        // getView(12) builds the cell for position 12, which is the thirteenth background, and 12
        // is passed as both the position and the id.
        backgrounds.performItemClick(backgrounds.getAdapter().getView(12, null, backgrounds), 12, 12);
        Intent premium = shadowOf(picker).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());

        // Back on the premium screen offers the background for a rewarded video.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, premium).setup().get();
        activity.onBackPressed();
        // Back must keep the screen open while the reward dialog is shown.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.reward_content_bg)));
    }

    /**
     * A TextView returns its own text, and a ViewGroup returns its children's texts depth-first,
     * each followed by a newline. Any other view adds nothing, so callers search the result with
     * contains.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return all.toString();
    }
}
