package com.ZenneZo.addwatermark.video;

import app.image.ImageUtils2;
import app.image.PermissionHelper;
import editor.ActivityListener;
import app.watermark.editor.ColorStyle;

import storage.PosterRenderer;

import sticker.ComponentInfo;
import sticker.StickerView;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.PdfPageWatermarkInfo;
import com.ZenneZo.addwatermark.utility.WatermarkInfo;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener, ActivityListener, View.OnClickListener {

    private int currentIndex;
    ArrayList exceptionList;
    private ArrayList watermarkList;
    private Bitmap baseBitmap;
    private boolean isPdf;
    private ArrayList imageUris;
    private int templateId;
    private float displayScale;
    private float offsetY;
    private float lastScale;
    private float resizeRatio;
    private boolean busy;
    private boolean canGoBack;
    boolean isUpdated;

    private ImageView previousButton;
    private ImageView nextButton;

    private PdfRenderer pdfRenderer;
    private LoadImageTask processingTask;

    private void placeWatermark(int kind, Uri uri) {
        this.watermarkList = new ArrayList<>();
        this.watermarkList.add(new WatermarkInfo());
        
        int[] dimensions;
        if (this.isPdf) {
            // The renderer is opened lazily from the first URI, and currentIndex is then used as
            // its page number.
            if (this.pdfRenderer == null && this.imageUris != null && this.imageUris.size() > 0) {
                this.pdfRenderer = this.openPdfRenderer((Uri) this.imageUris.get(0));
            }
            if (this.pdfRenderer != null) {
                PdfRenderer.Page page = this.pdfRenderer.openPage(this.currentIndex);
                dimensions = new int[]{page.getWidth(), page.getHeight()};
                // PdfRenderer allows only one open page at a time, so the page is closed as soon
                // as its size is read.
                page.close();
            } else {
                ErrorLogger.logException(new Exception("pdfRenderer is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity"), "Exception");
                dimensions = null;
            }
        } else {
            dimensions = ImageUtils2.getImageDimensionsWithExif2(this, (Uri) this.imageUris.get(this.currentIndex), new ErrorLogger());
        }

        if (dimensions != null) {
            int refWidth = dimensions[0];
            if (refWidth > 0) {
                int refHeight = dimensions[1];
                if (refHeight > 0) {
                    Log.i("refWidth", refWidth + " height " + refHeight);
                    Bitmap bitmap = this.createWatermarkBitmap(kind, uri, true);
                    if (bitmap != null) {
                        Log.i("ImageWidth_WmarkWidth", bitmap.getWidth() + " height " + bitmap.getHeight());
                        ((WatermarkInfo) this.watermarkList.get(this.currentIndex)).setWatermarkWidth(bitmap.getWidth());
                        ((WatermarkInfo) this.watermarkList.get(this.currentIndex)).setWatermarkHeight(bitmap.getHeight());
                        float[] values = JniUtils.getResizeDimensFloatJni(this, (float) bitmap.getWidth(), (float) bitmap.getHeight(), (float) refWidth, (float) refHeight);
                        Log.i("ImageWidth_WmresizeW", values[0] + " height " + values[1]);
                        float halfWidth = values[0] / 2.0f;
                        float halfHeight = values[1] / 2.0f;
                        // These offsets and bounds are the ones createWatermarkBitmap has just
                        // stored on this entry when it had no bounds yet, so these reads must stay
                        // after that call.
                        float offsetX = ((WatermarkInfo) this.watermarkList.get(this.currentIndex)).getOffsetX();
                        float offsetY = ((WatermarkInfo) this.watermarkList.get(this.currentIndex)).getOffsetY();
                        // PDFs start as a 50% tiled watermark, and images start as a 75% freestyle
                        // one.
                        int opacity = this.isPdf ? 50 : 75;
                        String watermarkMode = this.isPdf ? "TILE" : "FREESTYLE";
                        RectF bounds = ((WatermarkInfo) this.watermarkList.get(this.currentIndex)).getBounds();

                        ComponentInfo info = new ComponentInfo();
                        if (uri != null) {
                            String imagePath = ImageUtils2.getImagePathFromUri(this, uri, new ErrorLogger());
                            info.setImagePath(imagePath == null ? ImageUtils2.getPathFromGooglePhotosUri2(this, uri, new ErrorLogger()) : imagePath);
                        }
                        info.setTemplateId(this.templateId);
                        // The component is half the fitted size and centred on the page. For
                        // example, refWidth 1000 and values[0] 400 give halfWidth 200, width 200
                        // and posX 500 - 100 = 400.
                        info.setPosX((float) refWidth / 2.0f - halfWidth / 2.0f);
                        info.setPosY((float) refHeight / 2.0f - halfHeight / 2.0f);
                        info.setWidth(Math.round(halfWidth));
                        info.setHeight(Math.round(halfHeight));
                        info.setRotation(0.0f);
                        info.setResourceName("0");
                        info.setType("WATERMARK");
                        info.setOrigin("0,0");
                        info.setXRotateProgress(45);
                        info.setYRotateProgress(45);
                        info.setZRotateProgress(180);
                        info.setScaleProgress(10);
                        info.setColorType("colored");
                        info.setOpacity(opacity);
                        info.setColor(0);
                        info.setOrder(1);

                        int infoWidth = info.getWidth();
                        int infoHeight = info.getHeight();
                        // The grid cell is looked up from the component's centre point.
                        int gridIndex = JniUtils.getCurrentGridJni(this, (int) (info.getPosX() + infoWidth / 2.0f), (int) (info.getPosY() + infoHeight / 2.0f), refWidth, refHeight);
                        // 12 units per 1080 of displayScale, e.g. displayScale 2160 gives 24.
                        float singleLineHeight = this.displayScale * 12.0f / 1080.0f;
                        WatermarkInfo watermarkInfo = new WatermarkInfo(this.templateId, refWidth, refHeight, gridIndex, (Uri) this.imageUris.get(this.currentIndex), uri, info, watermarkMode, "CROSS", 50.0f, 135.0f, 5.0f, 50.0f, 180.0f, offsetX, offsetY, bounds, singleLineHeight, -1, bitmap.getWidth(), bitmap.getHeight());
                        this.watermarkList.set(this.currentIndex, watermarkInfo);
                        // The task starts only after the list entry has been replaced, so it sees
                        // the new info.
                        this.processingTask = new LoadImageTask(true);
                        this.processingTask.execute(new String[0]);
                        return;
                    }
                    this.showMessageDialog(this.getResources().getString(2131886663), true);
                    ErrorLogger.logException(new Exception("Bitmap is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity.class(387)"), "Exception");
                    return;
                }
            }
        }

        // Reached when the size is unknown or either side is not positive.
        this.showMessageDialog(this.getResources().getString(2131886663), true);
    }

    /**
     * Draws the watermark centred on a transparent canvas the size of bitmap, plus four lines from
     * edge midpoints. Any Exception or Error, including running out of memory, yields null.
     */
    private Bitmap buildCrossWatermark(Bitmap bitmap, Bitmap watermark, float scale, float progress, float transparency, int hueIndex, int delayProgress, String styleType) {
        try {
            float resizeWidth;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                resizeWidth = bitmap.getWidth();
            } else {
                resizeWidth = bitmap.getHeight();
            }
            // The watermark is fitted into a square whose side is the shorter edge of bitmap.
            Bitmap resized = ImageUtils.resizeBitmap(this, watermark, (int) resizeWidth, (int) resizeWidth);
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int resizedWidth = resized.getWidth();
            int resizedHeight = resized.getHeight();
            float centerX = width / 2;
            float centerY = height / 2;
            float pivotX = resizedWidth / 2;
            float pivotY = resizedHeight / 2;
            float scaleFactor = scale / 100.0f;
            float rotation = JniUtils.getRealRotationJni(this, Math.round(progress));
            // Rotate, then scale, both about the watermark's own centre, then translate that
            // centre onto the canvas centre. Changing the order moves the watermark off-centre.
            matrix.preRotate(rotation, pivotX, pivotY);
            matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            matrix.postTranslate(centerX - pivotX, centerY - pivotY);
            // transparency 80 gives alpha 204, and the lines use 0.75 of that, i.e. 153.
            int alpha = (int) (transparency / 100.0f * 255.0f);
            Paint paint = new Paint();
            paint.setColor(this.getResources().getColor(2131100519));
            // 12 px per 1080 px of canvas width, e.g. 24 for a 2160 px wide canvas.
            float strokeWidth = 12.0f * (float) width / 1080.0f;
            paint.setStrokeWidth(strokeWidth);
            WatermarkInfo watermarkInfo = this.getWatermarkInfo(this.currentIndex);
            watermarkInfo.setAlpha(strokeWidth * (watermarkInfo.getIndex() / (float) width));
            // In PDF busy mode getWatermarkInfo returns either a page entry from exceptionList or
            // a new copy of entry 0, so the alpha set above is kept only through this save.
            if (this.isPdf && this.busy) {
                this.saveWatermarkForPdf(this.currentIndex, watermarkInfo);
            }
            int lineAlpha = (int) (alpha * 0.75);
            paint.setAlpha(lineAlpha);
            paint.setAntiAlias(true);
            Log.i("CrossAlpha", "TransProgres = " + alpha + " , Line Aplha = " + lineAlpha);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAlpha(alpha);
            bitmapPaint.setFilterBitmap(true);
            this.applyColorFilter(bitmapPaint, styleType, delayProgress, hueIndex);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(resized, matrix, bitmapPaint);
            // Endpoints use the scaled size without the rotation.
            float scaledWidth = resizedWidth * scaleFactor;
            float scaledHeight = resizedHeight * scaleFactor;
            float halfScaledWidth = scaledWidth / 2.0f;
            float halfScaledHeight = scaledHeight / 2.0f;
            float left = centerX - halfScaledWidth;
            float top = centerY - halfScaledHeight;
            // Lines from the middle of each edge to the middle of the watermark's facing side
            canvas.drawLine((float) (width / 2), 0.0f, halfScaledWidth + left, top, paint);
            canvas.drawLine((float) width, (float) (height / 2), scaledWidth + left, halfScaledHeight + top, paint);
            canvas.drawLine((float) (width / 2), (float) height, halfScaledWidth + left, scaledHeight + top, paint);
            canvas.drawLine(0.0f, (float) (height / 2), left, halfScaledHeight + top, paint);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return null;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return null;
        }
    }

    /**
     * Same composition as buildCrossWatermark. Only the four lines differ: they run corner to
     * corner.
     */
    private Bitmap buildCrossPreview(Bitmap bitmap, Bitmap watermark, float scale, float progress, float transparency, int hueIndex, int delayProgress, String styleType) {
        try {
            float resizeWidth;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                resizeWidth = bitmap.getWidth();
            } else {
                resizeWidth = bitmap.getHeight();
            }
            Bitmap resized = ImageUtils.resizeBitmap(this, watermark, (int) resizeWidth, (int) resizeWidth);
            Log.d("cross_preview", " width " + resized.getWidth() + " height " + resized.getHeight());
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int resizedWidth = resized.getWidth();
            int resizedHeight = resized.getHeight();
            float centerX = width / 2;
            float centerY = height / 2;
            float pivotX = resizedWidth / 2;
            float pivotY = resizedHeight / 2;
            float rotation = JniUtils.getRealRotationJni(this, Math.round(progress));
            float scaleFactor = scale / 100.0f;
            matrix.preRotate(rotation, pivotX, pivotY);
            matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            matrix.postTranslate(centerX - pivotX, centerY - pivotY);
            int alpha = (int) (transparency / 100.0f * 255.0f);
            Paint paint = new Paint();
            float strokeWidth = 12.0f * (float) width / 1080.0f;
            paint.setColor(this.getResources().getColor(2131100519));
            paint.setStrokeWidth(strokeWidth);
            WatermarkInfo watermarkInfo = this.getWatermarkInfo(this.currentIndex);
            watermarkInfo.setAlpha(strokeWidth * (watermarkInfo.getIndex() / (float) width));
            // Saved back for the same reason as in buildCrossWatermark, since the info may be a
            // per-page copy.
            if (this.isPdf && this.busy) {
                this.saveWatermarkForPdf(this.currentIndex, watermarkInfo);
            }
            int lineAlpha = (int) (alpha * 0.75);
            paint.setAlpha(lineAlpha);
            paint.setAntiAlias(true);
            Log.i("CrossAlpha", "TransProgres = " + alpha + " , Line Aplha = " + lineAlpha);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAlpha(alpha);
            bitmapPaint.setFilterBitmap(true);
            this.applyColorFilter(bitmapPaint, styleType, delayProgress, hueIndex);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(resized, matrix, bitmapPaint);
            float scaledWidth = (float) resizedWidth * scaleFactor;
            float scaledHeight = (float) resizedHeight * scaleFactor;
            Log.d("cross_preview2", " width " + scaledWidth + " height " + scaledHeight);
            float left = centerX - scaledWidth / 2.0f;
            float top = centerY - scaledHeight / 2.0f;
            // Lines from each corner to the watermark's matching corner
            canvas.drawLine(0.0f, 0.0f, left, top, paint);
            canvas.drawLine((float) width, 0.0f, left + scaledWidth, top, paint);
            canvas.drawLine((float) width, (float) height, left + scaledWidth, top + scaledHeight, paint);
            canvas.drawLine(0.0f, (float) height, left, top + scaledHeight, paint);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return null;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return null;
        }
    }

    private void showErrorDialog() {
        final Dialog dialog = new Dialog(this, 2131951910);
        // Feature 1 is Window.FEATURE_NO_TITLE. requestFeature has to be called before
        // setContentView or the window throws.
        dialog.getWindow().requestFeature(1);
        dialog.setContentView(2131558592);
        Window window = dialog.getWindow();
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        window.setLayout(width, height);
        TextView textView = (TextView) dialog.findViewById(2131362792);
        View view = (TextView) dialog.findViewById(2131362107);
        textView.setText(2131886371);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Dismissing first, then leaving the screen, because the activity cannot continue
                // without the file.
                dialog.dismiss();
                AddWatermarkActivity.this.onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Builds the watermark from the image at uri, or renders a poster of this kind when uri is
     * null. It returns whatever bitmap was built before a failure, possibly null.
     */
    private Bitmap createWatermarkBitmap(int kind, Uri uri, boolean trimDefault) {
        Bitmap bitmap = null;
        try {
            WatermarkInfo watermarkInfo = this.getWatermarkInfo(this.currentIndex);
            boolean trim = true;
            Bitmap sourceBitmap;
            float sourceWidth;
            float sourceHeight;
            if (uri != null) {
                sourceBitmap = ImageUtils2.getBitmapFromUri2(this, uri, this.displayScale, this.offsetY, new ErrorLogger());
                if (sourceBitmap != null) {
                    sourceWidth = sourceBitmap.getWidth();
                    sourceHeight = sourceBitmap.getHeight();
                    if (watermarkInfo.getBounds() != null) {
                        RectF rectF = watermarkInfo.getBounds();
                        float[] optimizedRect = JniUtils.getOptimizedRectJni(this, rectF.left, rectF.top, rectF.right, rectF.bottom, sourceWidth, sourceHeight);
                        RectF cropRect = new RectF();
                        cropRect.left = optimizedRect[0];
                        cropRect.top = optimizedRect[1];
                        cropRect.right = optimizedRect[2];
                        cropRect.bottom = optimizedRect[3];
                        sourceBitmap = Bitmap.createBitmap(sourceBitmap, (int) optimizedRect[0], (int) optimizedRect[1], (int) optimizedRect[2], (int) optimizedRect[3]);
                        // The crop already applied the stored bounds, so the transparent-edge trim
                        // is skipped.
                        trim = false;
                    } else {
                        trim = trimDefault;
                    }
                } else {
                    sourceWidth = 0.0f;
                    trim = trimDefault;
                    sourceHeight = 0.0f;
                }
            } else {
                PosterRenderer posterRenderer;
                // The overlay style's size is reused only when the stored kind matches the
                // requested kind. The render side never drops below lastScale.
                if (watermarkInfo.getOverlayStyle() != null && kind == watermarkInfo.getKind()) {
                    float styleWidth = watermarkInfo.getOverlayStyle().getWidth();
                    float styleHeight = watermarkInfo.getOverlayStyle().getHeight();
                    float offsetX = watermarkInfo.getOffsetX();
                    float offsetY = watermarkInfo.getOffsetY();
                    float optimizedSize = JniUtils.getOptimizedWmDimensionFreeStyle(this, watermarkInfo.getIndex(), watermarkInfo.getColorIndex(), this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), styleWidth, styleHeight, offsetX, offsetY, this.displayScale);
                    sourceWidth = Math.max(this.lastScale, optimizedSize);
                    RectF rectF = watermarkInfo.getBounds();
                    RectF cropRect;
                    if (rectF != null) {
                        float[] optimizedRect = JniUtils.getOptimizedRectJni(this, rectF.left, rectF.top, rectF.right, rectF.bottom, sourceWidth, sourceWidth);
                        cropRect = new RectF();
                        cropRect.left = optimizedRect[0];
                        cropRect.top = optimizedRect[1];
                        cropRect.right = optimizedRect[2];
                        cropRect.bottom = optimizedRect[3];
                    } else {
                        cropRect = null;
                    }
                    posterRenderer = new PosterRenderer(this, sourceWidth, sourceWidth, null, false, 160, cropRect, cropRect == null);
                    if (rectF != null) {
                        trim = false;
                    }
                } else {
                    posterRenderer = new PosterRenderer(this, this.lastScale, this.lastScale, null, false, 160, null, true);
                    sourceWidth = this.lastScale;
                }
                // Poster renders are square, so height follows width.
                sourceHeight = sourceWidth;
                sourceBitmap = posterRenderer.renderBitmap(kind);
            }
            new RectF();
            RectF trimBounds = new RectF();
            if (sourceBitmap != null) {
                if (trim) {
                    RectF area = ImageUtils.getNonTransparentArea(sourceBitmap);
                    // The trim box is stored as fractions of the source size, e.g. area.left 50 on
                    // a 500 px wide source gives 0.1.
                    trimBounds.left = area.left / sourceWidth;
                    trimBounds.top = area.top / sourceHeight;
                    trimBounds.right = area.right / sourceWidth;
                    trimBounds.bottom = area.bottom / sourceHeight;
                    bitmap = Bitmap.createBitmap(sourceBitmap, (int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                } else {
                    bitmap = sourceBitmap;
                }
            }
            // Percent of the source kept after trimming, e.g. a 300 px wide result from a 500 px
            // source gives 60. When no source bitmap was produced this throws, and the catch
            // returns null.
            float widthPercent = (float) bitmap.getWidth() / sourceBitmap.getWidth() * 100.0f;
            float heightPercent = (float) bitmap.getHeight() / sourceBitmap.getHeight() * 100.0f;
            // Offsets and bounds are written only on the first build. After that, bounds are set,
            // so later builds crop to them instead of trimming again.
            if (watermarkInfo.getBounds() == null) {
                watermarkInfo.setOffsetX(widthPercent);
                watermarkInfo.setOffsetY(heightPercent);
                watermarkInfo.setBounds(trimBounds);
                if (this.isPdf && this.busy) {
                    this.saveWatermarkForPdf(this.currentIndex, watermarkInfo);
                }
            }
            return bitmap;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return bitmap;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return bitmap;
        }
    }

    private String colorToHex(ColorStyle colorStyle) {
        // The mask keeps only the RGB bits, so alpha is dropped, e.g. 0xFF336699 becomes
        // "#336699".
        return String.format("#%06X", 16777215 & colorStyle.getStyleHue());
    }

    /**
     * 0 for no hue with a delay of 1 to 5, 1 for no hue with any other delay, and 2 whenever hue
     * is set.
     */
    private int getStyleIndex() {
        WatermarkInfo watermarkInfo = this.getWatermarkInfo(this.currentIndex);
        int hueProgress = watermarkInfo.getOverlayStyle().getHueProgress();
        int delay = watermarkInfo.getOverlayStyle().getDelay();
        if (hueProgress == 0) {
            if (delay >= 1 && delay <= 5) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * On failure it shows the error dialog and returns null, which placeWatermark then logs.
     */
    private PdfRenderer openPdfRenderer(Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(uri, "r");
            return new PdfRenderer(parcelFileDescriptor);
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            new ErrorLogger().logException(fileNotFoundException, "Exception");
            this.showErrorDialog();
            return null;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            new ErrorLogger().logException(exception, "Exception");
            this.showErrorDialog();
            return null;
        }
    }

    /**
     * 25 of 200 gives "13 %". A total of zero gives Infinity or NaN, which Math.round turns into
     * Integer.MAX_VALUE or 0.
     */
    private String formatPercent(float value, float total) {
        return Math.round(value / total * 100.0f) + " %";
    }

    private Bitmap createTileBitmap(Bitmap bitmap, Bitmap watermark, float sizePercent, float densityProgress, float rotation, float delay, int hueIndex, int delayProgress, String overlayType) {
        try {
            Matrix matrix;
            int avgSize = (bitmap.getWidth() + bitmap.getHeight()) / 2;
            matrix = new Matrix();
            // Padding by half the diagonal overhang, e.g. 300x400 gives diagonal 500, padX 100,
            // padY 50.
            int diagonal = (int) Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight());
            int padY = (diagonal - bitmap.getHeight()) / 2;
            int padX = (diagonal - bitmap.getWidth()) / 2;
            // Covers the whole bitmap after rotation around its centre
            Rect rect = new Rect(-padX, -padY, bitmap.getWidth() + padX, bitmap.getHeight() + padY);
            Paint paint = new Paint();
            Paint bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);
            this.applyColorFilter(bitmapPaint, overlayType, delayProgress, hueIndex);
            float sizeRatio = sizePercent / 100.0f;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            float averageSize = avgSize;
            // The tile side is sizePercent of the average edge, e.g. 20% of (300+400)/2 gives 70.
            int tileSize = (int) (sizeRatio * averageSize);
            Bitmap resized = ImageUtils.resizeBitmap(this, watermark, tileSize, tileSize);
            Log.e("tile_bit", " width  " + resized.getWidth() + " h " + resized.getHeight());
            Log.d("TILE", " make bitmap   " + densityProgress);
            // densityProgress 5 gives margin 0.5. For a 70x70 watermark the gap is 35 and the cell
            // is 70*0.5 + 35 = 70.
            float margin = densityProgress / 10.0f;
            float remaining = 1.0f - margin;
            float gap = Math.max(resized.getWidth() * remaining, resized.getHeight() * remaining);
            // Warns once, since canGoBack is cleared, when the drawn size divided by resizeRatio
            // is under 10 px.
            if (sizeRatio * margin * averageSize / this.resizeRatio < 10.0f && this.canGoBack) {
                this.showInfoDialog();
                this.canGoBack = false;
            }
            float tileWidth = (float) resized.getWidth() * margin + gap;
            float tileHeight = (float) resized.getHeight() * margin + gap;
            Log.e("tile_bit1", " width  " + tileWidth + " h " + tileHeight);
            // A cell below 1 px casts to 0, so createBitmap throws and the method returns null.
            Bitmap tile = Bitmap.createBitmap((int) tileWidth, (int) tileHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tile);
            Log.d("TILE", " margin   " + margin);
            matrix.postScale(margin, margin, (float) tile.getWidth() / 2.0f, (float) tile.getHeight() / 2.0f);
            canvas.drawBitmap(resized, matrix, bitmapPaint);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            paint.setFilterBitmap(true);
            canvas = new Canvas(result);
            // The canvas is rotated about the bitmap centre, so the padded rect above still fills
            // it.
            canvas.rotate(JniUtils.getRealRotationJni(this, Math.round(rotation)), (float) bitmap.getWidth() / 2.0f, (float) bitmap.getHeight() / 2.0f);
            canvas.drawRect(rect, paint);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return null;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return null;
        }
    }

    /**
     * Returns null when watermarkList is null. For PDFs outside busy mode the index is ignored and
     * entry 0 is shared by all pages. In busy mode it returns that page's entry or a fresh copy of
     * entry 0, so changes to a copy stay local until saved.
     */
    private WatermarkInfo getWatermarkInfo(int index) {
        WatermarkInfo watermarkInfo = null;
        if (this.watermarkList != null) {
            WatermarkInfo pageInfo = null;
            if (this.isPdf) {
                if (this.busy) {
                    boolean found = false;
                    for (int i = 0; i < this.exceptionList.size(); ++i) {
                        if (((PdfPageWatermarkInfo) this.exceptionList.get(i)).getPageIndex() != index) continue;
                        pageInfo = ((PdfPageWatermarkInfo) this.exceptionList.get(i)).getWatermarkInfo();
                        found = true;
                        break;
                    }
                    watermarkInfo = found ? pageInfo : new WatermarkInfo((WatermarkInfo) this.watermarkList.get(0));
                    return watermarkInfo;
                }
                return (WatermarkInfo) this.watermarkList.get(0);
            }
            return (WatermarkInfo) this.watermarkList.get(index);
        }
        return watermarkInfo;
    }

    private void hideControls() {
        // 8 is View.GONE, so these controls also give up their layout space.
        this.findViewById(2131362015).setVisibility(8);
        this.findViewById(2131362020).setVisibility(8);
        this.findViewById(2131362074).setVisibility(8);
        this.nextButton.setVisibility(8);
        this.previousButton.setVisibility(8);
    }

    private boolean hasNotificationPermission() {
        return PermissionHelper.hasPermission(this, PermissionHelper.MediaType.NOTIFICATION);
    }

    private void startServiceIfNeeded(Boolean notify) {
        // The Notification extra is sent only to a service that is already running.
        if (notify.booleanValue() && this.isServiceRunning(WatermarkProcessingService.class)) {
            Intent intent = new Intent(this, WatermarkProcessingService.class);
            intent.putExtra("Notification", true);
            this.startService(intent);
        }
        this.openMainAndFinish();
    }

    private void openMainAndFinish() {
        // Nothing happens unless the processing service is running.
        if (!this.isServiceRunning(WatermarkProcessingService.class)) {
            return;
        }
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP reuse an existing MainActivity and
        // drop the activities above it.
        intent.addFlags(536870912);
        intent.addFlags(67108864);
        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(0, 2130772024);
    }

    // Snaps angles within 5 degrees of a right angle to that angle
    private float normalizeAngle(float angle) {
        // 360 is added only once, so -30 becomes 330, but -370 stays negative and then snaps to 0
        // as it is at most 5.
        if (angle < 0.0f) {
            angle += 360.0f;
        }
        // Exactly 360 is kept, and 357 snaps to 360 rather than 0. For example, 720 gives 0 and 92
        // gives 90.
        float normalized = angle == 360.0f ? angle : (angle %= 360.0f);
        return normalized <= 5.0f ? 0.0f : (normalized >= 85.0f && normalized <= 95.0f ? 90.0f : (normalized >= 175.0f && normalized <= 185.0f ? 180.0f : (normalized >= 265.0f && normalized <= 275.0f ? 270.0f : (normalized >= 355.0f ? 360.0f : normalized))));
    }

}
