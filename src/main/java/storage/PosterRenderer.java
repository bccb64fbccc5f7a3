package storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.ui2.TextStyle2;
import sticker.ComponentInfo;
import sticker.StickerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

/**
 * Draws a saved template onto a bitmap: list thumbnails, PNG export and the watermark image.
 * Texts and components are stored in the pixels of the editor canvas the template was made on,
 * which is the template's RATIO fitted into REFERENCE_WIDTH x REFERENCE_HEIGHT; that canvas is
 * scaled onto width x height. The background is drawn with OVERLAY_BLUR as alpha (0 for
 * transparent paper), the overlay image with OVERLAY_OPACITY, both cut to the SHAP_NAME mask; then
 * texts and components are drawn in their ORDER_.
 */
public class PosterRenderer {
    private final Context context;
    private final float width;
    private final float height;
    /** A render started from a task stops, returning null, once the task is cancelled. */
    private final AsyncTask task;
    /** Set by the list cells; a thumbnail is drawn like any other render. */
    private final boolean thumbnail;
    /** Bundled and saved images are decoded down to no less than this many pixels a side. */
    private final int maxSize;
    /** When given, only this part of the render is returned: x, y, width, height in its fields. */
    private final RectF cropRect;
    private final boolean noCrop;
    private Bitmap lastRender;

