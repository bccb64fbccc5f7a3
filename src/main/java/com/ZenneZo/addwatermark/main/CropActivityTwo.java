/*
 * Shows a crop screen over a bitmap that another screen leaves in a static field. The "value"
 * extra picks the source: "image" reads SelectImageTwoActivity.selectedBitmap and starts locked to
 * 1:1, while "sticker" reads PosterActivity.sharedBitmap and slides in the ratio panel. Each ratio
 * button runs highlightRatioButton to restyle the row and setCropRatio to configure the crop view.
 * On done, the crop goes into the static croppedImage. Image mode then returns RESULT_OK, and
 * sticker mode calls back into the poster screen. Callers must set the source bitmap before
 * launching and read croppedImage afterwards, because no bitmap travels in intent extras.
 */
package com.ZenneZo.addwatermark.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.addwatermark.R;
import com.canhub.cropper.CropImageView;
import app.ui2.WindowUtils;

public class CropActivityTwo extends Activity {
    CropImageView cropView;
    /**
     * Holds "image" or "sticker". When neither value arrives, sourceBitmap also stays null and
     * onCreate finishes the screen.
     */
    String cropMode;
    /**
     * Static output shared with other screens; each successful crop replaces it.
     */
    public static Bitmap croppedImage;
    RelativeLayout doneLayout, rotateLayout, stickerPanel, cancelLayout, closeLayout;
    /**
     * Starts as the input bitmap and is overwritten with the cropped result when done is tapped.
     */
    Bitmap sourceBitmap;
    Animation showAnimation;
    Typeface typeface;
    TextView titleView;

    Button freeRatioButton;
    Button squareRatioButton;
    Button ratio1x2Button;
    Button ratio2x1Button;
    Button ratio2x3Button;
    Button ratio3x2Button;
    Button ratio3x4Button;
    Button ratio3x5Button;
    Button ratio4x3Button;
    Button ratio4x5Button;
    Button ratio4x7Button;
    Button ratio5x3Button;
    Button ratio5x4Button;
    Button ratio5x6Button;
    Button ratio5x7Button;
    Button ratio9x16Button;
    Button ratio16x9Button;

    /**
     * A value of -1 in either ratio argument means only the fixed flag changes. For example,
     * (false, -1, -1) frees the crop box and leaves the earlier ratio values on the view
     * untouched.
     */
    private void setCropRatio(boolean fixed, int nRatio, int dRatio)
    {
        cropView.setFixedAspectRatio(fixed);
        if(nRatio != -1 && dRatio != -1)
            cropView.setAspectRatio(nRatio, dRatio);
    }

    /**
     * Walks all 17 buttons: the one whose id matches gets the selected background and text color,
     * and every other button is reset. An id that matches none leaves the whole row unselected.
     * The method relies on onCreate having filled ratioButtons.
     */
    private void highlightRatioButton(int id)
    {
        for (int i = 0; i < ratioButtons.length; i++)
        {
            if(ratioButtons[i].getId() == id)
            {
                ratioButtons[i].setBackgroundResource(R.drawable.selected_blue_round_btn);
                ratioButtons[i].setTextColor(getResources().getColor(R.color.c_FF8086A9));
            }
            else
            {
                ratioButtons[i].setBackgroundResource(R.drawable.unselected_blue_round_btn);
                ratioButtons[i].setTextColor(getResources().getColor(R.color.c_FF555A77));
            }
        }
    }

