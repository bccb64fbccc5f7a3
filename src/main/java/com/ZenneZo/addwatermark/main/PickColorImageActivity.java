/*
 * Lets the user pick a color by touching a bitmap that the caller leaves in the static
 * pickedBitmap before launching. The bitmap is resized to the screen, and the image view is sized
 * to match it exactly, so touch coordinates map one-to-one to pixel coordinates. Touch down and
 * move sample the pixel under the finger and preview it in the colorPicker swatch. Done returns
 * the color along with the "way", "visiPosition" and "style" extras unchanged, so the caller can
 * tell where to apply it. Back or cancel recycles the bitmap and clears the static field.
 */
package com.ZenneZo.addwatermark.main;

import com.ZenneZo.addwatermark.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LayoutStyle;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;

public class PickColorImageActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the "color" extra, which defaults to 0 (Color.TRANSPARENT) when
     * absent.
     */
    int selectedColor = Color.WHITE;
    String launchWay;
    int visiblePosition = 0;
    /**
     * Kept as FREESTYLE unless the "style" extra is a LayoutStyle.
     */
    LayoutStyle fillStyle = LayoutStyle.FREESTYLE;
    float touchX, touchY, screenWidth, screenHeight;
    public static Bitmap pickedBitmap;
    int toolbarOffset;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration newOverride = new Configuration(base.getResources().getConfiguration());
        newOverride.fontScale = 1.0f;
        applyOverrideConfiguration(newOverride);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The image view is cleared before recycling so it never draws a recycled bitmap. Nulling
        // the static field means the next launch needs a fresh bitmap.
        if (pickedBitmap != null) {
            ((ImageView) findViewById(R.id.colorImageView)).setImageDrawable(null);
            pickedBitmap.recycle();
            pickedBitmap = null;
        }
        this.finish();
        this.overridePendingTransition(0, R.anim.exit_ri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, R.color.c_FF100C23);
        setContentView(R.layout.pick_color_image_activity);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.closeLayout);

        launchWay = getIntent().getStringExtra("way");
        visiblePosition = getIntent().getIntExtra("visiPosition", 0);
        selectedColor = getIntent().getIntExtra("color", 0);

        // The instanceof test rejects both a missing extra and one of another type.
        if(getIntent().getSerializableExtra("style") instanceof LayoutStyle) {
            fillStyle = (LayoutStyle)getIntent().getSerializableExtra("style");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        toolbarOffset = 55;
        // The usable height is the display height in pixels minus toolbarOffset.
        screenHeight = metrics.heightPixels - toolbarOffset;

        final ImageView imageView = (ImageView)findViewById(R.id.colorImageView);
        ((TextView) findViewById(R.id.toolbarTitle)).setTypeface(ScreenUtils.getTypeface(this));

        try {
            // Replaces the static bitmap with the resized copy. If a NullPointerException is
            // thrown in this block, for example because no bitmap is available, it is logged and
            // the screen closes.
            pickedBitmap = ImageUtils.resizeBitmap(this, pickedBitmap, (int) screenWidth, (int) screenHeight);
            imageView.getLayoutParams().width = pickedBitmap.getWidth();
            imageView.getLayoutParams().height = pickedBitmap.getHeight();
            imageView.setImageBitmap(pickedBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            this.finish();
        }

        RelativeLayout doneLayout = (RelativeLayout)findViewById(R.id.pickColorDoneLayout);
        RelativeLayout cancelLayout = (RelativeLayout)findViewById(R.id.pickColorCancelLayout);
        final ImageView colorPicker = (ImageView) findViewById(R.id.colorPicker);
        colorPicker.setBackgroundColor(selectedColor);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {
                            // Only upper bounds are checked here. A negative coordinate, such as x
                            // = -3 from a drag past the left edge, reaches getPixel, which throws
                            // IllegalArgumentException; the catch below turns that into
                            // TRANSPARENT.
                            if (pickedBitmap != null && touchX < pickedBitmap.getWidth() && touchY < pickedBitmap.getHeight()) {
                                selectedColor = pickedBitmap.getPixel((int) touchX, (int) touchY);
                                colorPicker.setBackgroundColor(selectedColor);
                            } else {
                                selectedColor = Color.TRANSPARENT;
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            ErrorLogger.log(e, "Exception");
                            selectedColor = Color.TRANSPARENT;
                        }
                        break;
                    // Same sampling as ACTION_DOWN, so dragging updates the color continuously.
                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {
                            if (pickedBitmap != null && touchX < pickedBitmap.getWidth() && touchY < pickedBitmap.getHeight()) {
                                selectedColor = pickedBitmap.getPixel((int) touchX, (int) touchY);
                                colorPicker.setBackgroundColor(selectedColor);
                            } else {
                                selectedColor = Color.TRANSPARENT;
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            ErrorLogger.log(e, "Exception");
                            selectedColor = Color.TRANSPARENT;
                        }
                        break;
                    default:
                        break;
                }
                // Returning true keeps the move events coming after the initial down.
                return true;
            }
        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Echoes the launch extras so the caller can route the chosen color back to the
                // element that requested it.
                Intent intent = new Intent();
                intent.putExtra("way", launchWay);
                intent.putExtra("visiPosition", visiblePosition);
                intent.putExtra("color", selectedColor);
                intent.putExtra("style", fillStyle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.exit_ri);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the back path for its cleanup; no result is set, so the caller receives
                // RESULT_CANCELED.
                onBackPressed();
            }
        });
    }
}