    public PosterRenderer(Context context, float width, float height, AsyncTask task, boolean thumbnail,
                          int maxSize, RectF cropRect, boolean noCrop) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.task = task;
        this.thumbnail = thumbnail;
        this.maxSize = maxSize;
        this.cropRect = cropRect;
        this.noCrop = noCrop;
    }

    /**
     * Returns null when the template does not exist or the task was cancelled.
     */
    public Bitmap renderTemplate(int templateId) {
        TemplateDatabaseHelper db = TemplateDatabaseHelper.create(context);
        Template template = db.getTemplateById(templateId);
        ArrayList<TextStyle2> texts = db.loadTextsByTemplate(templateId);
        ArrayList<ComponentInfo> components = db.loadComponentsByTemplateAndType(templateId, "STICKER");
        db.close();
        if (template.getType() == null) {
            return null;
        }

        // The editor canvas: RATIO "w:h" fitted into the reference size. For example 1:1 in
        // 1080 x 1500 gives 1080 x 1080.
        float canvasWidth = template.getReferenceWidth();
        float canvasHeight = template.getReferenceHeight();
        try {
            String[] ratio = template.getRatio().split(":");
            float ratioWidth = Integer.parseInt(ratio[0]);
            float ratioHeight = Integer.parseInt(ratio[1]);
            if (canvasWidth / canvasHeight > ratioWidth / ratioHeight) {
                canvasWidth = canvasHeight * ratioWidth / ratioHeight;
            } else {
                canvasHeight = canvasWidth * ratioHeight / ratioWidth;
            }
        } catch (Exception e) {
            // No "w:h" ratio: the reference size is the canvas.
        }
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            canvasWidth = width;
            canvasHeight = height;
        }

        Bitmap bitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / canvasWidth, height / canvasHeight);
        drawBackground(canvas, template, canvasWidth, canvasHeight);

        ArrayList<Object> elements = new ArrayList<>();
        elements.addAll(texts);
        elements.addAll(components);
        Collections.sort(elements, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Integer.compare(orderOf(a), orderOf(b));
            }
        });
        for (Object element : elements) {
            if (task != null && task.isCancelled()) {
                return null;
            }
            if (element instanceof TextStyle2) {
                drawText(canvas, (TextStyle2) element);
            } else {
                drawComponent(canvas, (ComponentInfo) element);
            }
        }

        if (cropRect != null) {
            int left = Math.max(0, Math.round(cropRect.left));
            int top = Math.max(0, Math.round(cropRect.top));
            int right = Math.min(bitmap.getWidth(), Math.round(cropRect.left + cropRect.right));
            int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.top + cropRect.bottom));
            if (right > left && bottom > top) {
                bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top).copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        lastRender = bitmap;
        return bitmap;
    }

    /**
     * Draws overlay stretched over the last render, as free exports carry it.
     */
    public Bitmap renderWithWatermark(Bitmap overlay) {
        if (lastRender == null || overlay == null) {
            return lastRender;
        }
        Canvas canvas = new Canvas(lastRender);
        canvas.drawBitmap(overlay, null, new RectF(0, 0, lastRender.getWidth(), lastRender.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return lastRender;
    }

    private static int orderOf(Object element) {
        if (element instanceof TextStyle2) {
            return ((TextStyle2) element).getOrder();
        }
        return ((ComponentInfo) element).getOrder();
    }

    private void drawBackground(Canvas canvas, Template template, float w, float h) {
        Bitmap background = loadBackground(template, Math.round(w), Math.round(h));
        Bitmap overlay = loadDrawable(template.getOverlayName());
        if (background == null && overlay == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, w, h);
        int layer = canvas.saveLayer(bounds, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (background != null) {
            paint.setAlpha(template.getOverlayBlur());
            canvas.drawBitmap(background, null, bounds, paint);
        }
        if (overlay != null) {
            paint.setAlpha(template.getOverlayOpacity());
            canvas.drawBitmap(overlay, null, bounds, paint);
        }
        Bitmap mask = loadDrawable(template.getShapeName());
        if (mask != null) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, bounds, maskPaint);
        }
        canvas.restoreToCount(layer);
    }

    /**
     * PROFILE_TYPE says where the background comes from: "Color" (TEMP_COLOR, hex without '#'),
     * "Gradient" (TEMP_COLOR as JSON), "Temp_Path" (the image file TEMP_PATH), "no" with no
     * FRAME_NAME (the default paper), or otherwise the bundled image FRAME_NAME.
     */
    private Bitmap loadBackground(Template template, int w, int h) {
        String type = template.getProfileType();
        try {
            if ("Color".equals(type)) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor("#" + template.getTempColor()));
                return bitmap;
            } else if ("Gradient".equals(type)) {
                JSONObject json = new JSONObject(template.getTempColor());
                GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.valueOf(json.getString("Orient")),
                        new int[]{json.getInt("Color1"), json.getInt("Color2")});
                if (!json.getString("Type").equals("LINEAR")) {
                    gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradient.setGradientRadius(Math.min(w, h) * json.getInt("Prog_radius") / 100.0f);
                }
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                gradient.setBounds(0, 0, w, h);
                gradient.draw(new Canvas(bitmap));
                return bitmap;
            } else if ("Temp_Path".equals(type)) {
                return loadImage(null, template.getTempPath());
            } else if ("no".equals(type) && (template.getFrameName() == null || template.getFrameName().isEmpty())) {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_xt);
            }
            return loadImage(template.getFrameName(), null);
        } catch (Exception e) {
            ErrorLogger.logException(e, "Exception");
        }
        return null;
    }

    /**
     * A saved file when it can be read; otherwise the bundled image named like the file (the
     * shipped templates name their images that way), else the bundled image called name: a
     * drawable, or a raw resource read through JniUtils like the editor's stickers and
     * backgrounds.
     */
    private Bitmap loadImage(String name, String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (file.canRead()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = sampleSize(options);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            }
            String fileName = file.getName();
            Bitmap restored = loadDrawable(fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
            if (restored != null) {
                return restored;
            }
        }
        Bitmap bitmap = loadDrawable(name);
        if (bitmap != null || name == null || name.isEmpty()) {
            return bitmap;
        }
        byte[] bytes = JniUtils.decryptResourceJni(context, name);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private Bitmap loadDrawable(String name) {
        int id = drawableId(name);
        return id == 0 ? null : decodeResource(id);
    }

    private int drawableId(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private Bitmap decodeResource(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    /** Halves the image while its shorter side stays at least maxSize. */
    private int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        int shorter = Math.min(options.outWidth, options.outHeight);
        while (shorter / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * As StickerView shows it: STKR_PATH or RES_ID fitted into its box, turned by ROTATION,
     * Y_ROTATION and 45 - XROTATEPROG and scaled by STC_SCALE / 10 about the box centre; STC_COLOR
     * tints it when COLORTYPE is "white", else STC_HUE above 1 shifts its hue; STC_OPACITY (0-100,
     * 0 read as 100) fades it.
     */
    private void drawComponent(Canvas canvas, ComponentInfo component) {
        Bitmap image = loadImage(component.getResId(), component.getStkrPath());
        if (image == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha((component.getStcOpacity() == 0 ? 100 : component.getStcOpacity()) * 255 / 100);
        if ("white".equals(component.getColorType()) && component.getStcColor() != 0) {
            paint.setColorFilter(new PorterDuffColorFilter(component.getStcColor(), PorterDuff.Mode.SRC_IN));
        } else if (component.getStcHue() > 1) {
            paint.setColorFilter(StickerView.hueFilter(component.getStcHue()));
        }
        canvas.save();
        placeView(canvas, component.getPosX(), component.getPosY(), component.getWidth(),
                component.getHeight(), 45 - component.getXRotateProgress(), component.getYRotation(), component.getRotation());
        canvas.scale(component.getStcScale() / 10f, component.getStcScale() / 10f, component.getWidth() / 2f, component.getHeight() / 2f);
        RectF box = new RectF(0, 0, component.getWidth(), component.getHeight());
        canvas.drawBitmap(image, null, fitCenter(image.getWidth(), image.getHeight(), box), paint);
        canvas.restore();
    }

    /**
     * Moves the canvas onto a view of the editor at x, y of size w x h, turned about its centre
     * by rotationX, rotationY and rotation (a View works the matrix out as the editor's views
     * have it).
     */
    private void placeView(Canvas canvas, float x, float y, int w, int h, float rotationX, float rotationY, float rotation) {
        View view = new View(context);
        view.layout(0, 0, w, h);
        view.setX(x);
        view.setY(y);
        view.setRotationX(rotationX);
        view.setRotationY(rotationY);
        view.setRotation(rotation);
        canvas.concat(view.getMatrix());
    }

    /** Where an ImageView's FIT_CENTER draws an image of w x h in box. */
    private static RectF fitCenter(int w, int h, RectF box) {
        RectF fitted = new RectF();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, w, h), box, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(fitted, new RectF(0, 0, w, h));
        return fitted;
    }

    /**
     * As BorderedStickerView shows it: the text at 24 sp inside the border's margin, on its
     * background colour or fitted drawable, turned by ROTATION and tilted by 45 - XROTATEPROG and
     * 45 - YROTATEPROG about the box centre. TEXT_ALPHA is 0-100, BG_ALPHA 0-255, TEXT_GRAVITY
     * "L", "R" or centred.
     */
    private void drawText(Canvas canvas, TextStyle2 text) {
        if (text.getText() == null || text.getText().isEmpty()) {
            return;
        }
        canvas.save();
        placeView(canvas, text.getXPos(), text.getYPos(), text.getWidth(), text.getHeight(),
                45 - text.getXRotateProg(), 45 - text.getYRotateProg(), text.getRotation());
        int margin = Math.round(12 * context.getResources().getDisplayMetrics().density);
        RectF box = new RectF(margin, margin, text.getWidth() - margin, text.getHeight() - margin);

        if (text.getBgColor() != 0) {
            Paint bgPaint = new Paint();
            bgPaint.setColor(text.getBgColor());
            bgPaint.setAlpha(Color.alpha(text.getBgColor()) * text.getBgAlpha() / 255);
            canvas.drawRect(box, bgPaint);
        } else if (drawableId(text.getBgDrawable()) != 0) {
            Drawable drawable = context.getResources().getDrawable(drawableId(text.getBgDrawable()));
            RectF fitted = fitCenter(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), box);
            drawable.setBounds(Math.round(fitted.left), Math.round(fitted.top), Math.round(fitted.right), Math.round(fitted.bottom));
            drawable.setAlpha(text.getBgAlpha());
            drawable.draw(canvas);
        }

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT);
        if (text.getFontName() != null && !text.getFontName().isEmpty()) {
            try {
                paint.setTypeface(Typeface.createFromAsset(context.getAssets(), text.getFontName()));
            } catch (RuntimeException e) {
                ErrorLogger.logException(e, "Exception");
            }
        }
        int color = text.getTextColor() == 0 ? Color.BLACK : text.getTextColor();
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * text.getTextAlpha() / 100);
        if (text.getShadowProg() > 0) {
            paint.setShadowLayer(text.getShadowProg() / 4f + 1, 0, 0, text.getShadowColor());
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics()));
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if ("L".equals(text.getTextGravity())) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if ("R".equals(text.getTextGravity())) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text.getText(), 0, text.getText().length(), paint,
                Math.max(1, Math.round(box.width()))).setAlignment(alignment).build();
        // Centred vertically while it fits, else from the top, cut to the box like a TextView.
        canvas.clipRect(box);
        canvas.translate(box.left, box.top + Math.max(0, Math.round(box.height() - layout.getHeight()) / 2));
        layout.draw(canvas);
        canvas.restore();
    }
}
