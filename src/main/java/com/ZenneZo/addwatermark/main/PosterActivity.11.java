package com.ZenneZo.addwatermark.main;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ads.AdManager;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import editor.EditorClickListener;
import app.image.ImageUtils2;
import app.image.MediaHelper;
import sticker.ComponentInfo;
import sticker.StickerView;
import storage.PosterRenderer;
import storage.TemplateDatabaseHelper;
import app.ui2.BorderedStickerView;
import app.ui2.TextStyle2;
import uz.shift.colorpicker.LineColorPicker;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, EditorClickListener {

    SeekBar opacitySeekBar;
    float scaleFactor;
    RelativeLayout mainLayout;
    SeekBar bgAlphaSeek;
    RelativeLayout headerLayout;
    RelativeLayout footerLayout;
    RelativeLayout textOptionsLayout;
    RelativeLayout stickerOptionsLayout;
    RelativeLayout backgroundOptionsLayout;
    RelativeLayout colorOptionsLayout;
    RelativeLayout fontOptionsLayout;
    RelativeLayout shadowOptionsLayout;
    RelativeLayout opacityOptionsLayout;
    LinearLayout posterLayer;
    LinearLayout alignLayer;
    String currentText;
    LinearLayout colorLayer;
    LinearLayout fontLayer;
    LinearLayout shadowLayer;
    LinearLayout opacityLayer;
    public ColorListener controller;
    SharedPreferences.Editor prefsEditor;
    RelativeLayout canvasLayout;
    LinearLayout textMenuLayer;
    ImageButton btnClose;
    RelativeLayout backgroundLayer;
    LinearLayout stickerMenuLayer;
    ImageButton btnSave;
    RelativeLayout bottomBarLayer;
    private Animation fadeAnimation;
    RelativeLayout bottomLayout;
    RelativeLayout bottomLayer;
    int currentTemplateId;
    ProgressDialog progressDialog;
    RelativeLayout editPanel;
    RelativeLayout guideLayout;
    float posterWidth;
    HashMap fontMap;
    float posterHeight;
    RelativeLayout textToolLayout;
    private LineColorPicker colorPicker;
    RelativeLayout stickerToolLayout;
    RelativeLayout backgroundToolLayout;
    RelativeLayout saveToolLayout;
    SeekBar activeSeekBar = null;
    String backgroundPath = "";
    String backgroundId = "";
    String currentBgKey = "";
    String currentShapeKey = "";
    String videoPath = "";
    int lastActionId = 0;
    boolean backgroundVisible = true;
    boolean allLoaded = true;
    int textColor2 = Color.parseColor("#ffffff");
    String fontName = "default";
    String backgroundDrawable = "0";
    String gravity = "C";
    int fillColor = Color.parseColor("#000000");
    int shadowColor = Color.parseColor("#000000");
    int shadowProgress = 0;
    int textAlpha = 100;
    int backgroundAlpha = 0;
    int bgColor = 0;
    float lastHeight = -1.0F;
    float targetSize = 0.0F;
    int pendingTemplateIndex = 0;
    int selectedIndex = -1;
    int maxSize = 640;
    private float fontScale = 1.0F;
    private float maxScale = 1.0F;
    private Uri imageUri = null;
    private boolean isDirty = false;
    boolean hasTemplate = false;
    private AddWatermarkApplication app = null;

    /**
     * Two modes. With isSave it stores a record of the file path; otherwise it renders that
     * record, writes the image and retries at smaller sizes on failure
     */
    private class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        Bitmap snapshot = null;
        String path;
        boolean saveMode;

        public SaveImageTask(String filePath, boolean isSave) {
            path = filePath;
            saveMode = isSave;

            // The watermark overlay is captured here for non-premium users
            if (!isSave && app != null && !app.isPremiumAvailable()) {
                // Done in the constructor rather than doInBackground because a view's drawing
                // cache must be read on the UI thread; the layer is shown only for the capture,
                // then hidden again
                posterLayer.setVisibility(View.VISIBLE);
                posterLayer.setDrawingCacheEnabled(true);
                snapshot = Bitmap.createBitmap(posterLayer.getDrawingCache());
                posterLayer.setDrawingCacheEnabled(false);
                posterLayer.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean imageSaved = false;
            if (saveMode) {
                // The inserted record id becomes selectedIndex, which the export pass renders
                // later
                selectedIndex = (int) saveWatermarkRecord("SAVEPICTURE", path);
            } else {
                try {
                    // With no record (-1) nothing is rendered and the task reports failure
                    if (selectedIndex != -1) {
                        // A pendingTemplateIndex of 0 keeps the current maxSize, 640 at start;
                        // values 1 to 4 step it down to 480, 320, 240 and 160
                        Log.e("Count", "" + pendingTemplateIndex);
                        // Each retry renders with a smaller size limit
                        if (pendingTemplateIndex == 1) {
                            maxSize = 480;
                        } else if (pendingTemplateIndex == 2) {
                            maxSize = 320;
                        } else if (pendingTemplateIndex == 3) {
                            maxSize = 240;
                        } else if (pendingTemplateIndex == 4) {
                            maxSize = 160;
                        }
                        Bitmap renderedBitmap;
                        PosterRenderer renderer;
                        // Renders never go below 512 x 512; smaller targets are rendered at 512
                        // and scaled down afterwards
                        if (targetSize >= 512) {
                            renderer = new PosterRenderer(
                                    PosterActivity.this, targetSize, targetSize,
                                    null, false,
                                    maxSize, null, false
                            );
                            renderedBitmap = renderer.render(selectedIndex);
                        } else {
                            renderer = new PosterRenderer(
                                    PosterActivity.this, 512.0F, 512.0F,
                                    null, false,
                                    maxSize, null, false
                            );
                            renderedBitmap = renderer.render(selectedIndex);
                        }
                        // hasTemplate records whether this export carried the watermark overlay,
                        // whose render replaces the plain one
                        if (app != null && !app.isPremiumAvailable()) {
                            hasTemplate = true;
                            renderedBitmap = renderer.renderWithWatermark(snapshot);
                        } else {
                            hasTemplate = false;
                        }
                        // For example, targetSize 300 turns the 512 x 512 render into 300 x 300;
                        // the false flag skips bilinear filtering
                        if (targetSize < 512) {
                            renderedBitmap = Bitmap.createScaledBitmap(renderedBitmap, (int) targetSize, (int) targetSize, false);
                        }
                        // Both bitmaps are recycled once written, so neither may be used after
                        // this; snapshot is nulled to mark it spent
                        imageSaved = saveBitmapToFile(PosterActivity.this, renderedBitmap, true);
                        if (renderedBitmap != null) {
                            renderedBitmap.recycle();
                        }
                        if (snapshot != null) {
                            snapshot.recycle();
                            snapshot = null;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ErrorLogger.log(ex, "Exception");
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    ErrorLogger.log(ex, "Exception");
                }
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            ScreenUtils.freeMemory();
            if (saveMode) {
                // Only posters wider than 720 ask for a size; smaller ones export straight away at
                // 512
                if (posterWidth > 720.0F) {
                    showSizeDialog("Option");
                } else {
                    targetSize = 512.0F;
                    saveAsPng(currentText, false);
                }
            } else {
                // Success needs both a true result and an imageUri; a true result with a null
                // imageUri takes the retry path below
                if (result && imageUri != null) {
                    if (app != null) {
                        AdManager ads = app.ads;
                        ads.showInterstitial(PosterActivity.this, 1, () -> openShareScreen());
                    } else {
                        openShareScreen();
                    }
                    return;
                }
                // Saving failed: retry with a smaller size, up to four times
                if (pendingTemplateIndex != 0) {
                    if (pendingTemplateIndex < 4) {
                        pendingTemplateIndex++;
                        // Each retry cuts targetSize by 20%, e.g. 1000 to 800 to 640 to 512
                        targetSize = targetSize * 80.0F / 100.0F;
                        saveAsPng(currentText, false);
                    } else {
                        showSizeDialog("Error");
                    }
                } else {
                    showSizeDialog("BestSize");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PosterActivity.this);
            dialog.setMessage(getResources().getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Copies a bundled drawable into app storage under the file name taken from backgroundPath,
     * then loads it as the background
     */
    private class BackgroundTask extends AsyncTask<String, Void, Boolean> {

        private String category;
        private String title;
        private String tag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params must hold four entries: drawable name, category, title and tag
            String key = params[0];
            category = params[1];
            title = params[2];
            tag = params[3];

            boolean imageSaved = false;
            try {
                int resId = getResources().getIdentifier(key, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (bitmap != null) {
                    // Only a backgroundPath with a "/" and a jpg, jpeg or png ending is restored;
                    // the copy keeps its last path segment as file name
                    if (backgroundPath.contains("/") && (backgroundPath.endsWith(".jpg") || backgroundPath.endsWith(".jpeg") || backgroundPath.endsWith(".png"))) {
                        String[] arr = backgroundPath.split("/");
                        String fileName = arr[arr.length - 1];
                        ErrorLogger errorLogger = new ErrorLogger();
                        String filePath = MediaHelper.saveImageToAppStorage(PosterActivity.this, bitmap,
                                fileName, "backgrounds", errorLogger);
                        if (filePath != null) {
                            imageSaved = true;
                            // backgroundPath now points at the copy, which onPostExecute loads
                            backgroundPath = filePath;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "Exception");
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    ErrorLogger errorLogger = new ErrorLogger();
                    // An exception here is logged and the canvas is still cleared
                    Bitmap bitmap = ImageUtils2.getBitmapFromPath(backgroundPath, posterWidth, posterHeight, errorLogger);
                    prepareBitmap(category, title, bitmap, tag);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ErrorLogger.log(ex, "Exception");
                }
                canvasLayout.removeAllViews();
            }
        }
    }

    /**
     * Loads the texts and stickers of currentTemplateId, rescales them to posterWidth and places
     * them on the canvas in key order
     */
    private class ElementsLoadTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            TemplateDatabaseHelper db = TemplateDatabaseHelper.create(PosterActivity.this);
            // This stored template dimension is the base of scaleRatio below
            int oldTemplateWidth = db.getTemplateById(currentTemplateId).getHeight();
            ArrayList<TextStyle2> tStyles = db.loadTextsByTemplate(currentTemplateId);
            ArrayList<ComponentInfo> cInfos = db.loadComponentsByTemplateAndType(currentTemplateId, "STICKER");
            db.close();

            fontMap = new HashMap();
            // Scale stored element geometry to the current poster width
            float scaleRatio;
            // A zero or negative stored size leaves geometry unscaled. For example, posterWidth
            // 1080 over 720 gives 1.5, so a label "100,40" becomes "150,60"
            if (oldTemplateWidth > 0) {
                scaleRatio = posterWidth / oldTemplateWidth;
            } else {
                scaleRatio = 1.0F;
            }

            for (TextStyle2 tStyle : tStyles) {
                float newRotX = tStyle.getRotateX() * scaleRatio;
                float newRotY = tStyle.getRotateY() * scaleRatio;
                float newShadow = tStyle.getShadowRadius() * scaleRatio;
                float newFontWeight = tStyle.getMaxProgress() * scaleRatio;

                tStyle.setRotateX(newRotX);
                tStyle.setRotateY(newRotY);
                // Radius and weight are rounded to whole numbers after scaling
                tStyle.setShadowRadius(Math.round(newShadow));
                tStyle.setFontWeight(Math.round(newFontWeight));

                String position = tStyle.getLabel();
                // Positions are "x,y" integers; an empty string is kept as is, and scaled values
                // are truncated toward zero by the int cast
                if (!position.equals("")) {
                    String[] xy = position.split(",");
                    int x = Integer.parseInt(xy[0]);
                    int y = Integer.parseInt(xy[1]);

                    int newX = (int) (x * scaleRatio);
                    int newY = (int) (y * scaleRatio);
                    position = String.valueOf(newX) + "," + String.valueOf(newY);
                }
                tStyle.setLabel(position);

                // Texts and stickers share fontMap, so a later element with an equal key replaces
                // the earlier one
                fontMap.put(tStyle.getStartX(), tStyle);
            }

            for (ComponentInfo cInfo : cInfos) {
                float newX = cInfo.getX() * scaleRatio;
                float newY = cInfo.getY() * scaleRatio;
                float newW = cInfo.getWidth() * scaleRatio;
                float newH = cInfo.getHeight() * scaleRatio;

                cInfo.setX(newX);
                cInfo.setY(newY);
                cInfo.setWidth(Math.round(newW));
                cInfo.setHeight(Math.round(newH));

                String position = cInfo.getPosition();
                if (!position.equals("")) {
                    String[] xy = position.split(",");
                    int x = Integer.parseInt(xy[0]);
                    int y = Integer.parseInt(xy[1]);

                    int newXCoef = (int) (x * scaleRatio);
                    int newYCoef = (int) (y * scaleRatio);
                    position = String.valueOf(newXCoef) + "," + String.valueOf(newYCoef);
                }
                cInfo.setPosition(position);

                fontMap.put(cInfo.getKey(), cInfo);
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With no elements there is nothing to wait for, so the dialog closes here
            if (fontMap.size() == 0) progressDialog.dismiss();
            List keys = new ArrayList(fontMap.keySet());
            // Views are added in sorted key order, so each later view is stacked above the earlier
            // ones in canvasLayout
            Collections.sort(keys);
            for (int i = 0, size = keys.size(); i < size; i++) {
                Object obj = fontMap.get(keys.get(i));
                if (obj instanceof ComponentInfo) {
                    ComponentInfo cInfo = (ComponentInfo) obj;
                    String path = cInfo.getPath();
                    // A sticker with an empty path needs no file and is placed right away
                    if (path.equals("")) {
                        final StickerView stickerView = new StickerView(PosterActivity.this);
                        stickerView.setConfirmationbeforeDelete(true);
                        canvasLayout.addView(stickerView);
                        stickerView.setStickerListener(PosterActivity.this);
                        stickerView.setCanvasSize(posterWidth, posterHeight);
                        stickerView.setDrawWithPath(true);
                        stickerView.setComponent(cInfo, true, false);
                        stickerView.setScale(fontScale, maxScale);
                        stickerView.setContainerSize(editPanel.getWidth(), editPanel.getHeight());
                        stickerView.setBorderVisibility(false);
                        lastActionId++;
                    } else {
                        File file = new File(path);
                        boolean fileExists = file.exists() && file.canRead();
                        if (fileExists) {
                            final StickerView stickerView = new StickerView(PosterActivity.this);
                            stickerView.setConfirmationbeforeDelete(true);
                            canvasLayout.addView(stickerView);
                            stickerView.setStickerListener(PosterActivity.this);
                            stickerView.setCanvasSize(posterWidth, posterHeight);
                            stickerView.setDrawWithPath(true);
                            stickerView.setComponent(cInfo, true, false);
                            stickerView.setScale(fontScale, maxScale);
                            stickerView.setContainerSize(editPanel.getWidth(), editPanel.getHeight());
                            stickerView.setBorderVisibility(false);
                            lastActionId++;
                        } else {
                            String fileName = file.getName();
                            fileName = fileName.replace(".png", "");
                            // Short names are bundled drawables that can be restored
                            if (fileName.length() < 7) {
                                // Clearing allLoaded keeps the end check below from closing the
                                // dialog; StickerLoadTask closes it once the count is reached
                                allLoaded = false;
                                new StickerLoadTask(obj).execute(new String[]{fileName});
                            } else {
                                // backgroundVisible limits the "Hide" dialog to the first sticker
                                // that cannot be restored; the element still counts as handled
                                if (backgroundVisible) {
                                    allLoaded = true;
                                    showSaveDialog("Hide", "", "", "");
                                    backgroundVisible = false;
                                }
                                lastActionId++;
                            }
                        }
                    }
                } else {
                    final BorderedStickerView stickerView2 = new BorderedStickerView(PosterActivity.this);
                    stickerView2.setConfirmationbeforeDelete(true);
                    canvasLayout.addView(stickerView2);
                    stickerView2.setContainerSize(editPanel.getWidth(), editPanel.getHeight());
                    TextStyle2 tStyle = (TextStyle2) obj;
                    stickerView2.setComponent(tStyle, false);
                    stickerView2.setScale(fontScale, maxScale);
                    stickerView2.setListener(PosterActivity.this);
                    stickerView2.refresh();
                    // Runs after the view is attached and laid out, and leaves the border hidden
                    stickerView2.post(new Runnable() {
                        @Override
                        public void run() {
                            stickerView2.setBorderVisibility(true);
                            stickerView2.setBorderVisibility(false);
                        }
                    });
                    // These editor fields end up holding the values of the last text element in
                    // key order
                    fontName = tStyle.getText();
                    fillColor = tStyle.getColor();
                    shadowColor = tStyle.getGradientType();
                    shadowProgress = tStyle.getShadowProgress();
                    textAlpha = tStyle.getTextAlpha();
                    backgroundDrawable = tStyle.getDisplayValue();
                    backgroundAlpha = tStyle.getAlpha();
                    bgColor = tStyle.getRotation();
                    gravity = tStyle.getFontName();
                    lastActionId++;
                }
            }
            // lastActionId counts handled elements; the dialog closes here only when every fontMap
            // entry is counted and no restore is pending
            if (fontMap.size() == lastActionId && allLoaded) {
                clearBorderVisibility();
                setActiveTool(R.id.canvasPanelP);
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Restores a missing sticker file from a bundled drawable and places the sticker once the copy
     * exists
     */
    private class StickerLoadTask extends AsyncTask<String, String, Boolean> {

        String stickerPath;
        Object stickerItem;

        public StickerLoadTask(Object obj) {
            this.stickerItem = obj;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String key = params[0];
            boolean imageSaved = false;
            // stickerItem is always a ComponentInfo here, since only the sticker branch above
            // creates this task
            ComponentInfo cInfo = (ComponentInfo) stickerItem;
            stickerPath = cInfo.getPath();
            try {
                int resId = getResources().getIdentifier(key, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (bitmap != null) {
                    if (stickerPath.contains("/") && (stickerPath.endsWith(".jpg") || stickerPath.endsWith(".jpeg") || stickerPath.endsWith(".png"))) {
                        String[] arr = stickerPath.split("/");
                        String fileName = arr[arr.length - 1];
                        ErrorLogger errorLogger = new ErrorLogger();
                        String filePath = MediaHelper.saveImageToAppStorage(PosterActivity.this, bitmap,
                                fileName, "stickers", errorLogger);
                        if (filePath != null) {
                            imageSaved = true;
                            stickerPath = filePath;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "Exception");
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Counted whether or not the restore worked, so loading can still finish; a failed
            // sticker is left off the canvas
            lastActionId++;
            if (fontMap.size() == lastActionId) allLoaded = true;
            if (result) {
                final StickerView stickerView = new StickerView(PosterActivity.this);
                stickerView.setConfirmationbeforeDelete(true);
                canvasLayout.addView(stickerView);
                stickerView.setStickerListener(PosterActivity.this);
                stickerView.setCanvasSize(posterWidth, posterHeight);
                stickerView.setDrawWithPath(true);
                stickerView.setComponent((ComponentInfo) stickerItem, true, false);
                stickerView.setScale(fontScale, maxScale);
                stickerView.setContainerSize(editPanel.getWidth(), editPanel.getHeight());
                stickerView.setBorderVisibility(false);
            }
            if (allLoaded) progressDialog.dismiss();
        }
    }
}
