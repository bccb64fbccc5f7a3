/*
 * Shows a grid of the textures in ScreenUtils.textures and reports the tapped one to the host
 * activity through GradientDialogListener. Taps are debounced to one per second. Positions 0 to 11
 * are sent immediately. Higher positions are sent immediately only when there is no app object or
 * premium is available; otherwise the position is saved, PremiumActivity is started for result
 * 1017, and onActivityResult sends the saved texture once premium or a completed reward is
 * reported. When the view is destroyed, Glide's disk cache is cleared on a background thread and
 * its memory cache on the calling thread.
 */
package app.sticker;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.GradientDialogListener;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.bumptech.glide.Glide;

import adapters.WatermarkAdapter;

public class TextureFragment extends Fragment {

    private GridView textureGrid;
    GradientDialogListener editorListener;
    private long lastClickTime = 0;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Typeface titleTypeface, typeface;
    /**
     * Position of a locked texture, saved just before PremiumActivity starts and read when the
     * result comes back.
     */
    int pendingPosition;
    /**
     * Stays null when the application context is not an AddWatermarkApplication; the click handler
     * then treats every texture as unlocked.
     */
    private AddWatermarkApplication app = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1017) {
                if(app!=null  && app.isPremiumAvailable())
                {
                    editorListener.onGradientSelected(ScreenUtils.textures[pendingPosition], "Texture", "", null, null, "", 0, "", true);
                }else {
                    if(data!=null)
                    {
                        boolean isRewardCompleted = data.getBooleanExtra("isGetRewarded", false);
                        if (isRewardCompleted) {
                            editorListener.onGradientSelected(ScreenUtils.textures[pendingPosition], "Texture", "", null, null, "", 0, "", false);
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addwatermark_fragment_texture, container, false);
        preferences = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        editor = preferences.edit();
        if (getActivity().getApplicationContext() instanceof AddWatermarkApplication) {
            app = (AddWatermarkApplication) getActivity().getApplicationContext();
        }
        // Starting the debounce clock at creation means taps in the first second after the view
        // appears are ignored.
        lastClickTime = SystemClock.elapsedRealtime();
        titleTypeface = ScreenUtils.getTitleTypeface(getActivity());
        typeface = ScreenUtils.getTypeface(getActivity());

        editorListener = (GradientDialogListener) getActivity();
        textureGrid = (GridView) view.findViewById(R.id.texture_grid);
        WatermarkAdapter watermarkAdapter = new WatermarkAdapter(getActivity(), ScreenUtils.textures);
        textureGrid.setAdapter(watermarkAdapter);

        textureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Example: with lastClickTime at 5000 ms, a tap at 5600 is dropped without moving
                // the timestamp, while a tap at 6100 goes through and sets it to 6100.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Indexes 0 to 11, the first twelve textures, are free; index 12 and up count as
                // premium.
                boolean isPremiumTexture = position > 11;
                if (isPremiumTexture) {
                    if(app==null || app.isPremiumAvailable()) {
                        editorListener.onGradientSelected(ScreenUtils.textures[position], "Texture", "", null, null, "", 0, "", false);
                    }else{
                        pendingPosition = position;
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.TEXTURE);
                        // The result comes back to this fragment's onActivityResult under request
                        // code 1017, where pendingPosition picks the texture.
                        startActivityForResult(intent, 1017);
                    }
                } else {
                    editorListener.onGradientSelected(ScreenUtils.textures[position], "Texture", "", null, null, "", 0, "", false);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        textureGrid = null;
        ScreenUtils.freeMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Glide requires clearDiskCache to run off the main thread, so it is started on a new
            // thread, while clearMemory runs here on the calling thread.
            final Context glideContext = getActivity().getApplicationContext();
            Thread diskCacheThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(glideContext).clearDiskCache();
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                    }

                }
            });
            diskCacheThread.start();
            Glide.get(getActivity()).clearMemory();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }
        ScreenUtils.freeMemory();
    }
}
