/*
 * Lets the user lay a logo over one photo or a batch of photos in one of four patterns and then
 * passes the chosen settings on to SavingDataActivity. The patterns are a freely placed overlay, a
 * rotated repeating tile, and a centered logo joined to the image by crossing or plus-shaped
 * lines. Before Done is pressed, waterMarkList is empty and the seek bars drive shared fields such
 * as sc, tile_* and cross_*, which render straight into the views. After Done, the list holds one
 * WaterMark per image and preview_position selects the entry. The seek bars then write into that
 * entry, and AsyncPreview reloads the photo and logo and redraws from it. AsyncPreview's
 * constructor overwrites orgBit and res_uri_bitmap, so callers pass null to force a reload or the
 * current bitmaps to keep them.
 */
package com.ZenneZo.addwatermark.watermark;

import com.ZenneZo.addwatermark.utility.ImageUtils;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.adapter.ToneAdapter;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.PosterActivity;
import com.ZenneZo.addwatermark.service.WatermarkDownloadService;
import com.bumptech.glide.Glide;
import com.coinsystem.CSlibrary.CS_Init;
import com.msl.demo.view.TabHost;

import adapters.RecyclerItemClickListener;
import app.billing.BillingManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * onClick dispatches by view id for the back, done and save buttons and for the cross and plus
 * style buttons; every other id is ignored.
 */
public class AddWatermark extends Activity implements OnClickListener {

    /**
     * Set by getFromSdcard to the number of entries found in the watermark folder, and by
     * createFileName to the last index plus one.
     */
    int count = 0;
    RelativeLayout progressShow;
    ImageView sourceImageView;
    ImageView background_img;
    RelativeLayout sourceFrame;
    private RecyclerView logo_recycler;
    private RecyclerResAdapter logoadapter;
    ArrayList<Uri> parcelableUriArrayList;
    private Uri imageUri;
    private Uri res_uri;
    private Bitmap res_uri_bitmap;
    private Bitmap orgBit;
    private Bitmap orgBit1;
    private RelativeLayout logo_lay;
    ArrayList<String> preview_uri = new ArrayList<>();
    AsyncPreview asyncPreview;
    private RelativeLayout logo_container;
    private RelativeLayout pattern_container;
    private RelativeLayout preview_container;
    private RecyclerView previewRecycler;
    private RecyclerResAdapter previewadapter;
    /**
     * Grid position of the freestyle logo. Values 1 to 9 run row by row from top-left to
     * bottom-right, and 0 is placed like 5. It starts at 9 (bottom-right), and picking pattern
     * item i sets it to i + 1.
     */
    int mode = 9;
    SeekBar size_seekbar, rotation_seekbar, margin_seekbar,
            transparency_seekbar, tile_seekbar, tile_rotation, tile_margin_seekbar, tile_transparency;
    int tile_progress;
    int progress_cross;
    SeekBar cross_size_seekbar, cross_transparency_seekbar, cross_rotation_seekbar;

    RelativeLayout.LayoutParams params;
    RelativeLayout rl;
    int centerRelWidth;
    int centerRelHeight;
    /**
     * Ten percent of the photo's shorter side in pixels, computed by getDefaultParams; it is the
     * margin seek bar's maximum.
     */
    float marginMax = 0.0f;
    /**
     * Margin as a percent of marginMax. Any value of -1 or below, like this starting -5, makes
     * getDefaultParams fall back to half of marginMax.
     */
    float marginPercentage = -5.0f;
    /**
     * Margin in bitmap pixels by which getXyByScale and setXYMargin pull the freestyle logo in
     * from the edges it is anchored to.
     */
    float margin = 0.0f;
    float positionx;
    float positiony;
    float rotation_wm;
    /**
     * scale_percentage is the logo size as a percent of seekbar_max. It is the value stored per
     * image so that a size survives a change of photo with different dimensions.
     */
    float transparency_wm, tile_size, scale_percentage, cross_scale_wm;
    float nwx;
    float nwy;
    WaterMark waterMark, waterMark1, waterMarkData;
    /**
     * Empty until Done is pressed, then one entry per image. Most handlers test size() > 0 to
     * choose between drawing from fields and reading or writing the selected entry.
     */
    private List<WaterMark> waterMarkList;
    String filename;
    ImageView imageView = null;
    LinearLayout manual_lay, tile_lay, cross_lay;
    /**
     * Current pattern name. It is compared with equals against "FreeStyle", "Tile", "Cross" and
     * "Plus", so any other spelling matches no branch.
     */
    String modeName = "Tile";
    /**
     * Starting tile rotation in degrees, used until the tile rotation seek bar is moved.
     */
    float tile_rotate = -45f;
    /**
     * Starting tile spacing factor. At 0.5 each logo fills the middle half of its tile cell in
     * width and height.
     */
    float tile_margin = 0.5f;
    float cross_rotate = -10f;
    float cross_scale = 0.5f;
    float tile_scale = 0.5f;
    float rl_width;
    float rl_height;
    /**
     * Scale applied to the freestyle logo's natural size. For example, 0.5 shows a 400x200 logo as
     * 200x100.
     */
    float maxscale, sc = 1.0f;
    /**
     * Size seek bar maximum, equal to maxscale * 100, so progress / 100 gives a scale and the top
     * of the bar is the largest scale that still fits the photo.
     */
    float seekbar_max;
    /**
     * Paint alpha for cross and plus logos, in the range 0 to 255; 128 is about half opacity.
     */
    int cross_transparency = 128;
    /**
     * Paint alpha for the tiled pattern, in the range 0 to 255.
     */
    int tile_trans = 128;
    Button cross_style_btn, plus_style_btn;
    parcel.UriListParcel parcelable_intent;
    String activity;
    String mode_name_wm;
    TextView headerText;
    /**
     * Tab height in pixels, computed in init from 35dp.
     */
    int height;
    private File[] listFile;
    ArrayList<String> uri = new ArrayList<>();
    ArrayList<String> uri1 = new ArrayList<>();
    /**
     * Index into waterMarkList and the preview list of the image currently being edited in batch
     * mode.
     */
    int preview_position = 0;
    float scaleprogress;
    int progress_seekbar;
    ImageView imageUp;
    /**
     * Records which settings panel was closed last (0 freestyle, 1 cross, 2 tile) so the imageUp
     * button can reopen the same one.
     */
    int manualCheckNum = 0;
    /**
     * Becomes true after the first logo pick, which switches to the pattern tab only that once.
     */
    boolean checkFirstClick = false;
    private String latestPath = null;
    /**
     * Set to true when a subscription purchase or the coin app list is launched.
     */
    boolean ch = false;

