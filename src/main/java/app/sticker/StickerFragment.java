/*
 * Shows a grid of stickers for the one category named by the "cataName" argument and hands each
 * tapped sticker name, with that category's color style, to the host activity through
 * StringCallback.onStickerSelected. onCreateView picks the name array and color style, builds a
 * StickerGridAdapter whose item size is a third of the screen width, and installs a click listener
 * that ignores taps less than 1000 ms apart. Positions after 11 are gated: while the application
 * reports premium unavailable, the tapped position is kept in pendingPosition and PremiumActivity
 * is started for result with request code 1018, and onActivityResult completes the selection only
 * on a qualifying result. Both destroy callbacks clear Glide's caches and drop the grid, adapter
 * and callback references.
 */
package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class StickerFragment extends Fragment {

    /**
     * Host activity cast in onCreateView; receives every accepted selection.
     */
    StringCallback callback;
    /**
     * "colored" for most categories and "white" for "sport" and "shape"; sent along with each
     * selected sticker name.
     */
    String colorStyle;
    GridView gridView;
    StickerGridAdapter adapter;
    String[] stickerNames = null;
    /**
     * Display width in pixels; a third of it is the adapter's item size, e.g. 1080 px gives 360
     * px.
     */
    float screenWidth;
    /**
     * elapsedRealtime of the last accepted tap, used to drop taps that follow within 1000 ms.
     */
    private long lastClickTime;
    private AddWatermarkApplication premiumApp;
    /**
     * Position of the locked sticker tapped before PremiumActivity opened, read back when its
     * result arrives.
     */
    private int pendingPosition = 0;
    private Typeface regularTypeface, boldTypeface;
    
    public StickerFragment() {
        lastClickTime = 0;
        premiumApp = null;
        screenWidth = 0.0f;
        stickerNames = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1018 selects anything. If premium is now available the
        // pending sticker is selected; otherwise it is selected only when the result carries
        // "isGetRewarded" set to true, and any other outcome selects nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1018:

                    boolean premiumAvailable = premiumApp != null && premiumApp.isPremiumAvailable();

                    if (premiumAvailable) {
                        // A fresh adapter makes getView recompute the badges, hiding them now that
                        // premium is available.
                        adapter = new StickerGridAdapter(getActivity(), stickerNames, screenWidth / 3);
                        gridView.setAdapter(adapter);
                        gridView.postInvalidate();
                        callback.onStickerSelected(stickerNames[pendingPosition], colorStyle, "");
                    } else if (data != null && data.getBooleanExtra("isGetRewarded", false)) {
                        callback.onStickerSelected(stickerNames[pendingPosition], colorStyle, "");
                    }
                    break;
            }
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);

        // premiumApp stays null for any other application type, and then no position is treated as
        // locked here or badged in the adapter.
        if (getActivity().getApplicationContext() instanceof AddWatermarkApplication) {
            premiumApp = (AddWatermarkApplication) getActivity().getApplicationContext();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;

        final String category = getArguments().getString("cataName");
        // Starting the debounce clock now also ignores taps in the first second after the view is
        // created.
        lastClickTime = SystemClock.elapsedRealtime();

        // Maps the category key to its sticker name array and color style; a key matching no
        // branch leaves both fields unchanged.
        if (category.equals("water")) {
            stickerNames = ScreenUtils.waterStickers;
            colorStyle = "colored";
        } else if (category.equals("cam")) {
            stickerNames = ScreenUtils.camStickers;
            colorStyle = "colored";
        } else if (category.equals("vid")) {
            stickerNames = ScreenUtils.videoStickers;
            colorStyle = "colored";
        } else if (category.equals("social")) {
            stickerNames = ScreenUtils.socialStickers;
            colorStyle = "colored";
        } else if (category.equals("lef")) {
            stickerNames = ScreenUtils.lefStickers;
            colorStyle = "colored";
        } else if (category.equals("corp")) {
            stickerNames = ScreenUtils.corpStickers;
            colorStyle = "colored";
        } else if (category.equals("pro")) {
            stickerNames = ScreenUtils.proStickers;
            colorStyle = "colored";
        }
        else if (category.equals("sport")){
            stickerNames=ScreenUtils.sportStickers;
            colorStyle = "white";
        }

        else if (category.equals("rest")){
            stickerNames=ScreenUtils.restStickers;
            colorStyle = "colored";
        }
        else if (category.equals("cir")){
            stickerNames=ScreenUtils.cirStickers;
            colorStyle = "colored";
        }
        else if (category.equals("squre")){
            stickerNames=ScreenUtils.squreStickers;
            colorStyle = "colored";
        }
        else if (category.equals("butter")){
            stickerNames=ScreenUtils.butterStickers;
            colorStyle = "colored";
        }
        else if (category.equals("cars")){
            stickerNames=ScreenUtils.carsStickers;
            colorStyle = "colored";
        }
        else if (category.equals("music")){
            stickerNames=ScreenUtils.musicStickers;
            colorStyle = "colored";
        }
        else if (category.equals("party")){
            stickerNames=ScreenUtils.partyStickers;
            colorStyle = "colored";
        }
        else if (category.equals("ngo")){
            stickerNames=ScreenUtils.ngoStickers;
            colorStyle = "colored";
        }
        else if (category.equals("festi")){
            stickerNames=ScreenUtils.festiStickers;
            colorStyle = "colored";
        }
        else if (category.equals("tattoo")){
            stickerNames=ScreenUtils.tattooStickers;
            colorStyle = "colored";
        }
        else if (category.equals("flower")){
            stickerNames=ScreenUtils.flowerStickers;
            colorStyle = "colored";
        }
        else if (category.equals("star")){
            stickerNames=ScreenUtils.starStickers;
            colorStyle = "colored";
        }
        else if (category.equals("heart")){
            stickerNames=ScreenUtils.heartStickers;
            colorStyle = "colored";
        }
        else if (category.equals("hallow")){
            stickerNames=ScreenUtils.hallowStickers;
            colorStyle = "colored";
        }
        else if (category.equals("holi")){
            stickerNames=ScreenUtils.holiStickers;
            colorStyle = "colored";
        }
        else if (category.equals("toys")){
            stickerNames=ScreenUtils.toysStickers;
            colorStyle = "colored";
        }
        else if (category.equals("animals")){
            stickerNames=ScreenUtils.animalsStickers;
            colorStyle = "colored";
        }
        else if (category.equals("text")){
            stickerNames=ScreenUtils.textStickers;
            colorStyle = "colored";
        }
        else if (category.equals("shape")){
            stickerNames=ScreenUtils.shapeStickers;
            colorStyle = "white";
        }


        boldTypeface = ScreenUtils.getTitleTypeface(getActivity());
        regularTypeface = ScreenUtils.getTypeface(getActivity());

        // Item size is a third of the screen width in pixels.
        adapter = new StickerGridAdapter(getActivity(), stickerNames, screenWidth / 3);
        // The host activity must implement StringCallback, otherwise this cast throws
        // ClassCastException.
        callback = (StringCallback) getActivity();

        gridView = view.findViewById(R.id.gridview_stickers);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, final long id) {
                // The analytics event is logged before the debounce check, so ignored taps are
                // logged as well.
                Map<String, String> map = new HashMap<>();
                map.put("sticker_type",category);
                AnalyticsLogger.INSTANCE.logEvent(StickerFragment.this.requireContext(),"sticker_type",map);
                
                // Example: last accepted tap at 5000 ms, a tap at 5600 gives 600 < 1000 and is
                // dropped; a tap at 6200 is accepted and becomes the new reference.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Positions 0 to 11 are always free, matching the adapter's badge rule.
                if (position > 11) {

                    // Locked only when the application is known and reports premium unavailable.
                    boolean premiumLocked = premiumApp != null && !premiumApp.isPremiumAvailable();
                    if (premiumLocked) {
                        pendingPosition = position;
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER);
                        // The outcome returns to onActivityResult under request code 1018, which
                        // selects stickerNames[pendingPosition].
                        startActivityForResult(intent, 1018);
                    } else {
                        callback.onStickerSelected(stickerNames[position], colorStyle, "");
                    }
                } else {
                    callback.onStickerSelected(stickerNames[position], colorStyle, "");
                }
            }
        });

        return view;
    }

    /**
     * Same cleanup as onDestroyView. Glide requires clearDiskCache off the main thread, hence the
     * short-lived thread, while clearMemory runs on the calling main thread.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        
        try {
            final Context appContext = getActivity().getApplicationContext();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(appContext).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e,"Exception");
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();
            gridView = null;
            adapter = null;
            callback = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger.log(e,"Exception");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e,"Exception");
        }
        // Runs whether or not the cleanup above threw.
        ScreenUtils.freeMemory();
    }

    /**
     * Called before onDestroy when the view is torn down, so the cache clearing and nulling repeat
     * on destroy.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        
        try {
            final Context appContext = getActivity().getApplicationContext();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(appContext).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e,"Exception");
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();
            gridView = null;
            adapter = null;
            callback = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger.log(e,"Exception");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e,"Exception");
        }
        ScreenUtils.freeMemory();
    }

    @Override public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

}
