/*
 * Shows a grid of the backgrounds in ScreenUtils.backgrounds and reports the chosen one to the
 * host activity through GradientDialogListener.onGradientSelected. A tap is ignored if it comes
 * within a second of the last accepted tap or of the view being built. For a position past 11 with
 * premium unavailable, the index is parked in pendingIndex and PremiumActivity is started for a
 * result. onActivityResult then reports the parked background if premium is now available or the
 * returned intent says a reward was earned. Tearing the view down clears Glide's memory and disk
 * caches and calls ScreenUtils.freeMemory.
 */
package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import adapters.WatermarkAdapter;

import androidx.fragment.app.Fragment;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.main.GradientDialogListener;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.bumptech.glide.Glide;

public class BackgroundPickerFragment extends Fragment {
    /**
     * Set only when the application context is an AddWatermarkApplication. When null, the grid
     * applies locked items at once, while onActivityResult requires the reward extra.
     */
    private AddWatermarkApplication app = null;
    GradientDialogListener callback;
    SharedPreferences.Editor editor;
    private GridView gridView;
    /**
     * Elapsed-realtime millis of the last accepted tap. It is also set in onCreateView, so taps in
     * the first second after the view is built are dropped too.
     */
    private long lastClickTime = 0;
    SharedPreferences prefs;
    /**
     * Grid position waiting on the PremiumActivity result. onActivityResult indexes
     * ScreenUtils.backgrounds with it, so it must be set before request 1017 is started.
     */
    int pendingIndex;
    private Typeface typefaceBody;
    private Typeface typefaceTitle;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, and 1017 is the request code used when the grid launches
        // PremiumActivity. Any other result is ignored.
        if (resultCode == -1 && requestCode == 1017) {
            AddWatermarkApplication addWatermarkApplication = this.app;
            // Without a confirmed premium app, the background is applied only when the returned
            // intent carries isGetRewarded set to true. Otherwise the tap is dropped with no
            // report.
            if (addWatermarkApplication == null || !addWatermarkApplication.isPremiumAvailable()) {
                if (intent != null && intent.getBooleanExtra("isGetRewarded", false)) {
                    this.callback.onGradientSelected(ScreenUtils.backgrounds[this.pendingIndex], "Background", "", null, null, "", 0, "", false);
                    return;
                }
                return;
            }
            // Premium is available now, so the parked background is reported. This is the only
            // call that passes true as the last argument.
            this.callback.onGradientSelected(ScreenUtils.backgrounds[this.pendingIndex], "Background", "", null, null, "", 0, "", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_background_picker, viewGroup, false);
        this.prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        if (getActivity().getApplicationContext() instanceof AddWatermarkApplication) {
            this.app = (AddWatermarkApplication) getActivity().getApplicationContext();
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        this.typefaceBody = ScreenUtils.getTypeface(getActivity());
        this.typefaceTitle = ScreenUtils.getTitleTypeface(getActivity());
        // The host activity must implement GradientDialogListener, or this cast throws
        // ClassCastException.
        this.callback = (GradientDialogListener) getActivity();
        this.gridView = (GridView) inflate.findViewById(R.id.grid_item_color);
        // Adapter positions map one to one onto ScreenUtils.backgrounds, which is why the click
        // handler can index that array with position.
        this.gridView.setAdapter(new WatermarkAdapter(getActivity(), ScreenUtils.backgrounds));
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignore taps that come less than a second after the previous one.
                if (SystemClock.elapsedRealtime() - BackgroundPickerFragment.this.lastClickTime >= 1000) {
                    // Only accepted taps move the timestamp, so each gap is measured from the last
                    // accepted tap. Example: taps at 0, 600 and 1100 ms drop the 600 ms tap and
                    // accept the 1100 ms one, since 1100 - 0 >= 1000.
                    BackgroundPickerFragment.this.lastClickTime = SystemClock.elapsedRealtime();
                    // Items past the first twelve need premium or a rewarded video.
                    if (position > 11) {
                        // With a null app the premium check is skipped and the item is applied at
                        // once, the same as for a premium user.
                        if (BackgroundPickerFragment.this.app == null || BackgroundPickerFragment.this.app.isPremiumAvailable()) {
                            BackgroundPickerFragment.this.callback.onGradientSelected(ScreenUtils.backgrounds[position], "Background", "", null, null, "", 0, "", false);
                            return;
                        }
                        // Position 12 or above without premium: keep the index and ask
                        // PremiumActivity to open its reward-video dialog for backgrounds.
                        BackgroundPickerFragment.this.pendingIndex = position;
                        Intent intent = new Intent(BackgroundPickerFragment.this.getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.BACKGROUND);
                        // The call is made on the fragment, so the result comes back to this
                        // fragment's onActivityResult.
                        BackgroundPickerFragment.this.startActivityForResult(intent, 1017);
                        return;
                    }
                    BackgroundPickerFragment.this.callback.onGradientSelected(ScreenUtils.backgrounds[position], "Background", "", null, null, "", 0, "", false);
                }
            }
        });
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.gridView = null;
        ScreenUtils.freeMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // A null activity here throws NullPointerException, which the Exception catch below
            // logs.
            final Context appContext = getActivity().getApplicationContext();
            // Glide's clearDiskCache must not run on the main thread, so it runs on a new thread.
            // That thread holds the application context, which outlives this fragment.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(appContext).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                }
            }).start();
            // clearMemory, by contrast, must run on the main thread, where onDestroyView is
            // called.
            Glide.get(getActivity()).clearMemory();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        } catch (Exception e2) {
            e2.printStackTrace();
            ErrorLogger.log(e2, "Exception");
        }
        // Runs whether or not clearing the caches failed.
        ScreenUtils.freeMemory();
    }
}