    /**
     * Drives the freestyle logo size. The work is posted to sourceFrame, so it runs after layout
     * passes already queued, and it acts only when the overlay exists and the user moved the bar.
     */
    private SeekBar.OnSeekBarChangeListener size_seekbarListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                                      final boolean fromUser) {

            progress_seekbar = progress;
            if (logo_lay.getChildCount() > 0) {
                sourceFrame.post(new Runnable() {
                    public void run() {
                        try {
                            if (fromUser) {
                                // Clamps to 1 so the logo never collapses to zero size and the
                                // stored percentage stays positive.
                                if (progress_seekbar <= 0) {
                                    progress_seekbar = 1;
                                }
                                sc = progress_seekbar / 100f;
                                // Example: with seekbar_max 270 and progress 135, sc is 1.35 and
                                // scale_percentage is 50.
                                scale_percentage = (progress_seekbar / seekbar_max) * 100f;
                                if (waterMarkList.size() > 0)
                                    waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
                                if (waterMarkList.size() > 0)
                                    mode = waterMarkList.get(preview_position).getMode();
                                // Re-sizes and re-anchors the overlay using the entry's mode in
                                // batch mode, or the field's mode otherwise.
                                setScaledLogoToLayout(res_uri_bitmap, sc, mode);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Rotates the freestyle overlay. It does not check fromUser, so setProgress calls from
     * addmodetolayout and onPostExecute also rotate rl when the value changes.
     */
    private SeekBar.OnSeekBarChangeListener rotation_seekbarListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
            if (logo_lay.getChildCount() > 0) {
                sourceFrame.post(new Runnable() {
                    public void run() {
                        try {
                            // progress 0..360 maps to a rotation, snapping values just below 180 to 0
                            float rotationprogress = 0;
                            // Example for this branch: progress 90 gives -90 and progress 0 gives
                            // -180, so the lower half covers -180 to -10 degrees.
                            if (progress < 180) {
                                if (progress > 170) {
                                    rotationprogress = progress - (progress - 180);
                                } else {
                                    rotationprogress = progress;
                                }
                                rotationprogress = rotationprogress - 180;
                            } else {
                                // From 180 upward the value passes through unchanged and 180 is
                                // added, giving 360 to 540. That draws the same as 0 to 180, so
                                // progress 200 gives 380. onPostExecute undoes this by subtracting
                                // 180 from stored rotations of 360 or more.
                                if (progress > 190) {
                                    if (progress < 180) {
                                        rotationprogress = (progress + (180 - progress));
                                    } else {
                                        rotationprogress = progress;
                                    }
                                } else {
                                    rotationprogress = progress;
                                }
                                rotationprogress = rotationprogress + 180;
                            }
                            // In batch mode the rotation is saved on the selected entry so it
                            // survives switching images and is sent with the batch.
                            if (waterMarkList.size() > 0)
                                waterMarkList.get(preview_position).setRotation(rotationprogress);
                            rl.setRotation(rotationprogress);
                            rl.requestLayout();
                            rl.postInvalidate();

                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Converts the margin bar to pixels and to a percent. For example, with marginMax 108 and
     * progress 54, marginPercentage is 50. The percent is stored only while the overlay exists.
     */
    private SeekBar.OnSeekBarChangeListener margin_seekbarListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
            if (logo_lay.getChildCount() > 0) {
                margin = progress;
                marginPercentage = (margin / marginMax) * 100f;
                if (waterMarkList.size() > 0) {
                    // A progress of 0 is stored as 0.1 percent, which getDefaultParams later turns
                    // back into a margin of a fraction of a pixel.
                    if (progress == 0) {
                        waterMarkList.get(preview_position).setMargin(0.1f);
                    } else {
                        waterMarkList.get(preview_position).setMargin(marginPercentage);
                    }
                }
            }
            // Posted whether or not the overlay exists. For user moves, getXy finds the unmargined
            // anchor and setXYMargin then shifts rl inward by the new margin.
            sourceFrame.post(new Runnable() {
                public void run() {
                    try {
                        if (waterMarkList.size() > 0)
                            mode = waterMarkList.get(preview_position).getMode();
                        if (fromUser) {
                            getXy(mode, sc);
                            setXYMargin(mode, margin);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Applies alpha 0 to 255 to the overlay image. It is not gated by fromUser, so
     * addmodetolayout's reset to 128 also takes effect.
     */
    private SeekBar.OnSeekBarChangeListener transparency_seekListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
            if (logo_lay.getChildCount() > 0) {
                sourceFrame.post(new Runnable() {
                    public void run() {
                        try {
                            if (waterMarkList.size() > 0)
                                waterMarkList.get(preview_position).setTransparency(progress);
                            imageView.setImageAlpha(progress);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Tile size. It is handled only for user moves after a logo is loaded. The progress is clamped
     * to at least 1, divided by 100 to give tile_scale, and the whole tiled layer is rebuilt.
     */
    private SeekBar.OnSeekBarChangeListener tile_seekbarListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (res_uri_bitmap != null) {
                    tile_progress = progress;
                    if (tile_progress <= 0) {
                        tile_progress = 1;
                    }
                    tile_scale = tile_progress / 100f;
                    scale_percentage = (tile_progress / seekbar_max) * 100f;
                    if (waterMarkList.size() > 0) {
                        // Tilesize keeps the raw progress, and tileStyle later divides it by 100
                        // again.
                        waterMarkList.get(preview_position).setTilesize(tile_progress);
                        waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
                    }
                    createandSetTile();
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Tile rotation, using the same progress-to-degree mapping as the freestyle rotation. The
     * value is stored on every change but the layer is redrawn only for user moves.
     */
    private SeekBar.OnSeekBarChangeListener tile_rotationListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            float rotationprogress;
            if (progress < 180) {
                if (progress > 170) {
                    rotationprogress = progress - (progress - 180);
                } else {
                    rotationprogress = progress;
                }
                rotationprogress = rotationprogress - 180;
            } else {
                if (progress > 190) {
                    if (progress < 180) {
                        rotationprogress = (progress + (180 - progress));
                    } else {
                        rotationprogress = progress;
                    }
                } else {
                    rotationprogress = progress;
                }
                rotationprogress = rotationprogress + 180;
            }
            tile_rotate = rotationprogress;
            if (res_uri_bitmap != null) {
                if (waterMarkList.size() > 0)
                    waterMarkList.get(preview_position).setRotation(tile_rotate);
            }
            if (fromUser) {

                createandSetTile();

            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Tile spacing. Progress 0 is ignored and the last spacing is kept. Otherwise progress / 10 is
     * the factor, so 5 gives 0.5 and 10 gives 1.0 with no gap between logos.
     */
    private SeekBar.OnSeekBarChangeListener tile_marginListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (progress >= 1) {
                tile_margin = progress / 10f;
                if (res_uri_bitmap != null) {
                    if (waterMarkList.size() > 0) {
                        waterMarkList.get(preview_position).setMarginTile(tile_margin);
                        // Both setters receive the same factor. onPostExecute multiplies
                        // getMarginTile by 10 to restore the bar, so 0.5 becomes 5.
                        waterMarkList.get(preview_position).setMarginTileProgress(tile_margin);
                    }
                }
            }
            if (fromUser) {
                createandSetTile();

            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Tile alpha. It is stored on every change, including programmatic ones, but the layer is
     * redrawn only for user moves.
     */
    private SeekBar.OnSeekBarChangeListener tile_transListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            tile_trans = progress;
            if (waterMarkList.size() > 0)
                waterMarkList.get(preview_position).setTransparency(tile_trans);
            if (fromUser) {

                createandSetTile();

            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Cross and plus size, acting only for user moves. progress / 100 becomes cross_scale, which
     * is stored with setscale, and the composite is redrawn.
     */
    private SeekBar.OnSeekBarChangeListener cross_sizeListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser) {
                progress_cross = progress;
                if (progress_cross <= 0) {
                    progress_cross = 1;
                }
                cross_scale = progress_cross / 100f;
                scale_percentage = (progress_cross / seekbar_max) * 100f;
                if (waterMarkList.size() > 0) {
                    waterMarkList.get(preview_position).setscale(cross_scale);
                    waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
                }
                createCrossOrPlus();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Cross and plus rotation, using the same mapping as the other rotation bars. It is stored and
     * redrawn only once a logo is loaded.
     */
    private SeekBar.OnSeekBarChangeListener cross_rotationListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float rotationprogress;
            if (progress < 180) {
                if (progress > 170) {
                    rotationprogress = progress - (progress - 180);
                } else {
                    rotationprogress = progress;
                }
                rotationprogress = rotationprogress - 180;
            } else {
                if (progress > 190) {
                    if (progress < 180) {
                        rotationprogress = (progress + (180 - progress));
                    } else {
                        rotationprogress = progress;
                    }
                } else {
                    rotationprogress = progress;
                }
                rotationprogress = rotationprogress + 180;
            }
            cross_rotate = rotationprogress;

            if (res_uri_bitmap != null) {
                if (waterMarkList.size() > 0)
                    waterMarkList.get(preview_position).setRotation(cross_rotate);

                if (fromUser) {

                    createCrossOrPlus();

                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }


    };
    /**
     * Cross and plus alpha, applied to the logo paint only; the connecting lines keep their own
     * color.
     */
    private SeekBar.OnSeekBarChangeListener cross_transListner = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (res_uri_bitmap != null) {
                cross_transparency = progress;
                if (waterMarkList.size() > 0)
                    waterMarkList.get(preview_position).setTransparency(cross_transparency);
                if (fromUser) {

                    createCrossOrPlus();

                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * The default preferences hold the displayed prices, while MY_PREFS_NAME holds the isPurchased
     * and isRatingDone flags read before saving.
     */
    SharedPreferences preferences;
    private TabHost tabHostLogo;

    /**
     * Taken from the application object in onCreate and cleared in onDestroy.
     */
    BillingManager billingManager = null;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    /**
     * Picking a logo. With val true the Uri is resampled so the logo fits the shorter side of
     * orgBit; with false the stream is decoded at full size. A failed resample sets res_uri_bitmap
     * to null; with false, a failed open keeps the previous one, and a stream that does not decode
     * sets it to null.
     */
    RecyclerResAdapter.OnItemClickListener onLogoClickListener = (new RecyclerResAdapter.OnItemClickListener() {

        @Override
        public void onImageClick(int pos, Uri logoUri, boolean val) {

            // Requests a garbage collection before decoding a new logo bitmap.
            freeMemory();
            res_uri = logoUri;
            imageUp.setVisibility(View.GONE);

            if (val) {
                try {
                    res_uri_bitmap = new ImageUtils().getResampleImageBitmap(logoUri, AddWatermark.this,
                            (orgBit.getWidth() < orgBit.getHeight()) ? orgBit.getWidth() : orgBit.getHeight());
                } catch (Exception e) {
                    res_uri_bitmap = null;
                }
            } else {
                InputStream stream = null;
                try {
                    stream = getContentResolver().openInputStream(logoUri);
                    res_uri_bitmap = BitmapFactory.decodeStream(stream);
                } catch (IOException e) {
                } finally {
                    closeStream(stream);
                }
            }

            // Batch mode: the selected entry gets the new logo Uri and AsyncPreview redraws with
            // the current photo and new logo, so neither is decoded again. While a preview is
            // still running, only the fields change and no redraw starts.
            if (waterMarkList.size() > 0) {
                waterMarkList.get(preview_position).setWatermark(logoUri);
                if (asyncPreview != null) {
                    if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                        // Puts the plain photo back and sizes the frame to it, so the new preview
                        // is drawn over an unmarked image.
                        if (orgBit != null) {
                            sourceImageView.setImageBitmap(null);
                            sourceImageView.setImageBitmap(orgBit);
                            sourceImageView.requestLayout();
                            sourceImageView.postInvalidate();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orgBit.getWidth(), orgBit.getHeight());
                            sourceFrame.setLayoutParams(params);
                            sourceFrame.requestLayout();
                            sourceFrame.postInvalidate();
                        }
                        asyncPreview = new AsyncPreview(preview_position, logoUri, val, orgBit, res_uri_bitmap);
                        asyncPreview.execute();
                    }
                } else {
                    asyncPreview = new AsyncPreview(preview_position, logoUri, val, orgBit, res_uri_bitmap);
                    asyncPreview.execute();
                }

            } else {
                // Single-image mode shows a blocking progress dialog around the immediate render.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(AddWatermark.this, "", getString(R.string.please_wait), true);
                ringProgressDialog.setCancelable(false);

                // The click arrives on the UI thread, and Activity.runOnUiThread runs the action
                // at once in that case, so the render and the dismiss both happen within this
                // call.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (res_uri_bitmap != null) {
                            if (waterMarkList.size() > 0)
                                waterMarkList.get(preview_position).setWatermark(logoUri);
                            // Sets seek bar ranges and starting values for the current pattern
                            // from the photo and logo sizes before anything is drawn.
                            getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                                    res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());

                            // Renders with the pattern already chosen, which is "Tile" until the
                            // user picks another.
                            if (modeName.equals("FreeStyle")) {
                                createManualLogoOnLayout();
                            } else if (modeName.equals("Tile")) {
                                createTileLogoOnLayout();
                            } else if (modeName.equals("Cross")) {
                                createCrossLogoOnLayout();
                            } else if (modeName.equals("Plus")) {
                                createPlusLogoOnLayout();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.preview_not), Toast.LENGTH_SHORT).show();
                        }

                        ringProgressDialog.dismiss();

                    }
                });

                ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }

            // Only the first logo pick moves the user to the pattern tab; later picks stay where
            // they are.
            try {
                if (!checkFirstClick) {
                    checkFirstClick = true;
                    tabHostLogo.setTabSelected(1);
                    logo_container.setVisibility(View.GONE);
                    pattern_container.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    });

    /**
     * Selects which batch image to edit, using the clicked position and the Uri handed over by the
     * preview adapter.
     */
    RecyclerResAdapter.OnItemClickListener onUriClickListener = (new RecyclerResAdapter.OnItemClickListener() {

        @Override
        public void onImageClick(int pos, Uri logoUri, boolean val) {
            // Clicks are ignored while a preview runs, so preview_position and the shared bitmaps
            // are not changed under the running task.
            if (asyncPreview != null && asyncPreview.getStatus() != AsyncTask.Status.FINISHED)
                return;
            preview_position = pos;
            imageUp.setVisibility(View.GONE);
            freeMemory();
            // Clearing orgBit, together with the nulls passed to AsyncPreview, which also clear
            // res_uri_bitmap, makes doInBackground decode the photo from logoUri and the logo from
            // the entry's stored Uri.
            orgBit = null;
            // Copies the entry's stored settings into the fields before the preview draws with
            // them.
            getSelectedUriData();

            if (asyncPreview != null) {
                if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncPreview = new AsyncPreview(pos, logoUri, val, null, null);
                    asyncPreview.execute();
                }
            } else {
                asyncPreview = new AsyncPreview(pos, logoUri, val, null, null);
                asyncPreview.execute();
            }
        }
    });
    /**
     * Registered in onCreate for the "Remove_Watermark" action. Preferences are read again on each
     * broadcast, and the batch is sent only when both isRatingDone and isPurchased are true.
     */
    private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            preferences = PreferenceManager.getDefaultSharedPreferences(AddWatermark.this);
            editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
            prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
            if (prefs.getBoolean("isRatingDone", false)) {
                if (prefs.getBoolean("isPurchased", false)) {
                    sendBatchDataToService();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_watermark);
        // Hides the status bar, so the 135dp subtracted in init and resize is the only reserved
        // height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        billingManager = ((AddWatermarkApplication) getApplication()).billingDataSource;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        // This receiver is unregistered in onDestroy, which keeps registration and removal paired.
        registerReceiver(removewatermark_update,
                new IntentFilter("Remove_Watermark"));

        // init must run first: it sets centerRelWidth and centerRelHeight, and through
        // createAdapterPreview it sets imageUri, all of which the posted decode uses.
        init();
        showPatternClick(false);
        // Posted so it runs once the frame is attached. The photo is decoded toward the shorter
        // display side and fitted by resize, and the frame is then sized to exactly the bitmap.
        // That makes overlay coordinates computed in bitmap pixels match frame pixels.
        sourceFrame.post(new Runnable() {
            public void run() {
                decodeBitmap(imageUri);
                if (orgBit != null) {
                    try {
                        orgBit = resize(orgBit);
                        sourceImageView.setImageBitmap(orgBit);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orgBit.getWidth(), orgBit.getHeight());
                        sourceFrame.setLayoutParams(params);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Resets the "count" value in MyPREFERENCES to 0 each time this screen is created.
        try {
            SharedPreferences sha = this.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sha.edit();
            editor1.putInt("count", 0);
            editor1.commit();
        } catch (Exception e) {
        }
    }

    private void init() {
        freeMemory();

        progressShow = findViewById(R.id.progressRel);
        // A fresh empty list puts the screen in single-image mode until Done is pressed.
        waterMarkList = new ArrayList<>();

        sourceFrame = findViewById(R.id.sourceFrameImg);
        sourceImageView = findViewById(R.id.sourceImageViewImg);
        background_img = findViewById(R.id.background_img);
        logo_lay = findViewById(R.id.logo_rel);

        logo_container = findViewById(R.id.logo_container);
        pattern_container = findViewById(R.id.pattern_container);
        preview_container = findViewById(R.id.preview_container);

        tabHostLogo = findViewById(R.id.tabhost);

        cross_style_btn = findViewById(R.id.cross_style);
        plus_style_btn = findViewById(R.id.plus_style);

        size_seekbar = findViewById(R.id.size_seekbar);
        rotation_seekbar = findViewById(R.id.rotation_seekbar);
        margin_seekbar = findViewById(R.id.margin_seekbar);
        transparency_seekbar = findViewById(R.id.transparency_seekbar);

        tile_seekbar = findViewById(R.id.tile_seekbar);
        tile_rotation = findViewById(R.id.tile_rotation_seekbar);
        tile_margin_seekbar = findViewById(R.id.tile_spacing_seekbar);
        tile_transparency = findViewById(R.id.tile_transparency_seekbar);

        cross_size_seekbar = findViewById(R.id.cross_size_seekbar);
        cross_rotation_seekbar = findViewById(R.id.cross_rotation_seekbar);
        cross_transparency_seekbar = findViewById(R.id.cross_transparency_seekbar);

        headerText = findViewById(R.id.headertext);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        centerRelWidth = displaymetrics.widthPixels;
        // Tab height: 35dp converted to pixels, so at density 3 it is 105.
        int padding_width = (int) (35 * getResources().getDisplayMetrics().density);
        height = padding_width;

        // Usable height is the screen height less 135dp, the same reduction resize applies, so
        // decode and fit target the same area.
        centerRelHeight = displaymetrics.heightPixels - new ImageUtils().dpToPx(this, 135);

        manual_lay = findViewById(R.id.manual_layout);
        tile_lay = findViewById(R.id.tile_layout);
        cross_lay = findViewById(R.id.cross_layout);

        // The last argument is 2 here, where two tabs are added, and 3 in addPreviewToTabHost,
        // where three are.
        tabHostLogo.addTab(getResources().getString(R.string.logo), centerRelWidth,
                height, 2);
        tabHostLogo.addTab(getResources().getString(R.string.pattern), centerRelWidth,
                height, 2);

        logo_recycler = findViewById(R.id.logorecyclerview);
        logo_recycler.setHasFixedSize(true);
        logo_recycler.setLayoutManager(getLayoutParam());
        previewRecycler = findViewById(R.id.previewrecyclerview);
        previewRecycler.setHasFixedSize(true);
        previewRecycler.setLayoutManager(getLayoutParam());

        // Fills uri with the saved logo paths and placeholder names before the adapter is built;
        // the return value counts only real files.
        int countFolder = getFromSdcard();
        logoadapter = new RecyclerResAdapter(AddWatermark.this, uri, countFolder, latestPath);
        // Must come before previewadapter.setListner below, because this is where previewadapter
        // is created.
        createAdapterPreview();

        size_seekbar.setOnSeekBarChangeListener(size_seekbarListner);
        rotation_seekbar
                .setOnSeekBarChangeListener(rotation_seekbarListner);

        margin_seekbar.setOnSeekBarChangeListener(margin_seekbarListner);
        transparency_seekbar.setOnSeekBarChangeListener(transparency_seekListner);

        tile_seekbar.setOnSeekBarChangeListener(tile_seekbarListner);
        tile_rotation.setOnSeekBarChangeListener(tile_rotationListner);
        tile_margin_seekbar.setOnSeekBarChangeListener(tile_marginListner);
        tile_transparency.setOnSeekBarChangeListener(tile_transListner);

        cross_size_seekbar.setOnSeekBarChangeListener(cross_sizeListner);
        cross_rotation_seekbar.setOnSeekBarChangeListener(cross_rotationListner);
        cross_transparency_seekbar.setOnSeekBarChangeListener(cross_transListner);

        logoadapter.setListner(onLogoClickListener);
        previewadapter.setListner(onUriClickListener);

        // Two-tab listener for single-image mode; addPreviewToTabHost replaces it with a three-tab
        // listener.
        tabHostLogo.setOnTabClickListener(new TabHost.OnTabClickListener() {
            @Override
            public void onTabClick(int position, String tabName) {
                tabHostLogo.setTabSelected(position);
                if (position == 0) {
                    try {
                        logo_container.setVisibility(View.VISIBLE);
                        pattern_container.setVisibility(View.GONE);
                        logo_recycler.setAdapter(logoadapter);
                        // With no logo picked yet, showPatternClick(true) re-wires the pattern
                        // panel and highlights Tile again.
                        if (res_uri == null) {
                            showPatternClick(true);
                        }
                    } catch (Exception e) {
                    }
                }
                if (position == 1) {
                    try {
                        logo_container.setVisibility(View.GONE);
                        pattern_container.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Opens PosterActivity with a 1:1 ratio from a worker thread, and the progress dialog is
        // dismissed from that same thread.
        RelativeLayout createLogo = findViewById(R.id.imageCreateLogo);
        createLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog ringProgressDialog = ProgressDialog.show(AddWatermark.this, "", getString(R.string.plzwait), true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callActivity("1:1");
                        ringProgressDialog.dismiss();

                    }
                }).start();

            }
        });
    }

    /**
     * Reads the launch intent in one of two forms: "Preview" carries a parcel of several Uris, and
     * any other value carries one Uri as the intent data.
     */
    private void createAdapterPreview() {
        try {
            activity = getIntent().getStringExtra("Activity");
            if ("Preview".equals(activity)) {
                parcelableUriArrayList = new ArrayList<>();
                parcelable_intent = getIntent().getParcelableExtra("ParcelableUri");
                parcelableUriArrayList = parcelable_intent.getUris();
                // The first Uri is the photo decoded in onCreate.
                imageUri = parcelableUriArrayList.get(0);
                for (int i = 0; i < parcelableUriArrayList.size(); i++) {
                    // Paths feed the preview adapter, while parcelableUriArrayList keeps the Uris
                    // that setDataToWatermark loops over.
                    preview_uri.add(parcelableUriArrayList.get(i).getPath());
                }
            } else {
                imageUri = getIntent().getData();
                // A one-element list, so setDataToWatermark creates exactly one entry.
                parcelableUriArrayList = new ArrayList<>(Arrays.asList(imageUri));
            }

            tabHostLogo.setTabSelected(0);
            logo_recycler.setAdapter(logoadapter);
            // The preview adapter gets 0 as its count and no latest path, unlike the logo adapter.
            previewadapter = new RecyclerResAdapter(AddWatermark.this, preview_uri, 0, null);

        } catch (Exception e) {

        }
    }

    /**
     * Sizes rl to the logo's natural size times sc and places it with getXyByScale, which already
     * includes the margin. Example: a 400x200 logo at sc 0.5 on a 1000x800 photo in mode 9 with
     * margin 20 gives a 200x100 box at (780, 680).
     */
    private void setScaledLogoToLayout(Bitmap res_uri_bitmap, float sc, int mode) {
        try {
            rl_width = res_uri_bitmap.getWidth();
            rl_height = res_uri_bitmap.getHeight();
            rl.getLayoutParams().width = (int) (rl_width * sc);
            rl.getLayoutParams().height = (int) (rl_height * sc);
            getXyByScale(mode, sc);
            rl.setX(positionx);
            rl.setY(positiony);
            rl.requestLayout();
            rl.postInvalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Posted to the frame. In batch mode it draws from the selected entry's rotation, scale and
     * alpha, otherwise from the cross_* fields. The result replaces the image in sourceImageView
     * and is kept in orgBit1.
     */
    private void createCrossOrPlus() {
        sourceFrame.post(new Runnable() {
            public void run() {
                orgBit1 = null;
                if (modeName.equals("Plus")) {

                    if (waterMarkList.size() > 0)
                        orgBit1 = plusStyle(res_uri_bitmap, orgBit, preview_position);
                    else
                        orgBit1 = createPlusBitmaponCanvas(orgBit, res_uri_bitmap, cross_rotate, cross_scale, cross_transparency);

                } else if (modeName.equals("Cross")) {
                    if (waterMarkList.size() > 0)
                        orgBit1 = crossStyle(res_uri_bitmap, orgBit, preview_position);
                    else
                        orgBit1 = createcrossBitmaponCanvas(orgBit, res_uri_bitmap, cross_rotate, cross_scale, cross_transparency);
                }
                try {
                    sourceImageView.setImageBitmap(null);
                    sourceImageView.setImageBitmap(orgBit1);
                    sourceImageView.requestLayout();
                    sourceImageView.postInvalidate();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Loads the selected entry into the fields. sc is taken from the entry's single scale value,
     * which setDataToWatermark fills with sc for FreeStyle and Tile and with cross_scale for Cross
     * and Plus.
     */
    private void getSelectedUriData() {
        waterMarkData = waterMarkList.get(preview_position);
        mode = waterMarkData.getMode();
        scale_percentage = waterMarkData.getScale_percentage();
        marginPercentage = waterMarkData.getMargin();
        tile_margin = waterMarkData.getMarginTile();

        mode_name_wm = waterMarkData.getPattern();

        res_uri = waterMarkData.getWatermark();
        rotation_wm = waterMarkData.getRotation();
        transparency_wm = waterMarkData.getTransparency();
        tile_size = waterMarkData.getTilesize();
        cross_scale = waterMarkData.getscale();
        cross_scale_wm = cross_scale * 10;
        sc = cross_scale;
    }

    /**
     * Derives margin and scale defaults from the photo and logo sizes, configures the seek bars of
     * the current pattern, and returns the margin in pixels for AsyncPreview.
     */
    private float getDefaultParams(int orgBitW, int orgBitH, int res_uri_bitmapW, int res_uri_bitmapH) {
        int minOfBitmap;
        if (orgBitW < orgBitH) {
            minOfBitmap = orgBitW;
        } else {
            minOfBitmap = orgBitH;
        }
        // Integer arithmetic. For a shorter side of 1080, marginMax is 1080 * 10 / 100 = 108.
        marginMax = (minOfBitmap * 10 / 100);
        if (waterMarkList.size() > 0)
            marginPercentage = waterMarkList.get(preview_position).getMargin();

        // A stored percent of -1 or above becomes pixels, so 50 gives 54. The starting -5 instead
        // gives half of marginMax, also 54 here.
        if (marginPercentage > -1) {
            margin = ((marginPercentage * marginMax) / 100f);
        } else {
            margin = marginMax / 2f;
        }

        // Example: a 1080x1500 photo with a 400x200 logo gives maxscale 2.7, so seekbar_max is
        // 270.
        maxscale = getMaxScaleValue(orgBitW, orgBitH, res_uri_bitmapW,
                res_uri_bitmapH);

        seekbar_max = maxscale * 100f;
        if (waterMarkList.size() > 0)
            scale_percentage = waterMarkList.get(preview_position).getScale_percentage();

        // A stored percent above 1 is restored, so 50 of 270 gives 135. Otherwise the default is a
        // quarter of the range, 67.5, which is a scale of 0.675.
        if (scale_percentage > 1) {
            scaleprogress = ((scale_percentage * seekbar_max) / 100f);
        } else {
            scaleprogress = (seekbar_max / 4f);
        }

        Log.d("tileScale", "   seekbar_max in getDefault   " + seekbar_max);

        // Only the bars of the current pattern are set. setProgress fires their listeners with
        // fromUser false, which most listeners skip.
        if (modeName.equals("FreeStyle")) {
            margin_seekbar.setMax((int) marginMax);
            margin_seekbar.setProgress((int) margin);
            size_seekbar.setMax((int) seekbar_max);
            // The bar shows ceil(67.5) = 68, while sc is taken from the unrounded 67.5.
            size_seekbar.setProgress((int) Math.ceil(scaleprogress));
            sc = scaleprogress / 100f;
            scale_percentage = (scaleprogress / seekbar_max) * 100f;
            if (waterMarkList.size() > 0)
                waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
        } else if (modeName.equals("Tile")) {
            tile_seekbar.setMax((int) seekbar_max);
            // tile_progress truncates (67) while the bar rounds up (68), so the stored tilesize
            // can be one below the bar.
            tile_progress = (int) scaleprogress;
            tile_scale = scaleprogress / 100f;
            tile_seekbar.setProgress((int) Math.ceil(scaleprogress));
            if (waterMarkList.size() > 0) {
                scale_percentage = (scaleprogress / seekbar_max) * 100f;
                waterMarkList.get(preview_position).setTilesize(tile_progress);
                waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
            }
        } else if (modeName.equals("Cross")) {
            // The Cross and Plus branches run identical code: both share cross_size_seekbar and
            // store scaleprogress / 100 as the entry's scale.
            cross_size_seekbar.setMax((int) seekbar_max);
            cross_scale = scaleprogress / 100f;
            if (waterMarkList.size() > 0) {
                scale_percentage = (scaleprogress / seekbar_max) * 100f;
                waterMarkList.get(preview_position).setscale(scaleprogress / 100f);
                waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
            }
            progress_cross = (int) scaleprogress;
            cross_size_seekbar.setProgress((int) Math.ceil(scaleprogress));
        } else if (modeName.equals("Plus")) {
            cross_size_seekbar.setMax((int) seekbar_max);
            cross_scale = scaleprogress / 100f;
            if (waterMarkList.size() > 0) {
                scale_percentage = (scaleprogress / seekbar_max) * 100f;
                waterMarkList.get(preview_position).setscale(scaleprogress / 100f);
                waterMarkList.get(preview_position).setScale_percentage(scale_percentage);
            }
            progress_cross = (int) scaleprogress;
            cross_size_seekbar.setProgress((int) Math.ceil(scaleprogress));
        }
        // Natural logo size, which getXy multiplies by sc to find the placed size.
        rl_width = res_uri_bitmap.getWidth();
        rl_height = res_uri_bitmap.getHeight();

        return margin;
    }

    /**
     * Largest scale at which the logo's longer side still fits the photo's shorter side. Example:
     * 1080x1500 with 400x200 gives 1080 / 400 = 2.7, and a 500x500 logo gives 2.16.
     */
    private float getMaxScaleValue(int width, int height, int width1, int height1) {
        float bitmapscale, max_scale;

        if (width < height) {
            bitmapscale = (float) width;
        } else {
            bitmapscale = (float) height;
        }

        if (width1 > height1) {
            max_scale = bitmapscale / (float) width1;
        } else {
            max_scale = bitmapscale / (float) height1;
        }

        return max_scale;
    }

    /**
     * Returns the file with the greatest lastModified. On a tie the earlier array entry wins, and
     * a null or empty array gives null.
     */
    private File getLatestFilefromDir(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        File lastModifiedFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                lastModifiedFile = files[i];
            }
        }
        return lastModifiedFile;
    }

    /**
     * Lists DCIM/Watermarks. Readable jpg, jpeg and png files go into uri1, and uri receives them
     * in reverse order of the listing.
     */
    public int getFromSdcard() {
        int num = 0;
        try {
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File folder = new File(sdDir + "/Watermarks");
            if (folder.isDirectory()) {
                listFile = folder.listFiles();
                if (listFile != null && listFile.length != 0) {
                    count = listFile.length;
                    uri1.clear();
                    uri.clear();
                    for (int i = 0; i < listFile.length; i++) {
                        if (IsSupportedFile(listFile[i].getAbsolutePath())) {
                            uri1.add(listFile[i].getAbsolutePath());
                        }
                    }
                    int len = uri1.size();
                    for (int i = len - 1; i >= 0; i--) {
                        uri.add(uri1.get(i));
                    }
                    // Only when the static ImageUtils.checkCall flag is set does latestPath get
                    // the newest entry, chosen among all listed files rather than only the
                    // supported ones.
                    if (com.ZenneZo.addwatermark.utility.ImageUtils.checkCall) {
                        File f = getLatestFilefromDir(listFile);
                        latestPath = f.getPath();
                    }
                }
                // num counts the supported files; this count is handed to the adapter as
                // countFolder.
                num = uri.size();
            }
        } catch (Exception e) {
        }

        // The names "dfolder1" to "dfolder81" are appended after the real files in every case,
        // including when the folder is missing and num stays 0.
        for (int i = 1; i <= 81; i++) {
            try {
                uri.add("dfolder" + i);
            } catch (Exception e) {
                break;
            }
        }
        return num;
    }

    /**
     * Both logo and preview strips scroll horizontally.
     */
    private RecyclerView.LayoutManager getLayoutParam() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        return llm;
    }

    /**
     * Decodes the photo toward the shorter usable display side. Any exception or OutOfMemoryError
     * leaves orgBit at its previous value.
     */
    private void decodeBitmap(Uri imageUri) {
        try {
            orgBit = new ImageUtils().getResampleImageBitmap(imageUri, this,
                    (centerRelWidth < centerRelHeight) ? centerRelWidth
                            : centerRelHeight);
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Same decode as decodeBitmap but returns orgBit. AsyncPreview calls it only when orgBit is
     * null, so a failed decode returns null.
     */
    private Bitmap decodeBitmapUri(Uri imageUri) {
        try {
            orgBit = new ImageUtils().getResampleImageBitmap(imageUri, this,
                    (centerRelWidth < centerRelHeight) ? centerRelWidth
                            : centerRelHeight);
        } catch (OutOfMemoryError | Exception e) {

        }
        return orgBit;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Done needs a loaded logo. It then switches the screen to batch mode through
            // changeSingleToBatch.
            case R.id.btn_done:
                if (res_uri_bitmap != null)
                    changeSingleToBatch();
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
                break;
            // Save is refused while WatermarkDownloadService runs. Otherwise the batch goes out
            // directly when isPurchased is set, and the purchase dialog opens when it is not.
            case R.id.btn_save:
                if (!isMyServiceRunning(WatermarkDownloadService.class)) {
                    if (prefs.getBoolean("isPurchased", false))
                        sendBatchDataToService();
                    else
                        showDialogNew();
                } else showMessage(getString(R.string.Message), getResources().getString(R.string.already_running));
                break;
            case R.id.cross_style:
                if (res_uri_bitmap != null) {
                    modeName = "Cross";
                    // Style defaults are recomputed for Cross before the redraw, both in batch
                    // mode via AsyncPreview and in single mode directly.
                    getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                            res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                    if (waterMarkList.size() > 0) {
                        waterMarkList.get(preview_position).setPattern(modeName);
                        if (asyncPreview != null) {
                            if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                                asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                                asyncPreview.execute();
                            }
                        } else {
                            asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                            asyncPreview.execute();
                        }
                    } else {
                        getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                                res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                        createCrossLogoOnLayout();
                    }

                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
                break;
            case R.id.plus_style:
                if (res_uri_bitmap != null) {

                    // Same flow as the Cross case, with the Plus pattern.
                    modeName = "Plus";
                    getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                            res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                    if (waterMarkList.size() > 0) {
                        waterMarkList.get(preview_position).setPattern(modeName);
                        if (asyncPreview != null) {
                            if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                                asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                                asyncPreview.execute();
                            }
                        } else {
                            asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                            asyncPreview.execute();
                        }
                    } else {
                        getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                                res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                        createPlusLogoOnLayout();
                    }

                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Coin-based dialog. Processing costs 5 coins per image. Example: 4 images and 12 coins give a
     * cost of 20 and a need of 8, so the button reads as the earn-coins text.
     */
    public void purchasePremium_dialog_bk() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.premiumfeature_dialog_bk);

        RelativeLayout premium_rel = dialog.findViewById(R.id.premium_rel);
        premium_rel.setVisibility(View.GONE);
        ((Button) dialog.findViewById(R.id.purchase)).setText(preferences.getString("price", "$0.99"));
        dialog.findViewById(R.id.purchase).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.no_thanks).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final int coins = CS_Init.getCoins(this);
        final int noofimage = waterMarkList.size();
        final int totalcost = noofimage * 5;
        final int need = totalcost - coins;
        ((TextView) dialog.findViewById(R.id.headertext)).setText(getResources().getString(R.string.youhave));
        ((TextView) dialog.findViewById(R.id.introoffer)).setText(Html.fromHtml(getResources().getString(R.string.process) + " " + noofimage +
                " " + getResources().getString(R.string.imagesfor) + " " + "<b>" + totalcost + " " + getResources().getString(R.string.coins) + "</b>"));
        ((TextView) dialog.findViewById(R.id.coins)).setText("" + coins);

        if (need > 0) {
            ((Button) dialog.findViewById(R.id.process)).setText(getResources().getString(R.string.earncoin));
        } else {
            ((Button) dialog.findViewById(R.id.process)).setText(getResources().getString(R.string.process));
        }
        dialog.findViewById(R.id.process).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With enough coins, CS_Init.deductCoin is called once per image, and the batch is
                // sent only if no call returns false. Otherwise the coin app list opens.
                if (need <= 0) {

                    boolean success = true;
                    for (int i = 0; i < noofimage; i++) {
                        if (!CS_Init.deductCoin(AddWatermark.this)) {
                            success = false;
                            break;
                        }

                    }
                    if (success) {
                        sendBatchDataToService();
                    }
                } else {
                    CS_Init.launchAppListActivicty(AddWatermark.this, getResources().getString(R.string.application_id),
                            getResources().getString(R.string.secret_key),
                            getResources().getString(R.string.dev_name));
                    ch = true;

                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.buy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Buy swaps the coin panels out for the premium panel and changes the header text.
                RelativeLayout premium_rel = dialog.findViewById(R.id.premium_rel);
                premium_rel.setVisibility(View.VISIBLE);
                RelativeLayout cs_rel = dialog.findViewById(R.id.cs_rel);
                cs_rel.setVisibility(View.GONE);
                RelativeLayout coins_rel = dialog.findViewById(R.id.coins_rel);
                coins_rel.setVisibility(View.GONE);
                TextView dialogHeaderText = dialog.findViewById(R.id.headertext);
                dialogHeaderText.setText(getResources().getString(R.string.nocoinsystem));
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Offers a partial batch. Example: 4 images and 12 coins give noOfTrials 12 / 5 = 2 and a need
     * of 8. Processing then calls deductCoin twice and sends only the first 2 images.
     */
    public void purchasePremium_dialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.premiumfeature_dialog);

        final int coins = CS_Init.getCoins(this);
        final int noofimage = waterMarkList.size();
        final int totalcost = noofimage * 5;
        final int need = totalcost - coins;
        final int noOfTrials = coins / 5;
        ((TextView) dialog.findViewById(R.id.txt1)).setText(getResources().getString(R.string.trial_left) + " " + String.valueOf(noOfTrials));

        dialog.findViewById(R.id.process).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When coins cover the whole batch, one deduction per image is made and every
                // image is sent.
                if (need <= 0) {
                    boolean success = true;
                    for (int i = 0; i < noofimage; i++) {
                        if (!CS_Init.deductCoin(AddWatermark.this)) {
                            success = false;
                            break;
                        }
                    }

                    if (success) {
                        sendBatchDataToService();
                    }

                } else {
                    if (noOfTrials > 0) {
                        boolean success = true;
                        for (int i = 0; i < noOfTrials; i++) {
                            if (!CS_Init.deductCoin(AddWatermark.this)) {
                                success = false;
                                break;
                            }
                        }
                        if (success) {
                            sendBatchDataToService(noOfTrials);
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        // With no trials left, the button is greyed out and its listener removed, so only No
        // Thanks closes the dialog.
        if (noOfTrials <= 0) {
            ((Button) dialog.findViewById(R.id.process)).setBackgroundResource(R.drawable.buttonwithborder_gray);
            ((Button) dialog.findViewById(R.id.process)).setOnClickListener(null);
        }

        dialog.findViewById(R.id.no_thanks).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * Entry dialog when no purchase flag is set. The two subscription buttons start the billing
     * flow with product ids from string resources, and the other button falls back to the coin
     * dialog.
     */
    public void showDialogNew() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.new_purchase_dialog);
        ((TextView) dialog.findViewById(R.id.txtapp)).setText(getResources().getString(R.string.gopremium));
        Button dialogButton = dialog.findViewById(R.id.btn_no);
        dialogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchasePremium_dialog();
            }
        });


        Button btn_inapp_ms = dialog.findViewById(R.id.btn_inapp_ms);
        btn_inapp_ms.setText(preferences.getString("pms_price", "$0.99"));
        btn_inapp_ms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ch = true;
                billingManager.launchPurchaseFlow(AddWatermark.this, getString(R.string.SIMPLY_SUBS_1_MONTH));
                dialog.dismiss();
            }
        });


        Button btn_inapp_ys = dialog.findViewById(R.id.btn_inapp_ys);
        btn_inapp_ys.setText(preferences.getString("pys_price", "$0.99"));
        btn_inapp_ys.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ch = true;
                billingManager.launchPurchaseFlow(AddWatermark.this, getString(R.string.SIMPLY_SUBS_1_YEAR));
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Order matters: setDataToWatermark fills waterMarkList first, so from here on every handler
     * takes its batch branch. Done is then swapped for Save.
     */
    private void changeSingleToBatch() {
        setDataToWatermark();
        addPreviewToTabHost();
        findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_done).setVisibility(View.GONE);
        headerText.setText(getResources().getString(R.string.preview));
    }

    /**
     * Wraps the whole list in a carrier WaterMark and starts SavingDataActivity with it and the
     * display area from init.
     */
    private void sendBatchDataToService() {
        WaterMark watermark = new WaterMark();
        watermark.setWaterMarkList(waterMarkList);
        Intent intent = new Intent(AddWatermark.this, SavingDataActivity.class);
        intent.putExtra("width", centerRelWidth);
        intent.putExtra("height", centerRelHeight);
        intent.putExtra("watermark", watermark);
        AddWatermark.this.startActivity(intent);

    }

    /**
     * Sends only the first noOfTrial entries. With 5 images and 2 trials, entries 0 and 1 go out;
     * subList returns a view of waterMarkList.
     */
    private void sendBatchDataToService(int noOfTrial) {
        WaterMark watermark = new WaterMark();
        if (waterMarkList.size() > noOfTrial) {
            watermark.setWaterMarkList(waterMarkList.subList(0, noOfTrial));
        } else {
            watermark.setWaterMarkList(waterMarkList);
        }
        Intent intent = new Intent(AddWatermark.this, SavingDataActivity.class);
        intent.putExtra("width", centerRelWidth);
        intent.putExtra("height", centerRelHeight);
        intent.putExtra("watermark", watermark);
        AddWatermark.this.startActivity(intent);

    }

    /**
     * Single-image Plus render from the cross_* fields. The freestyle overlay is hidden because
     * the composite already contains the logo.
     */
    private void createPlusLogoOnLayout() {

        plus_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
        cross_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        modeName = "Plus";
        if (waterMarkList.size() > 0)
            waterMarkList.get(preview_position).setPattern("Plus");
        cross_lay.setVisibility(View.VISIBLE);
        manual_lay.setVisibility(View.GONE);
        tile_lay.setVisibility(View.GONE);
        logo_lay.setVisibility(View.GONE);
        sourceFrame.post(new Runnable() {
            public void run() {
                orgBit1 = null;
                // The composite includes the photo, so it replaces the source image and
                // background_img is hidden.
                orgBit1 = createPlusBitmaponCanvas(orgBit, res_uri_bitmap, cross_rotate, cross_scale, cross_transparency);
                if (orgBit1 != null) {
                    if (logo_lay.getChildCount() > 0) {
                        logo_lay.setVisibility(View.GONE);
                    }
                    sourceImageView.setImageBitmap(null);
                    sourceImageView.setImageBitmap(orgBit1);
                    background_img.setVisibility(View.GONE);
                    sourceImageView.requestLayout();
                    sourceImageView.postInvalidate();
                }
            }
        });

    }

    /**
     * Same as the Plus path, but with corner lines, and it checks for a loaded logo itself.
     */
    private void createCrossLogoOnLayout() {
        if (res_uri_bitmap != null) {

            plus_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            cross_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
            modeName = "Cross";
            if (waterMarkList.size() > 0)
                waterMarkList.get(preview_position).setPattern("Cross");
            cross_lay.setVisibility(View.VISIBLE);
            manual_lay.setVisibility(View.GONE);
            tile_lay.setVisibility(View.GONE);
            sourceFrame.post(new Runnable() {
                public void run() {
                    orgBit1 = null;
                    orgBit1 = createcrossBitmaponCanvas(orgBit, res_uri_bitmap, cross_rotate, cross_scale, cross_transparency);
                    if (orgBit1 != null) {
                        if (logo_lay.getChildCount() > 0) {
                            logo_lay.setVisibility(View.GONE);
                        }
                        sourceImageView.setImageBitmap(null);
                        sourceImageView.setImageBitmap(orgBit1);
                        background_img.setVisibility(View.GONE);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                    }
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the tile controls and builds the tile layer; a missing logo shows a toast.
     */
    private void createTileLogoOnLayout() {
        if (res_uri_bitmap != null) {
            modeName = "Tile";
            if (waterMarkList.size() > 0)
                waterMarkList.get(preview_position).setPattern(modeName);
            tile_lay.setVisibility(View.VISIBLE);
            manual_lay.setVisibility(View.GONE);
            cross_lay.setVisibility(View.GONE);
            createandSetTile();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posted to the frame. The tile layer is transparent apart from the logos, so it goes into
     * background_img while sourceImageView keeps the plain photo.
     */
    private void createandSetTile() {
        sourceFrame.post(new Runnable() {
            public void run() {
                orgBit1 = null;
                // Batch mode reads the selected entry's tilesize, spacing, rotation and alpha;
                // single mode uses the tile_* fields.
                if (waterMarkList.size() > 0) {
                    orgBit1 = tileStyle(res_uri_bitmap, orgBit, preview_position);
                } else {
                    Log.d("tileScale", "   scale createandSetTile " + tile_scale);
                    orgBit1 = getTiledBitmap(res_uri_bitmap, tile_rotate, orgBit, tile_scale, tile_margin, tile_trans);
                }
                if (orgBit1 != null) {
                    if (logo_lay.getChildCount() > 0) {
                        logo_lay.setVisibility(View.GONE);
                    }
                    background_img.setVisibility(View.VISIBLE);
                    sourceImageView.setImageBitmap(orgBit);
                    background_img.setImageBitmap(null);
                    background_img.setImageBitmap(orgBit1);
                    sourceImageView.requestLayout();
                    sourceImageView.postInvalidate();
                    background_img.requestLayout();
                    background_img.postInvalidate();
                }
            }
        });
    }

    /**
     * First use creates the overlay through setwatermarkmode. Later uses only rescale and
     * re-anchor the existing rl and refresh both images.
     */
    private void createManualLogoOnLayout() {
        if (res_uri_bitmap != null) {
            modeName = "FreeStyle";
            if (waterMarkList.size() > 0)
                waterMarkList.get(preview_position).setPattern("FreeStyle");
            manual_lay.setVisibility(View.VISIBLE);
            logo_lay.setVisibility(View.VISIBLE);
            tile_lay.setVisibility(View.GONE);
            cross_lay.setVisibility(View.GONE);
            background_img.setVisibility(View.GONE);
            if (imageView == null) {
                setwatermarkmode(mode);
            } else {
                if (waterMarkList.size() > 0)
                    mode = waterMarkList.get(preview_position).getMode();
                Log.d("scsc", "  mode   " + sc);
                setScaledLogoToLayout(res_uri_bitmap, sc, mode);
                sourceImageView.setImageBitmap(null);
                sourceImageView.setImageBitmap(orgBit);
                imageView.setImageBitmap(res_uri_bitmap);
                sourceImageView.requestLayout();
                sourceImageView.postInvalidate();
                background_img.setVisibility(View.GONE);
                imageView.requestLayout();
                imageView.postInvalidate();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Computes the logo's top-left corner without margin for grid position mode. Example: a
     * 1000x800 photo with a 400x200 logo at sc 0.5 gives (800, 0) for mode 3 and (400, 350) for
     * mode 5.
     */
    private void getXy(int mode, float sc) {
        // A zero scale is treated as 1 so the natural size is used.
        if (sc == 0)
            sc = 1.0f;
        float width = rl_width * sc;
        float height = rl_height * sc;
        switch (mode) {
            case 0:
                // getWidth() / 2 is integer division, so a width of 1001 centers on 500.
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 1:
                positionx = 0;
                positiony = 0;
                break;
            case 2:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = 0;
                break;
            case 3:
                positionx = (orgBit.getWidth() - width);
                positiony = 0;
                break;
            case 4:
                positionx = 0;
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 5:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 6:
                positionx = (orgBit.getWidth() - width);
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 7:
                positionx = 0;
                positiony = (orgBit.getHeight() - height);
                break;
            case 8:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = (orgBit.getHeight() - height);
                break;
            case 9:
                positionx = (orgBit.getWidth() - width);
                positiony = (orgBit.getHeight() - height);
                break;
        }
    }

    /**
     * Same grid as getXy, but edge-anchored axes are pulled in by margin while centered axes are
     * not. With margin 20, mode 9 from the example above gives (780, 580).
     */
    private void getXyByScale(int mode, float sc) {
        if (sc == 0)
            sc = 1;
        float width = rl_width * sc;
        float height = rl_height * sc;
        switch (mode) {
            case 0:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 1:
                positionx = 0 + margin;
                positiony = 0 + margin;
                break;
            case 2:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = 0 + margin;
                break;
            case 3:
                positionx = (orgBit.getWidth() - width) - margin;
                positiony = 0 + margin;
                break;
            case 4:
                positionx = 0 + margin;
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 5:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 6:
                positionx = (orgBit.getWidth() - width) - margin;
                positiony = (orgBit.getHeight() / 2 - (height / 2f));
                break;
            case 7:
                positionx = 0 + margin;
                positiony = (orgBit.getHeight() - height) - margin;
                break;
            case 8:
                positionx = (orgBit.getWidth() / 2 - (width / 2f));
                positiony = (orgBit.getHeight() - height) - margin;
                break;
            case 9:
                positionx = (orgBit.getWidth() - width) - margin;
                positiony = (orgBit.getHeight() - height) - margin;
                break;
        }
    }

    /**
     * Moves rl from the unmargined anchor in positionx and positiony by margin toward the center
     * on the anchored axes. Mode 9 with position (800, 600) and margin 20 gives (780, 580). Modes
     * outside 1 to 9 leave rl where it is.
     */
    private void setXYMargin(int modeget, float margin) {
        if (modeget == 1) {
            nwx = positionx + margin;
            nwy = positiony + margin;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();

        } else if (modeget == 2) {
            nwx = positionx;
            nwy = positiony + margin;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();

        } else if (modeget == 3) {
            nwx = positionx - margin;
            nwy = positiony + margin;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        } else if (modeget == 4) {
            nwx = positionx + margin;
            nwy = positiony;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        } else if (modeget == 5) {
            nwx = positionx;
            nwy = positiony;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        } else if (modeget == 6) {
            nwx = positionx - margin;
            nwy = positiony;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        } else if (modeget == 7) {
            nwx = positionx + margin;
            nwy = positiony - margin;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        } else if (modeget == 8) {
            nwx = positionx;
            nwy = positiony - margin;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        } else if (modeget == 9) {
            nwx = positionx - margin;
            nwy = positiony - margin;
            this.margin = margin;
            rl.setX(nwx);
            rl.setY(nwy);
            rl.requestLayout();
            rl.postInvalidate();
        }
        // The margin is stored in every case, including modes that move nothing.
        this.margin = margin;
    }

    /**
     * Builds a photo-sized, transparent layer filled with the logo repeated in a rotated grid. The
     * photo itself is not drawn into it.
     */
    private Bitmap getTiledBitmap(Bitmap logo, float tile_rotate, Bitmap orgBit, float tile_scale, float tile_margin, float tile_trans) {
        Matrix matrix = new Matrix();
        float prog;

        // the tiled area covers the diagonal so the rotated pattern fills the whole image
        int width_sqr = orgBit.getWidth() * orgBit.getWidth();
        // Example: a 600x800 photo has diagonal 1000, so top is 100, left is 200, and the rect
        // runs from (-200, -100) to (800, 900).
        int height_sqr = orgBit.getHeight() * orgBit.getHeight();
        int diagonal = (int) Math.sqrt(width_sqr + height_sqr);
        int top = (diagonal - orgBit.getHeight()) / 2;
        int left = (diagonal - orgBit.getWidth()) / 2;

        Rect rect = new Rect(-left, -top, orgBit.getWidth() + left, orgBit.getHeight() + top);
        Paint paint = new Paint();
        Paint filterpaint = new Paint();
        filterpaint.setFilterBitmap(true);
        prog = tile_scale;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        // Scales the logo by tile_scale, with at least 1 pixel per side, so a 3-pixel side at 0.2
        // becomes 1 rather than 0.
        Bitmap t = Bitmap.createScaledBitmap(logo, Math.max(1, (int) (logo.getWidth() * prog)),
                Math.max(1, (int) (logo.getHeight() * prog)), true);

        // The tile cell is exactly the scaled logo's size, and the spacing comes from shrinking
        // the logo inside it.
        Bitmap tiled = Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvastile = new Canvas(tiled);
        Log.d("tile", " make bitmap   " + tile_margin);
        // Scales the logo about the cell center by the spacing factor. At 0.5 the logo covers the
        // middle half of the cell, leaving transparent gaps; at 1 logos touch; above 1 they are
        // cropped.
        matrix.postScale(tile_margin, tile_margin, (tiled.getWidth() / 2), (tiled.getHeight() / 2));
        canvastile.drawBitmap(t, matrix, filterpaint);

        // REPEAT on both axes repeats the cell across whatever is drawn with this paint.
        paint.setShader(new BitmapShader(tiled, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setAlpha((int) tile_trans);
        paint.setFilterBitmap(true);

        Bitmap b = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Rotates about the photo center before drawing the oversized rect, so the rotated grid
        // still reaches every corner.
        canvas.rotate(tile_rotate, orgBit.getWidth() / 2, orgBit.getHeight() / 2);
        canvas.drawRect(rect, paint);

        return b;

    }

    /**
     * Composites the photo with the logo centered, rotated and scaled, plus four lines from the
     * photo corners to the corners of the scaled logo box.
     */
    private Bitmap createcrossBitmaponCanvas(Bitmap orgBit, Bitmap res_uri_bitmap, float cross_rotate, float cross_scale, int cross_transparency) {

        Matrix matrix = new Matrix();

        int bitWidth = orgBit.getWidth();
        int bitHeight = orgBit.getHeight();

        int stwidth = res_uri_bitmap.getWidth();
        int stheight = res_uri_bitmap.getHeight();

        float bitcx = bitWidth / 2;
        float bitcy = bitHeight / 2;

        float stcx = stwidth / 2;
        float stcy = stheight / 2;

        // The logo is rotated and then scaled about its own center, and the translation moves that
        // center onto the photo center.
        matrix.preRotate(cross_rotate, stcx, stcy);
        matrix.postScale(cross_scale, cross_scale, stcx, stcy);

        float x = bitcx - stcx;
        float y = bitcy - stcy;
        matrix.postTranslate(x, y);

        Paint paint = new Paint();
        // Lines use the whiteTrans color at a 5dp stroke; cross_transparency affects only the logo
        // paint.
        paint.setColor(getResources().getColor(R.color.whiteTrans));

        paint.setStrokeWidth(new ImageUtils().dpToPx(getApplicationContext(), 5));
        paint.setAntiAlias(true);
        Paint paintalpha = new Paint();
        paintalpha.setAlpha(cross_transparency);
        paintalpha.setFilterBitmap(true);

        Bitmap drawnBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawnBitmap);
        // The photo is drawn first, then the logo with alpha, so the logo sits on top.
        canvas.drawBitmap(orgBit, 0, 0, null);
        canvas.drawBitmap(res_uri_bitmap, matrix, paintalpha);
        // Line ends use the scaled box without rotation. Example: a 1000x800 photo and a 400x200
        // logo at 0.5 give a 200x100 box at (400, 350), so the first line runs from (0, 0) to
        // (400, 350).
        float nwstwidth = stwidth * cross_scale;
        float nwstheight = stheight * cross_scale;
        float nwstcx = nwstwidth / 2;
        float nwstcy = nwstheight / 2;

        float nx = bitcx - nwstcx;
        float ny = bitcy - nwstcy;

        canvas.drawLine(0, 0, nx, ny, paint);
        canvas.drawLine(bitWidth, 0, nx + nwstwidth, ny, paint);
        canvas.drawLine(bitWidth, bitHeight, nx + nwstwidth, ny + nwstheight, paint);
        canvas.drawLine(0, bitHeight, nx, ny + nwstheight, paint);

        return drawnBitmap;
    }

    /**
     * Same composite as the cross version, but the lines run from the midpoints of the photo's
     * edges to the midpoints of the logo box's edges.
     */
    private Bitmap createPlusBitmaponCanvas(Bitmap orgBit, Bitmap res_uri_bitmap, float cross_rotate, float cross_scale, int cross_transparency) {

        Matrix matrix = new Matrix();

        int bitWidth = orgBit.getWidth();
        int bitHeight = orgBit.getHeight();

        int stwidth = res_uri_bitmap.getWidth();
        int stheight = res_uri_bitmap.getHeight();

        float bitcx = bitWidth / 2;
        float bitcy = bitHeight / 2;

        float stcx = stwidth / 2;
        float stcy = stheight / 2;

        matrix.preRotate(cross_rotate, stcx, stcy);
        matrix.postScale(cross_scale, cross_scale, stcx, stcy);

        float x = bitcx - stcx;
        float y = bitcy - stcy;
        matrix.postTranslate(x, y);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.whiteTrans));

        paint.setStrokeWidth(new ImageUtils().dpToPx(getApplicationContext(), 5));
        paint.setAntiAlias(true);
        Paint paintalpha = new Paint();
        paintalpha.setAlpha(cross_transparency);
        paintalpha.setFilterBitmap(true);

        Bitmap drawnBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawnBitmap);
        canvas.drawBitmap(orgBit, 0, 0, null);
        canvas.drawBitmap(res_uri_bitmap, matrix, paintalpha);

        float nwstwidth = stwidth * cross_scale;
        float nwstheight = stheight * cross_scale;
        float nwstcx = nwstwidth / 2;
        float nwstcy = nwstheight / 2;
        float nx = bitcx - nwstcx;
        float ny = bitcy - nwstcy;
        // With the cross example numbers, the lines are (500,0)-(500,350), (1000,400)-(600,400),
        // (500,800)-(500,450) and (0,400)-(400,400).
        canvas.drawLine((bitWidth / 2), 0, nx + (nwstwidth / 2), ny, paint);
        canvas.drawLine(bitWidth, (bitHeight / 2), nx + nwstwidth, ny + (nwstheight / 2), paint);
        canvas.drawLine((bitWidth / 2), bitHeight, nx + (nwstwidth / 2), ny + nwstheight, paint);
        canvas.drawLine(0, (bitHeight / 2), nx, ny + (nwstheight / 2), paint);

        return drawnBitmap;

    }

    /**
     * Appends one WaterMark per image, all with the settings currently on screen, and each gets a
     * new file name from createFileName.
     */
    private void setDataToWatermark() {
        waterMark1 = new WaterMark();

        for (int i = 0; i < parcelableUriArrayList.size(); i++) {
            filename = createFileName(i);
            // FreeStyle stores rl's placed position, size and rotation in bitmap pixels, with
            // alpha read from the transparency bar.
            if (modeName.equals("FreeStyle")) {
                waterMark = new WaterMark(
                        mode,
                        sc,
                        scale_percentage,
                        marginPercentage,
                        rl.getX(),
                        rl.getY(),
                        rl.getWidth(),
                        rl.getHeight(),
                        rl.getRotation(),
                        transparency_seekbar.getProgress(),
                        tile_seekbar.getProgress(),
                        orgBit.getWidth(),
                        orgBit.getHeight(),
                        modeName, res_uri,
                        parcelableUriArrayList.get(i), filename, tile_margin);
            } else if (modeName.equals("Tile")) {
                // Tile stores zero geometry. Rotation, alpha, tile progress and spacing come from
                // the tile_* fields.
                waterMark = new WaterMark(
                        mode,
                        sc,
                        scale_percentage,
                        marginPercentage,
                        0,
                        0,
                        0,
                        0,
                        tile_rotate,
                        tile_trans,
                        tile_progress,
                        orgBit.getWidth(),
                        orgBit.getHeight(),
                        modeName, res_uri,
                        parcelableUriArrayList.get(i), filename, tile_margin);
            } else if (modeName.equals("Cross")) {
                // Cross and Plus put cross_scale in the scale slot that FreeStyle and Tile fill
                // with sc.
                waterMark = new WaterMark(
                        mode,
                        cross_scale,
                        scale_percentage,
                        marginPercentage,
                        0,
                        0,
                        0,
                        0,
                        cross_rotate,
                        cross_transparency,
                        tile_progress,
                        orgBit.getWidth(),
                        orgBit.getHeight(),
                        modeName, res_uri,
                        parcelableUriArrayList.get(i), filename, tile_margin);
            } else if (modeName.equals("Plus")) {
                waterMark = new WaterMark(
                        mode,
                        cross_scale,
                        scale_percentage,
                        marginPercentage,
                        0,
                        0,
                        0,
                        0,
                        cross_rotate,
                        cross_transparency,
                        tile_progress,
                        orgBit.getWidth(),
                        orgBit.getHeight(),
                        modeName, res_uri,
                        parcelableUriArrayList.get(i), filename, tile_margin);
            }

            // If modeName matched none of the four names, the WaterMark built on the previous pass
            // is appended again.
            waterMarkList.add(waterMark);
        }

        waterMark1.setWaterMarkList(waterMarkList);

    }


    /**
     * Rebuilds the tab bar for batch mode as Preview, Logo, Pattern, and opens on Preview with the
     * preview strip attached.
     */
    private void addPreviewToTabHost() {
        tabHostLogo.removeAllTabs();
        tabHostLogo.addTab(getResources().getString(R.string.preview),
                centerRelWidth, height, 3);
        tabHostLogo.addTab(getResources().getString(R.string.logo),
                centerRelWidth, height, 3);
        tabHostLogo.addTab(getResources().getString(R.string.pattern),
                centerRelWidth, height, 3);

        tabHostLogo.setOnTabClickListener(new TabHost.OnTabClickListener() {
            @Override
            public void onTabClick(int position, String tabName) {
                tabHostLogo.setTabSelected(position);
                if (position == 0) {
                    preview_container.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.GONE);
                    pattern_container.setVisibility(View.GONE);

                }

                if (position == 1) {
                    preview_container.setVisibility(View.GONE);
                    pattern_container.setVisibility(View.GONE);
                    logo_container.setVisibility(View.VISIBLE);
                    logo_recycler.setAdapter(logoadapter);
                }
                if (position == 2) {
                    logo_container.setVisibility(View.GONE);
                    preview_container.setVisibility(View.GONE);
                    pattern_container.setVisibility(View.VISIBLE);

                }
            }
        });

        tabHostLogo.setTabSelected(0);
        preview_container.setVisibility(View.VISIBLE);
        logo_container.setVisibility(View.GONE);
        pattern_container.setVisibility(View.GONE);

        previewRecycler.setAdapter(previewadapter);

    }

    /**
     * Stores the grid position on the selected entry, computes its anchor, then either creates the
     * overlay or reuses it with the current margin.
     */
    private void setwatermarkmode(final int modeget) {
        if (sc == 0) {
            sc = 1.0f;
        }

        if (waterMarkList.size() > 0)
            waterMarkList.get(preview_position).setMode(modeget);
        getXy(modeget, sc);

        if (imageView == null) {
            // When called on the UI thread, this runs at once, so imageView exists by the time the
            // caller continues.
            runOnUiThread(new Runnable() {
                public void run() {
                    addmodetolayout(positionx, positiony);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    imageView.setImageBitmap(res_uri_bitmap);
                    setXYMargin(modeget, margin);
                }
            });

        }
    }

    /**
     * Creates rl and its ImageView inside logo_lay on first use. It then waits for a layout pass
     * so the image's measured size can be scaled.
     */
    private void addmodetolayout(float posX, float posY) {
        if (imageView == null) {
            rl = new RelativeLayout(getApplicationContext());
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.setLayoutParams(params);

            imageView = new ImageView(AddWatermark.this);
            imageView.setImageBitmap(res_uri_bitmap);
            RelativeLayout.LayoutParams paramsrl1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(paramsrl1);
            rl.addView(imageView, paramsrl1);
            logo_lay.addView(rl);
        } else {
            imageView.setImageBitmap(res_uri_bitmap);
        }

        rl.requestLayout();
        rl.postInvalidate();

        // Runs after layout, when imageView.getWidth() is the logo's displayed width. rl is sized
        // to that width times sc, and the image is then stretched to fill rl.
        imageView.post(new Runnable() {
            public void run() {
                sc = scaleprogress / 100f;
                float X, Y;
                Log.d("scsc", "  mode imageView  " + sc);
                // Mode 9 places rl against the bottom-right from the measured size; other modes
                // use the passed anchor. getXy and setXYMargin below then place it again with the
                // margin.
                if (mode == 9) {
                    X = orgBit.getWidth() - (imageView.getWidth() * sc);
                    Y = orgBit.getHeight() - (imageView.getHeight() * sc);
                } else {
                    X = posX;
                    Y = posY;
                }
                rl.getLayoutParams().width = (int) (imageView.getWidth() * sc);
                rl.getLayoutParams().height = (int) (imageView.getHeight() * sc);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                rl.setX(X);
                rl.setY(Y);
                // Progress 180 maps to rotation 360, which is upright. Because these listeners
                // also react to programmatic changes, the overlay's rotation and 128 alpha are
                // applied as well.
                rotation_seekbar.setProgress(180);
                margin_seekbar.setProgress((int) margin);
                transparency_seekbar.setProgress(128);
                getXy(mode, sc);
                setXYMargin(mode, margin);

                runOnUiThread(new Runnable() {
                    public void run() {

                        imageView.setImageBitmap(res_uri_bitmap);
                        background_img.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The dialog does not block, so the method returns the mode as it is when the dialog opens. A
     * later OK with a number updates mode and re-places the logo, while empty text just closes the
     * dialog.
     */
    private int showwatermarkmodeDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_modenumber, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog b = dialogBuilder.create();
        TextView view1 = dialogView.findViewById(R.id.headertext);

        TextView ok = dialogView.findViewById(R.id.ok_palette);
        TextView cancel = dialogView.findViewById(R.id.cancel_palette);

        final EditText tag_name = dialogView.findViewById(R.id.tag_name);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!((tag_name.getText().toString()).equals(""))) {
                    mode = Integer.parseInt(tag_name.getText().toString());
                    setwatermarkmode(mode);
                    b.dismiss();
                }
                b.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();

        return mode;
    }

    /**
     * Builds "Photo_" + current milliseconds + index, so with timestamp T and index 3 the name is
     * Photo_T3. It also sets count to index + 1.
     */
    private String createFileName(int num) {
        String timestamp = Long.toString(System.currentTimeMillis());
        String photoFile = "Photo_" + timestamp + num;
        count = num + 1;
        return photoFile;
    }

    /**
     * Compares the class name of the given service with each entry returned by
     * ActivityManager.getRunningServices.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires the pattern panel: the reopen button, the three close buttons, the grid-position strip
     * and the FreeStyle, Cross and Tile selectors. Tile starts highlighted.
     */
    void showPatternClick(boolean numOK) {
        RelativeLayout manualClick = findViewById(R.id.imageManualLay);
        RelativeLayout crossClick = findViewById(R.id.imageCrossLay);
        RelativeLayout tileClick = findViewById(R.id.imageTileLay);
        final ImageView imgManual = findViewById(R.id.imgManual);
        final ImageView imgCross = findViewById(R.id.imgCross);
        final ImageView imgTile = findViewById(R.id.imgTile);

        final TextView textViewManual = findViewById(R.id.t1);
        final TextView textViewCross = findViewById(R.id.t2);
        final TextView textViewTile = findViewById(R.id.t3);

        ImageView closeManual = findViewById(R.id.imageDownManual);
        ImageView closeCross = findViewById(R.id.imageDownCross);
        ImageView closeTile = findViewById(R.id.imageDownTile);
        imageUp = findViewById(R.id.imageUp);
        imageUp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                freeMemory();
                imageUp.setVisibility(View.GONE);
                // Reopens the panel recorded by manualCheckNum; the freestyle case also shows the
                // overlay layer.
                if (manualCheckNum == 0) {
                    manual_lay.setVisibility(View.VISIBLE);
                    logo_lay.setVisibility(View.VISIBLE);
                    tile_lay.setVisibility(View.GONE);
                    cross_lay.setVisibility(View.GONE);
                } else if (manualCheckNum == 1) {
                    cross_lay.setVisibility(View.VISIBLE);
                    manual_lay.setVisibility(View.GONE);
                    tile_lay.setVisibility(View.GONE);
                } else if (manualCheckNum == 2) {
                    tile_lay.setVisibility(View.VISIBLE);
                    manual_lay.setVisibility(View.GONE);
                    cross_lay.setVisibility(View.GONE);
                }
            }
        });

        closeManual.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imageUp.setVisibility(View.VISIBLE);
                manual_lay.setVisibility(View.GONE);
                manualCheckNum = 0;
            }

        });
        closeCross.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imageUp.setVisibility(View.VISIBLE);
                cross_lay.setVisibility(View.GONE);
                manualCheckNum = 1;
            }

        });
        closeTile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imageUp.setVisibility(View.VISIBLE);
                tile_lay.setVisibility(View.GONE);
                manualCheckNum = 2;
            }

        });
        textViewTile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
        imgTile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
        ToneAdapter toneAdapter = new ToneAdapter(getApplicationContext());
        RecyclerView patternRecycler = findViewById(R.id.manualRecy);
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        patternRecycler.setLayoutManager(lm);
        patternRecycler.setHasFixedSize(true);
        patternRecycler.setAdapter(toneAdapter);
        patternRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Strip item i selects grid position i + 1, so the first item is top-left.
                        mode = position + 1;
                        if (waterMarkList.size() > 0)
                            waterMarkList.get(preview_position).setMode(mode);
                        setwatermarkmode(mode);
                    }
                }));

        manualClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeMemory();

                imgManual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                imgCross.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgTile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewManual.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                textViewCross.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewTile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                manualClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color));
                crossClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));
                tileClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));

                imageUp.setVisibility(View.GONE);
                if (res_uri_bitmap != null) {
                    modeName = "FreeStyle";
                    // In batch mode the entry's stored mode and the new pattern name are kept, and
                    // AsyncPreview redraws with the current bitmaps.
                    if (waterMarkList.size() > 0) {
                        mode = waterMarkList.get(preview_position).getMode();
                        if (waterMarkList.size() > 0) {
                            waterMarkList.get(preview_position).setPattern(modeName);
                            if (asyncPreview != null) {
                                if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                                    asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                                    asyncPreview.execute();
                                }
                            } else {
                                asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                                asyncPreview.execute();
                            }
                        }
                    } else {
                        getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                                res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                        // The runOnUiThread inside setwatermarkmode runs at once on the UI thread,
                        // so imageView has been created before the next lines use it.
                        createManualLogoOnLayout();
                        Log.d("scsc", "   sc  in manual   " + sc);
                        sourceImageView.setImageBitmap(null);
                        sourceImageView.setImageBitmap(orgBit);
                        imageView.setImageBitmap(res_uri_bitmap);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        background_img.setVisibility(View.GONE);
                        imageView.requestLayout();
                        imageView.postInvalidate();

                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow as the FreeStyle selector, for the Cross pattern.
        crossClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeMemory();
                imgManual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgCross.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                imgTile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewManual.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewCross.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                textViewTile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                manualClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));
                crossClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color));
                tileClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));

                imageUp.setVisibility(View.GONE);
                if (res_uri_bitmap != null) {
                    modeName = "Cross";
                    if (waterMarkList.size() > 0) {
                        Log.d("crossS", "  check  in async " + waterMarkList.get(preview_position).getscale());
                        waterMarkList.get(preview_position).setPattern(modeName);
                        if (asyncPreview != null) {
                            if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                                asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                                asyncPreview.execute();
                            }
                        } else {
                            asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                            asyncPreview.execute();
                        }
                    } else {
                        getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                                res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                        createCrossLogoOnLayout();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow again, for the Tile pattern.
        tileClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeMemory();
                imgManual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgCross.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgTile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                textViewManual.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewCross.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewTile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));

                manualClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));
                crossClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));
                tileClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color));

                imageUp.setVisibility(View.GONE);
                if (res_uri_bitmap != null) {
                    modeName = "Tile";
                    if (waterMarkList.size() > 0) {
                        waterMarkList.get(preview_position).setPattern(modeName);
                        if (asyncPreview != null) {
                            if (asyncPreview.getStatus() == AsyncTask.Status.FINISHED) {
                                asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                                asyncPreview.execute();
                            }
                        } else {
                            asyncPreview = new AsyncPreview(preview_position, null, true, orgBit, res_uri_bitmap);
                            asyncPreview.execute();
                        }
                    } else {
                        getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                                res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                        createTileLogoOnLayout();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // When called with true from the logo tab, only the highlight colors are reset to Tile.
        if (numOK) {
            try {
                imgManual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgCross.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgTile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                textViewManual.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewCross.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textViewTile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                manualClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));
                crossClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color_pattern));
                tileClick.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_color));
            } catch (Exception e) {
            }
        }
    }

    /**
     * A path is accepted only if the bounds-only decode reports a height above 0 and the text
     * after the last dot is jpg, jpeg or png in any case, so "/x/logo.PNG" passes. A path with no
     * dot uses the whole path as its extension.
     */
    public boolean IsSupportedFile(String filePath) {
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1), filePath.length());
        List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
        boolean ch = false;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        int actualHeight = bmOptions.outHeight;
        if (actualHeight > 0)
            if (FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
                ch = true;
        return ch;
    }

    /**
     * Starts PosterActivity with the given ratio and fixed extras.
     */
    private void callActivity(String s) {
        Intent intent = new Intent(this, PosterActivity.class);
        intent.putExtra("ratio", s);
        intent.putExtra("position", "0");
        intent.putExtra("profile", "no");
        intent.putExtra("hex", "no");
        intent.putExtra("loadUserFrame", true);
        intent.putExtra("class", true);
        intent.putExtra("back", true);
        startActivity(intent);
    }

    /**
     * Requests finalization and garbage collection, which the runtime may act on or not.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Accepts null and ignores a failure while closing.
     */
    private void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Back asks for confirmation first; only Yes leaves the screen, with a slide-out animation.
     */
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.back_dialog);

        Button dialogButton = dialog.findViewById(R.id.btn_no);
        dialogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AddWatermark.super.onBackPressed();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Fits the bitmap into the screen width and the screen height less 135dp. Null input returns
     * null, and an exception returns the input unchanged.
     */
    public Bitmap resize(Bitmap bitmap) {
        Bitmap resizedBitmap;
        if (bitmap != null) {
            try {
                int wr, hr;
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                hr = height - new ImageUtils().dpToPx(getApplicationContext(), 135);
                wr = width;
                resizedBitmap = new ImageUtils().resizeBitmap(bitmap, wr, hr);
            } catch (Exception e) {
                resizedBitmap = bitmap;
            }
        } else {
            resizedBitmap = null;
        }

        return resizedBitmap;
    }

    /**
     * Rebuilds the logo strip each time the screen returns, so logos saved meanwhile appear.
     * latestPath is cleared after being passed once.
     */
    protected void onResume() {
        super.onResume();
        try {
            logo_recycler.post(new Runnable() {
                @Override
                public void run() {
                    uri.clear();
                    int countFolder = getFromSdcard();
                    logoadapter = new RecyclerResAdapter(AddWatermark.this, uri, countFolder, latestPath);
                    logoadapter.setListner(onLogoClickListener);
                    logo_recycler.setAdapter(logoadapter);
                    logoadapter.notifyDataSetChanged();
                    latestPath = null;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Loads whatever is missing in the background and builds the selected entry's pattern there.
     * The views and seek bars are then set from that entry in onPostExecute.
     */
    public class AsyncPreview extends AsyncTask<Void, Void, Bitmap> {
        int pos;
        Uri uri;
        boolean val;
        float margin_new = 0.0f;
        /**
         * This field shadows the activity's scaleprogress, which doInBackground leaves alone.
         */
        float scaleprogress;

        public AsyncPreview(int pos, Uri uri, boolean val, Bitmap orgBitmapNew, Bitmap res_uri_bitmap_new) {
            this.pos = pos;
            this.uri = uri;
            this.val = val;
            // Assigning the activity's fields here means a new task replaces the shared photo and
            // logo before it runs; passing null forces doInBackground to reload them.
            orgBit = orgBitmapNew;
            res_uri_bitmap = res_uri_bitmap_new;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is hidden again only in onPostExecute's branch where a logo was loaded.
            progressShow.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... url) {

            if (orgBit == null) {
                try {
                    orgBit = decodeBitmapUri(uri);
                    orgBit = resize(orgBit);
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            // The photo is pushed to the view from the UI thread, and the frame is sized to it, as
            // in onCreate.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (orgBit != null) {
                        sourceImageView.setImageBitmap(null);
                        sourceImageView.setImageBitmap(orgBit);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orgBit.getWidth(), orgBit.getHeight());
                        sourceFrame.setLayoutParams(params);
                        sourceFrame.requestLayout();
                        sourceFrame.postInvalidate();
                    }

                }
            });
            // Without a logo bitmap, the logo is loaded from the entry's stored Uri. A path
            // beginning "/drawable" is read as a stream and then resampled; any other path is
            // resampled from the Uri. Both target the photo's shorter side.
            if (res_uri_bitmap == null) {
                final Uri res_uri = waterMarkList.get(pos).getWatermark();
                if (res_uri.getPath().startsWith("/drawable")) {
                    InputStream stream = null;
                    try {
                        stream = getContentResolver().openInputStream(res_uri);
                        res_uri_bitmap = BitmapFactory.decodeStream(stream);
                        res_uri_bitmap = new ImageUtils().getResampleImageBitmap1(res_uri_bitmap, AddWatermark.this,
                                (orgBit.getWidth() < orgBit.getHeight()) ? orgBit.getWidth() : orgBit.getHeight());
                    } catch (IOException e) {
                    } finally {
                        closeStream(stream);
                    }
                } else {
                    try {
                        res_uri_bitmap = new ImageUtils().getResampleImageBitmap(res_uri, AddWatermark.this,
                                (orgBit.getWidth() < orgBit.getHeight()) ? orgBit.getWidth() : orgBit.getHeight());
                    } catch (IOException e) {
                    }
                }

            }
            Bitmap canvasE2 = null;
            if (res_uri_bitmap != null) {
                // Sets seek bar ranges and returns the margin in pixels, which onPostExecute puts
                // back on the margin bar.
                margin_new = getDefaultParams(orgBit.getWidth(), orgBit.getHeight(),
                        res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());
                float seekbar_max = getMaxScaleValue(orgBit.getWidth(), orgBit.getHeight(),
                        res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight()) * 100f;
                float sctemp;

                sctemp = waterMarkList.get(pos).getScale_percentage();


                // The same restore rule as getDefaultParams: a stored percent above 1 maps back
                // onto this photo's range, otherwise a quarter of it is used.
                if (sctemp > 1) {
                    scaleprogress = ((sctemp * seekbar_max) / 100f);
                } else {
                    scaleprogress = (seekbar_max / 4);
                }

                float scale = scaleprogress / 100f;
                sc = scale;
                final String mode_name_wm = waterMarkList.get(pos).getPattern();
                // FreeStyle adjusts the overlay instead of building a bitmap, so the result stays
                // null for that pattern.
                if (mode_name_wm.equalsIgnoreCase("FreeStyle")) {
                    freeStyle(res_uri_bitmap, pos, scale);
                } else if (mode_name_wm.equalsIgnoreCase("Tile")) {
                    canvasE2 = tileStyle(res_uri_bitmap, orgBit, pos);
                } else if (mode_name_wm.equalsIgnoreCase("Cross")) {
                    canvasE2 = crossStyle(res_uri_bitmap, orgBit, pos);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                plus_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                cross_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (mode_name_wm.equalsIgnoreCase("Plus")) {
                    canvasE2 = plusStyle(res_uri_bitmap, orgBit, pos);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                plus_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_color));
                                cross_style_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            } catch (Exception e) {
                            }
                        }
                    });
                }

            }
            return canvasE2;
        }

        @Override
        protected void onPostExecute(Bitmap canvasE2) {
            super.onPostExecute(canvasE2);
            // A failed logo load shows the add-logo toast.
            if (res_uri_bitmap == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_logo_alert), Toast.LENGTH_SHORT).show();
            } else {
                final String mode_name_wm = waterMarkList.get(pos).getPattern();

                if (mode_name_wm != null) {
                    if (mode_name_wm.equalsIgnoreCase("FreeStyle")) {
                        modeName = "FreeStyle";
                        manual_lay.setVisibility(View.VISIBLE);
                        logo_lay.setVisibility(View.VISIBLE);
                        tile_lay.setVisibility(View.GONE);
                        cross_lay.setVisibility(View.GONE);
                        background_img.setVisibility(View.GONE);
                        sourceImageView.setImageBitmap(null);
                        sourceImageView.setImageBitmap(orgBit);
                        imageView.setImageBitmap(res_uri_bitmap);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        imageView.requestLayout();
                        imageView.postInvalidate();
                        rl.requestLayout();
                        rl.postInvalidate();

                        margin_seekbar.setProgress(((int) margin_new));
                        size_seekbar.setProgress((int) scaleprogress);

                        // Stored rotations of 360 or more came from bar positions of 180 and up,
                        // so 180 is subtracted; lower rotations get 180 added. For example, 380
                        // gives 200 and -90 gives 90.
                        if (waterMarkList.get(pos).getRotation() >= 360.0) {
                            rotation_seekbar.setProgress(((int) waterMarkList.get(pos).getRotation() - 180));
                        } else {
                            rotation_seekbar.setProgress(((int) waterMarkList.get(pos).getRotation() + 180));
                        }

                        transparency_seekbar.setProgress(waterMarkList.get(pos).getTransparency());
                    } else if (mode_name_wm.equalsIgnoreCase("Tile")) {
                        if (logo_lay.getChildCount() > 0) {
                            logo_lay.setVisibility(View.GONE);
                        }
                        modeName = "Tile";
                        if (waterMarkList.size() > 0)
                            waterMarkList.get(pos).setPattern("Tile");
                        tile_lay.setVisibility(View.VISIBLE);
                        manual_lay.setVisibility(View.GONE);
                        cross_lay.setVisibility(View.GONE);
                        background_img.setVisibility(View.VISIBLE);
                        sourceImageView.setImageBitmap(orgBit);
                        background_img.setImageBitmap(null);
                        background_img.setImageBitmap(canvasE2);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        background_img.requestLayout();
                        background_img.postInvalidate();

                        // Spacing factor times 10 gives the bar position, so 0.5 gives 5.
                        float margin = waterMarkList.get(pos).getMarginTile() * 10f;
                        Log.d("checlInOutPut", "  getRotation()  tile " + waterMarkList.get(pos).getRotation());
                        tile_seekbar.setProgress((int) scaleprogress);
                        tile_margin_seekbar.setProgress((int) margin);
                        if (waterMarkList.get(pos).getRotation() >= 360.0) {
                            tile_rotation.setProgress(((int) waterMarkList.get(pos).getRotation() - 180));
                        } else {
                            tile_rotation.setProgress(((int) waterMarkList.get(pos).getRotation() + 180));
                        }
                        tile_transparency.setProgress(waterMarkList.get(pos).getTransparency());
                    } else if (mode_name_wm.equalsIgnoreCase("Cross")) {
                        modeName = "Cross";
                        if (waterMarkList.size() > 0)
                            waterMarkList.get(pos).setPattern("Cross");
                        cross_lay.setVisibility(View.VISIBLE);
                        manual_lay.setVisibility(View.GONE);
                        tile_lay.setVisibility(View.GONE);
                        if (logo_lay.getChildCount() > 0) {
                            logo_lay.setVisibility(View.GONE);
                        }
                        sourceImageView.setImageBitmap(null);
                        sourceImageView.setImageBitmap(canvasE2);
                        background_img.setVisibility(View.GONE);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        if (waterMarkList.get(pos).getRotation() >= 360.0) {
                            cross_rotation_seekbar.setProgress(((int) waterMarkList.get(pos).getRotation() - 180));
                        } else {
                            cross_rotation_seekbar.setProgress(((int) waterMarkList.get(pos).getRotation() + 180));
                        }
                        cross_transparency_seekbar.setProgress(waterMarkList.get(pos).getTransparency());
                        cross_size_seekbar.setProgress((int) scaleprogress);
                    } else if (mode_name_wm.equalsIgnoreCase("Plus")) {
                        modeName = "Plus";
                        if (waterMarkList.size() > 0)
                            waterMarkList.get(pos).setPattern("Plus");
                        cross_lay.setVisibility(View.VISIBLE);
                        manual_lay.setVisibility(View.GONE);
                        tile_lay.setVisibility(View.GONE);
                        logo_lay.setVisibility(View.GONE);
                        sourceImageView.setImageBitmap(null);
                        sourceImageView.setImageBitmap(canvasE2);
                        background_img.setVisibility(View.GONE);
                        sourceImageView.requestLayout();
                        sourceImageView.postInvalidate();
                        cross_size_seekbar.setProgress((int) scaleprogress);
                        if (waterMarkList.get(pos).getRotation() >= 360.0) {
                            cross_rotation_seekbar.setProgress(((int) waterMarkList.get(pos).getRotation() - 180));
                        } else {
                            cross_rotation_seekbar.setProgress(((int) waterMarkList.get(pos).getRotation() + 180));
                        }
                        cross_transparency_seekbar.setProgress(waterMarkList.get(pos).getTransparency());

                    }
                }
                progressShow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the entry to FreeStyle. It creates the overlay on first use, or else rescales it on
     * the UI thread with the entry's grid position.
     */
    public void freeStyle(final Bitmap res_uri_bitmap, final int pos, final float sc) {
        modeName = "FreeStyle";
        if (waterMarkList.size() > 0)
            waterMarkList.get(pos).setPattern("FreeStyle");
        if (imageView == null) {
            setwatermarkmode(mode);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    setScaledLogoToLayout(res_uri_bitmap, sc, waterMarkList.get(pos).getMode());
                }
            });
        }
    }

    /**
     * Turns the entry's tilesize into a scale by dividing by 100, so 68 gives 0.68. Its spacing,
     * rotation and alpha are passed to getTiledBitmap.
     */
    public Bitmap tileStyle(final Bitmap res_uri_bitmap, final Bitmap orgBit, final int pos) {
        float tile_scale = waterMarkList.get(pos).getTilesize() / 100f;
        float setTileProgressNum = waterMarkList.get(pos).getMarginTile();

        return getTiledBitmap(res_uri_bitmap, waterMarkList.get(pos).getRotation(),
                orgBit, tile_scale, setTileProgressNum, waterMarkList.get(pos).getTransparency());
    }

    /**
     * Builds the cross composite from the entry's rotation, scale and alpha instead of the cross_*
     * fields.
     */
    public Bitmap crossStyle(final Bitmap res_uri_bitmap, final Bitmap orgBit, final int pos) {
        return createcrossBitmaponCanvas(orgBit, res_uri_bitmap,
                waterMarkList.get(pos).getRotation(), waterMarkList.get(pos).getscale(), waterMarkList.get(pos).getTransparency());
    }

    /**
     * Builds the plus composite from the entry's rotation, scale and alpha.
     */
    public Bitmap plusStyle(final Bitmap res_uri_bitmap, final Bitmap orgBit, final int pos) {
        return createPlusBitmaponCanvas(orgBit, res_uri_bitmap,
                waterMarkList.get(pos).getRotation(), waterMarkList.get(pos).getscale(), waterMarkList.get(pos).getTransparency());
    }

    /**
     * One-button message dialog. Failures while building it are swallowed.
     */
    void showMessage(String title, String msg) {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_message);
            TextView text_title = dialog.findViewById(R.id.title);
            TextView text_msg = dialog.findViewById(R.id.msg);
            text_title.setText(title);
            text_msg.setText(msg);
            Button btn_yes = dialog.findViewById(R.id.btn_yes);
            btn_yes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Releases in this order: the receiver registered in onCreate, then the bitmaps. The bitmaps
     * are recycled, so nothing may draw them afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager = null;
        unregisterReceiver(removewatermark_update);
        imageUri = null;
        sourceFrame = null;
        if (orgBit != null) {
            orgBit.recycle();
            orgBit = null;
        }
        if (orgBit1 != null) {
            orgBit1.recycle();
            orgBit1 = null;
        }
        if (res_uri_bitmap != null) {
            res_uri_bitmap.recycle();
            res_uri_bitmap = null;
        }
        try {
            sourceImageView = null;
            background_img = null;
            waterMark = null;
            waterMark1 = null;
            waterMarkData = null;
            waterMarkList = null;

            filename = null;

            tabHostLogo = null;
            logo_recycler = null;
            if (previewRecycler != null) {
                previewRecycler.removeAllViews();
                previewRecycler = null;
            }
            logoadapter = null;
            previewadapter = null;
            logo_lay = null;
            logo_container = null;
            pattern_container = null;
            preview_container = null;
            preview_uri = null;
            rl = null;
            res_uri = null;
            size_seekbar = null;
            rotation_seekbar = null;
            margin_seekbar = null;
            transparency_seekbar = null;
            tile_seekbar = null;
            tile_rotation = null;
            tile_margin_seekbar = null;
            tile_transparency = null;
            cross_size_seekbar = null;
            cross_transparency_seekbar = null;
            cross_rotation_seekbar = null;
            params = null;
            imageView = null;
            manual_lay = null;
            tile_lay = null;
            cross_lay = null;
            modeName = null;
            cross_style_btn = null;
            plus_style_btn = null;
            parcelable_intent = null;
            parcelableUriArrayList = null;
            activity = null;
            mode_name_wm = null;
            headerText = null;
            listFile = null;
            uri = null;
            uri1 = null;
            imageUp = null;
            progressShow = null;
            asyncPreview = null;
            latestPath = null;
        } catch (Exception e) {

        }

        // Glide's disk cache is cleared on a worker thread and its memory cache on the calling
        // thread, because Glide requires those threads for the two calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(AddWatermark.this).clearDiskCache();
            }
        }).start();
        Glide.get(this).clearMemory();
        freeMemory();
    }
}
