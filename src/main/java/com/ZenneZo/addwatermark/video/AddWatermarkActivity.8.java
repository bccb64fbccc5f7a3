package com.ZenneZo.addwatermark.video;

import editor.WatermarkEditor;
import editor.ActivityListener;

import app.image.ImageUtils2;

import adapters.PdfPageAdapter;
import sticker.ComponentInfo;
import sticker.StickerView;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.WatermarkInfo;
import java.util.ArrayList;

public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerListener, ActivityListener, View.OnClickListener {

    private float widthRatio;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private TextView titleText;
    RelativeLayout mainLayout;
    WatermarkEditor watermarkEditor;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private CustomFrameLayout leftFrame;
    private CustomFrameLayout canvasFrame;
    private CustomFrameLayout centerFrame;
    private ImageView previewImage;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView alphaImage;
    private RecyclerView thumbnailList;
    private GuidelineImageView guidelineView;
    private final float density;
    private final ActivityResultLauncher permissionLauncher;
    float viewScale;
    private ArrayList imageUris;
    private ArrayList watermarkList;
    private int currentIndex;
    private int templateId;
    private float heightRatio;
    private boolean busy2;

    /*
     * Copies the current watermark onto every other chosen image, rescaled and
     * repositioned for that image's size, then shows the thumbnail strip.
     */
    private class InstructionTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        protected Boolean buildWatermarkItems(final String... strings) {
            WatermarkInfo templateInfoNew = (WatermarkInfo) watermarkList.get(currentIndex);
            // Starts at 1, so no entry is built for the first chosen image; each later image gets
            // one appended entry.
            for (int i = 1; i < imageUris.size(); i++) {
                int[] imageDimensions = ImageUtils2.getImageDimensionsWithExif2(AddWatermarkActivity.this, (Uri) imageUris.get(i), new ErrorLogger());
                // Images whose size can't be read or is not positive get no entry, so
                // watermarkList can end up shorter than imageUris.
                if (imageDimensions != null && imageDimensions[0] > 0 && imageDimensions[1] > 0) {
                    int overlayWidth = imageDimensions[0];
                    int overlayHeight = imageDimensions[1];
                    ComponentInfo newOverlay = new ComponentInfo(templateInfoNew.getOverlayStyle());
                    float oldWidth = templateInfoNew.getIndex();
                    float oldHeight = templateInfoNew.getColorIndex();
                    Log.i("Positions_Old_info", oldWidth + " height " + oldHeight + " newW " + overlayWidth + " newH " + overlayHeight);
                    int[] returnDimen = JniUtils.getResizeDimensJni(AddWatermarkActivity.this, (int) oldWidth, (int) oldHeight, overlayWidth, overlayHeight);
                    // Ratio of the resized width to the template image width, e.g. 540 / 1080 =
                    // 0.5; it scales the template alpha value stored in the new entry.
                    float scaleFactor = (float) returnDimen[0] / oldWidth;
                    int newAlpha = returnDimen[1];
                    float newWidth = newOverlay.getWidth();
                    float newHeight = newOverlay.getHeight();
                    float newX = newOverlay.getX();
                    float newY = newOverlay.getY();
                    StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                    float angle = newOverlay.getRotation();
                    float oldWidth2 = templateInfoNew.getDelay();
                    float oldHeight2 = templateInfoNew.getFadeOut();
                    float[] resizedDimens = JniUtils.getResizeDimensFloatJni(AddWatermarkActivity.this, oldWidth2, oldHeight2, newWidth, newHeight);
                    float resizedWidth = resizedDimens[0];
                    float resizedHeight = resizedDimens[1];
                    // Shift the origin by half the size change so the resized overlay keeps the
                    // same center, e.g. 200 wide resized to 150 moves x right by 25.
                    newX += (newWidth - resizedWidth) / 2;
                    newY += (newHeight - resizedHeight) / 2;
                    double[] res = ImageUtils.calculateWMPosition(oldWidth, oldHeight, newX, newY, resizedWidth, resizedHeight, angle, overlayWidth, overlayHeight);
                    newOverlay.setX((float) res[0]);
                    newOverlay.setY((float) res[1]);
                    newOverlay.setWidth((int) Math.round(res[2]));
                    newOverlay.setHeight((int) Math.round(res[3]));
                    // Read back the rounded values so the grid lookup uses the same integers the
                    // overlay now holds.
                    resizedWidth = newOverlay.getWidth();
                    resizedHeight = newOverlay.getHeight();
                    newX = newOverlay.getX();
                    newY = newOverlay.getY();
                    // Half of the width and height are taken with integer division
                    int gridLocation = JniUtils.getCurrentGridJni(AddWatermarkActivity.this, (int) (newX + ((int) resizedWidth / 2)), (int) (newY + ((int) resizedHeight / 2)), overlayWidth, overlayHeight);

                    watermarkList.add(
                            new WatermarkInfo(templateId, overlayWidth,
                                    overlayHeight, gridLocation,
                                    (Uri) imageUris.get(i), templateInfoNew.getOverlayUri(),
                                    newOverlay, templateInfoNew.getLayoutMode(), templateInfoNew.getTransition(),
                                    templateInfoNew.getTextSize(), templateInfoNew.getAngle(),
                                    templateInfoNew.getSpacing(), templateInfoNew.getDuration(),
                                    templateInfoNew.getRotation(), templateInfoNew.getOffsetX(),
                                    templateInfoNew.getOffsetY(), templateInfoNew.getBounds(), (scaleFactor * templateInfoNew.getAlpha()),
                                    templateInfoNew.getStyle(), templateInfoNew.getDelay(), templateInfoNew.getFadeOut()));
                }
            }
            // The result is never checked by onPostExecute.
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Any Exception or Error while rebuilding the screen is logged rather than allowed to
            // end the activity.
            try {
                progressDialog.dismiss();
                ScreenUtils.freeMemory();
                findViewById(R.id.save_WM_BTN).setVisibility(View.GONE);
                findViewById(R.id.next_BTN).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                // -1 is RelativeLayout.TRUE; LEFT_OF keeps the title clear of the next button that
                // has just been made visible.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.next_BTN);
                titleText.setLayoutParams(layoutParams);

                titleText.setText(getResources().getString(R.string.adjust_result));

                // With a single entry there is nothing to page through, so the thumbnail strip and
                // navigation stay hidden.
                if (watermarkList.size() > 1) {
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(fadeInAnimation);
                    thumbnailList = findViewById(R.id.thumbnailRecyclerView);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(AddWatermarkActivity.this, LinearLayoutManager.HORIZONTAL, false);

                    thumbnailList.setLayoutManager(layoutManager);
                    thumbnailList.setHasFixedSize(true);
                    PdfPageAdapter gridAdapter = new PdfPageAdapter(AddWatermarkActivity.this, imageUris, false, 0);
                    thumbnailList.setAdapter(gridAdapter);
                    gridAdapter.setOnPageClickListener(new PdfPageAdapter.OnPageClickListener() {
                        @Override
                        public void onPageClick(int position, Uri pageUri) {
                            // While busy2 is set, a tap resets the editor instead of switching
                            // images.
                            if (!busy2) {
                                // Called before currentIndex changes, so it acts on the image
                                // being left.
                                updateNavigationButtons();
                                currentIndex = position;
                                previousButton.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                                // Previous is hidden on the first image and next on the last.
                                if (currentIndex <= 0) {
                                    previousButton.setVisibility(View.GONE);
                                }
                                if (currentIndex + 1 >= imageUris.size()) {
                                    nextButton.setVisibility(View.GONE);
                                }
                                // Guards the render against a position beyond the chosen images.
                                if (currentIndex < imageUris.size())
                                    new RenderPresetTask().execute(new String[0]);
                            } else {
                                watermarkEditor.reset();
                            }
                        }
                    });
                    // The first thumbnail is marked as selected to start with, whatever
                    // currentIndex holds.
                    gridAdapter.setHighlighted(0);
                    topLayout.setVisibility(View.VISIBLE);
                    // Fewer entries than images means some images were skipped as unreadable in
                    // the background step.
                    if (!(watermarkList.size() == imageUris.size())) {
                        showMessageDialog(getResources().getString(R.string.some_failed), false);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddWatermarkActivity.this, R.style.CustomAlertDialogTheme);
            progressDialog.setMessage(getResources().getString(R.string.processRs_image));
            // The dialog cannot be dismissed by the user, which blocks input until onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return buildWatermarkItems(strings);
        }
    }
}
