/*
 * Hosts the background picker's pages in one container and reports the user's pick back to the
 * caller. Tabs and the starting extra both go through showPage, which swaps in the matching
 * fragment and highlights its tab. Pages report through GradientDialogListener: onGradientSelected
 * packs the choice into the result and closes, while onClose just closes. On the own-photo page, a
 * camera or gallery result is kept in selectedBitmap and opens CropActivityTwo. A successful crop
 * closes this screen with profile "no".
 */
package com.ZenneZo.addwatermark.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import app.image.ImageUtils2;
import app.sticker.BackgroundPickerFragment;
import app.sticker.ColorPickerFragment;
import app.sticker.GradientFragment;
import app.sticker.MediaPickerFragment;
import app.sticker.TextureFragment;
import image.callbacks.BitmapCallback;

/**
 * The poster's background picker. Its pages (extra "tabposition"): 0 background images, 1 textures,
 * 2 own photo, 3 gradient, 4 colour. The choice goes back to the poster editor as the result:
 * "profile" (the type, or "no" for an own photo left in CropActivityTwo.croppedImage), "ratio",
 * "backgroundName", "color", "colorArr", "typeGradient", "orintation", "prog_radious", "updateSticker".
 */
public class SelectImageTwoActivity extends AppCompatActivity implements GradientDialogListener {
    /**
     * Only a RESULT_OK from this request ends the picker. Any other request code is passed on to
     * the image processors below.
     */
    private static final int CROP_REQUEST = 5;
    /** The colour in use when the picker opened (hex without '#', or "no"), for the colour page. */
    public static String selectedColorHex = "";
    /** The photo picked on the own-photo page, handed to CropActivityTwo. */
    public static Bitmap selectedBitmap;
    private static final int[] TABS = {R.id.tab_background, R.id.tab_texture, R.id.tab_photo, R.id.tab_gradient, R.id.tab_color};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);
        String hex = getIntent().getStringExtra("hex");
        // A missing extra leaves the colour page with "". Otherwise a leading '#' is dropped, so
        // "#FF0000" is stored as "FF0000".
        selectedColorHex = hex == null ? "" : hex.replace("#", "");
        // Tab i opens page i, so the order of TABS must match the cases in showPage.
        for (int i = 0; i < TABS.length; i++) {
            final int page = i;
            findViewById(TABS[i]).setOnClickListener(v -> showPage(page));
        }
        // After recreation, the fragment manager restores the page that was showing. Only a fresh
        // start opens the requested one.
        if (savedInstanceState == null) {
            showPage(getIntent().getIntExtra("tabposition", 0));
        }
    }

    private void showPage(int page) {
        Fragment fragment;
        // Any number other than 1–4, including 0, opens the background images page.
        switch (page) {
            case 1:
                fragment = new TextureFragment();
                break;
            case 2:
                fragment = new MediaPickerFragment();
                break;
            case 3:
                fragment = new GradientFragment();
                // Only the gradient page receives the launch extras, so it can start from the
                // values the caller passed in.
                fragment.setArguments(getIntent().getExtras());
                break;
            case 4:
                fragment = new ColorPickerFragment();
                break;
            default:
                fragment = new BackgroundPickerFragment();
        }
        // The open page's tab turns teal and the rest grey. An out-of-range page, such as 7, shows
        // background images with no tab highlighted.
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(i == page ? R.color.st_teal_color : R.color.c_FF555A77));
        }
        // Replacing keeps a single page in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.background_page, fragment).commit();
    }

    @Override
    public void onGradientSelected(String name, String type, String hex, GradientDrawable.Orientation orientation,
                                   int[] colors, String gradientType, int radius, String ratio, boolean updateSticker) {
        Intent result = new Intent();
        result.putExtra("profile", type);
        result.putExtra("backgroundName", name);
        result.putExtra("ratio", ratio);
        result.putExtra("color", hex);
        result.putExtra("colorArr", colors);
        result.putExtra("typeGradient", gradientType);
        // Orientation is an enum, so it travels as a Serializable extra. colors may be null and is
        // passed on as given.
        result.putExtra("orintation", orientation);
        result.putExtra("prog_radious", radius);
        result.putExtra("updateSticker", updateSticker);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClose() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }

    /** The own-photo page's camera (906) and gallery (907) results go to the crop screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_REQUEST) {
            // A cancelled crop leaves the user on the picker to choose again.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent().putExtra("profile", "no"));
                finish();
            }
            // Returning here keeps the crop result away from the camera and gallery processors.
            return;
        }
        // Shared by both processors. A null bitmap means nothing was picked, and the crop screen
        // stays closed.
        BitmapCallback picked = bitmap -> {
            if (bitmap != null) {
                selectedBitmap = bitmap;
                // CropActivityTwo gets the photo through the static selectedBitmap rather than the
                // intent.
                startActivityForResult(new Intent(this, CropActivityTwo.class).putExtra("value", "image"), CROP_REQUEST);
            }
        };
        // Every non-crop result goes to both processors with the same callback, so whichever one
        // yields a bitmap opens the crop screen.
        ImageUtils2.processCameraResult(this, requestCode, resultCode, picked, new ErrorLogger());
        ImageUtils2.processGalleryResult(this, requestCode, resultCode, data, picked, new ErrorLogger());
    }
}