    /**
     * The length must equal the number of assignments in onCreate (indexes 0 to 16); a new ratio
     * button needs both a larger array and a new slot.
     */
    Button[] ratioButtons = new Button[17];

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Copies the current configuration and pins fontScale to 1.0, so the system font-size
        // setting does not enlarge text on this screen.
        Configuration newOverride = new Configuration(base.getResources().getConfiguration());
        newOverride.fontScale = 1.0f;
        applyOverrideConfiguration(newOverride);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after the back navigation.
        this.overridePendingTransition(0, R.anim.exit_ri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, R.color.c_FF100C23);
        setContentView(R.layout.crop_activity);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.closeLayout);

        // Captured once here; it stays null if PosterActivity has not set its instance, and the
        // done handler checks for that.
        posterCallback = PosterActivity.instance;

        cancelLayout = (RelativeLayout)findViewById(R.id.cancelLayout);
        rotateLayout = (RelativeLayout)findViewById(R.id.rotateLayout);
        stickerPanel = (RelativeLayout)findViewById(R.id.stickerPanel);
        closeLayout = (RelativeLayout)findViewById(R.id.closeLayout);
        // Hidden by default; only sticker mode shows it.
        stickerPanel.setVisibility(View.INVISIBLE);
        cropView = (CropImageView)findViewById(R.id.cropView);
        doneLayout = (RelativeLayout)findViewById(R.id.doneLayout);

        // Each button is stored both in its own field and in ratioButtons, which
        // highlightRatioButton iterates.
        ratioButtons[0] = freeRatioButton = (Button)findViewById(R.id.freeRatioButton);
        ratioButtons[1] = squareRatioButton = (Button)findViewById(R.id.squareRatioButton);
        ratioButtons[2] = ratio1x2Button = (Button)findViewById(R.id.ratio1x2Button);
        ratioButtons[3] = ratio2x1Button = (Button)findViewById(R.id.ratio2x1Button);
        ratioButtons[4] = ratio2x3Button = (Button)findViewById(R.id.ratio2x3Button);
        ratioButtons[5] = ratio3x2Button = (Button)findViewById(R.id.ratio3x2Button);
        ratioButtons[6] = ratio3x4Button = (Button)findViewById(R.id.ratio3x4Button);
        ratioButtons[7] = ratio3x5Button = (Button)findViewById(R.id.ratio3x5Button);
        ratioButtons[8] = ratio4x3Button = (Button)findViewById(R.id.ratio4x3Button);
        ratioButtons[9] = ratio4x5Button = (Button)findViewById(R.id.ratio4x5Button);
        ratioButtons[10] = ratio4x7Button = (Button)findViewById(R.id.ratio4x7Button);
        ratioButtons[11] = ratio5x3Button = (Button)findViewById(R.id.ratio5x3Button);
        ratioButtons[12] = ratio5x4Button = (Button)findViewById(R.id.ratio5x4Button);
        ratioButtons[13] = ratio5x6Button = (Button)findViewById(R.id.ratio5x6Button);
        ratioButtons[14] = ratio5x7Button = (Button)findViewById(R.id.ratio5x7Button);
        ratioButtons[15] = ratio9x16Button = (Button)findViewById(R.id.ratio9x16Button);
        ratioButtons[16] = ratio16x9Button = (Button)findViewById(R.id.ratio16x9Button);

        titleView = (TextView)findViewById(R.id.freestyleText);
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.action_sheet_view_show);

        typeface = ScreenUtils.getTypeface(this);

        // Only the free and square buttons get the custom typeface.
        freeRatioButton.setTypeface(typeface, Typeface.NORMAL);
        squareRatioButton.setTypeface(typeface, Typeface.NORMAL);

        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String value = bundle.getString("value");
                if(value != null) {
                    if(value.equals("image")) {
                        cropMode = "image";
                        sourceBitmap = SelectImageTwoActivity.selectedBitmap;
                        // Image mode starts at a fixed square crop, though no ratio button is
                        // highlighted yet.
                        cropView.setFixedAspectRatio(true);
                        cropView.setAspectRatio(1, 1);
                    } else if(value.equals("sticker")) {
                        cropMode = "sticker";
                        sourceBitmap = PosterActivity.sharedBitmap;
                        stickerPanel.setVisibility(View.VISIBLE);
                        stickerPanel.startAnimation(showAnimation);
                    }
                }
            }
        }

        // Without a source bitmap the screen shows a toast and finishes. The listener setup below
        // still runs, because finish() does not return early from onCreate.
        if(sourceBitmap != null) {
            cropView.setImageBitmap(sourceBitmap);
        } else {
            Toast.makeText(this, getResources().getString(R.string.SIMPLY_NO_IMAGE_LOADED), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Tapping the content area closes the screen the same way the close button does, without
        // setting a result.
        findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.exit_ri);
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.exit_ri);
            }
        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps once cropping has started
                if (!processing) {
                    // The flag is never reset, so each instance of this screen crops at most once.
                    processing = true;
                    sourceBitmap = cropView.getCroppedImage();
                    if(sourceBitmap != null) {
                        // The result is published through the static field before the screen
                        // finishes, so the receiving screen can read it when it resumes.
                        croppedImage = sourceBitmap;
                        if(cropMode.equals("image")) {
                            // No data intent is attached; the caller has to read croppedImage.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Sticker mode sets no result and instead notifies the poster screen
                            // before closing.
                            if(posterCallback != null) posterCallback.applyStickerDefaults();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.SIMPLY_IMAGE_NOT_LOADED), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                // Runs on every tap, including repeats ignored by the processing guard.
                overridePendingTransition(0, R.anim.exit_ri);
            }
        });

        freeRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.freeRatioButton);
                // Turns off the fixed ratio and leaves the last ratio numbers on the view.
                setCropRatio(false, -1, -1);
            }
        });
        squareRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.squareRatioButton);
                setCropRatio(true, 1, 1);
            }
        });

        ratio1x2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio1x2Button);
                // The arguments are width then height, so 1:2 gives a box twice as tall as it is
                // wide; the remaining buttons follow the same pattern.
                setCropRatio(true, 1, 2);
            }
        });

        ratio2x1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio2x1Button);
                setCropRatio(true, 2, 1);
            }
        });

        ratio2x3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio2x3Button);
                setCropRatio(true, 2, 3);
            }
        });

        ratio3x2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio3x2Button);
                setCropRatio(true, 3, 2);
            }
        });
        ratio3x4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio3x4Button);
                setCropRatio(true, 3, 4);
            }
        });
        ratio3x5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio3x5Button);
                setCropRatio(true, 3, 5);
            }
        });
        ratio4x3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio4x3Button);
                setCropRatio(true, 4, 3);
            }
        });
        ratio4x5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio4x5Button);
                setCropRatio(true, 4, 5);
            }
        });
        ratio4x7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio4x7Button);
                setCropRatio(true, 4, 7);
            }
        });

        ratio5x3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio5x3Button);
                setCropRatio(true, 5, 3);
            }
        });
        ratio5x4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio5x4Button);
                setCropRatio(true, 5, 4);
            }
        });
        ratio5x6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio5x6Button);
                setCropRatio(true, 5, 6);
            }
        });

        ratio5x7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio5x7Button);
                setCropRatio(true, 5, 7);
            }
        });

        ratio9x16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio9x16Button);
                // 9:16 is a tall portrait box, and 16:9 below is its landscape mirror.
                setCropRatio(true, 9, 16);
            }
        });

        ratio16x9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightRatioButton(R.id.ratio16x9Button);
                setCropRatio(true, 16, 9);
            }
        });
    }
    /**
     * Guards the done handler against running the crop twice.
     */
    private boolean processing = false;
    /**
     * Receives applyStickerDefaults in sticker mode; it may be null.
     */
    CropCallback posterCallback;
}
