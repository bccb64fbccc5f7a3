/*
 * Builds a preview of a saved watermark template as stacked layers: a masked background image, a
 * masked overlay that starts hidden, a container for text and sticker views, and a centered
 * progress spinner. The float-size constructor creates the layers and starts LoadingTemplateAsync.
 * On a worker thread it builds the background bitmap (a downsampled image resource, a tiled
 * texture or a solid color), finds the shape drawable used as the mask, and reads the template's
 * texts and stickers from TemplateDatabaseHelper. Saved positions and sizes are converted to this
 * preview through getNewX, getNewY, getNewWidth and getNewHeight, which share sw, sh, screenW and
 * ratioIs.
 */
package com.ZenneZo.addwatermark.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.Constants;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import app.ui2.BorderedStickerView;
import app.ui2.TextStyle2;
import sticker.ComponentInfo;
import sticker.StickerView;
import storage.Template;
import storage.TemplateDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ViewTemplate extends RelativeLayout {

    ImageView iv_background, trans_img;
    RelativeLayout txt_stkr_rel;
    MaskableFrameLayout pip_frame, pip_overlay;
    ProgressBar progressBar2;

    private Context context;

    /**
     * Reference size of the display that saved coordinates are measured against; sw is the display
     * width from init, and sh is overwritten with sw / ratioIs by getNewY and getNewHeight before
     * each use.
     */
    private float sw = 0;
    private float sh = 0;

    /**
     * Resource id of the texture tile, set by LoadingTemplateAsync and reused when the texture is
     * tiled again after cropping.
     */
    private int curTileId = 0;
    /**
     * Texture tile setting parsed from the template; getTiledBitmap turns it into a tile side of
     * (seekValue + 10) / 2 pixels, so the default 90 gives 50.
     */
    int seekValue = 90;
    /**
     * Background bitmap passed between the branches of doInBackground and reset to null once the
     * final bitmap has been derived from it.
     */
    Bitmap btm = null;
    Constants constants = new Constants();
    ImageUtils imageUtils = new ImageUtils();

    /**
     * Target size of the preview in pixels; ratioIs is its width-to-height ratio, e.g. 540 by 720
     * gives 0.75.
     */
    float screenW, screenH;
    float ratioIs;
    LoadingTemplateAsync loadTempInfoView;

    public ViewTemplate(Context context, float screenW, float screenH, Template templateInfo) {
        super(context);
        this.screenW = screenW;
        this.screenH = screenH;
        ratioIs = screenW / screenH;
        // screenW, screenH and ratioIs are stored before init because init sizes this view from
        // them and the background task reads them.
        init(context, templateInfo);
    }

    /**
     * This constructor and the two below never call init, so every layer field stays null and
     * screenW and screenH stay zero until something else sets them.
     */
    public ViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewTemplate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public ViewTemplate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context c, Template templateInfo) {

        context = c;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The display width in pixels becomes the reference width for saved coordinates; sh gets
        // the same value here but is recomputed from ratioIs in getNewY and getNewHeight.
        sw = displayMetrics.widthPixels;
        sh = displayMetrics.widthPixels;

        pip_frame = new MaskableFrameLayout(context);
        pip_overlay = new MaskableFrameLayout(context);

        iv_background = new ImageView(context);
        trans_img = new ImageView(context);
        txt_stkr_rel = new RelativeLayout(context);
        progressBar2 = new ProgressBar(context);


        // This view takes the exact preview size; the masked frames and the text container fill
        // it, and the spinner is centered.
        LayoutParams lp = new LayoutParams((int) screenW, (int) screenH);
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams masklp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams plp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        plp.addRule(CENTER_IN_PARENT);

        setLayoutParams(lp);
        setTag("viewTemp");


        // Layers are stacked in addView order: the background frame at the bottom, then the
        // overlay, then texts and stickers, then the spinner on top.
        pip_frame.addView(iv_background);
        iv_background.setLayoutParams(mlp);
        iv_background.setTag("background_iv");
        addView(pip_frame);
        pip_frame.setLayoutParams(masklp);
        pip_frame.setTag("pip_back_iv");


        pip_overlay.addView(trans_img);
        trans_img.setLayoutParams(mlp);
        trans_img.setTag("trans_iv");
        addView(pip_overlay);
        pip_overlay.setLayoutParams(masklp);
        // The overlay stays hidden until setBitmapOverlay gives it an image.
        pip_overlay.setVisibility(GONE);
        pip_overlay.setTag("overlay_iv");

        addView(txt_stkr_rel);
        txt_stkr_rel.setLayoutParams(blp);
        txt_stkr_rel.setTag("rel_iv");

        addView(progressBar2);
        progressBar2.setLayoutParams(plp);

        progressBar2.setTag("progressbar_iv");

        // Called last because execute runs the task's onPreExecute at once on this thread, and
        // that shows progressBar2, which must already exist.
        setBackgroundImage(templateInfo);
    }

    /**
     * Derives a resource index from the frame name by stripping its prefix letter, e.g. "b12"
     * becomes 12 and "t3" becomes 3, then starts the loader with five string arguments in the
     * order doInBackground reads them.
     */
    public void setBackgroundImage(Template templateInfo) {
        String seekValue1 = templateInfo.getSeekValue();
        // Throws NumberFormatException if the stored value is not an integer; the value later sets
        // the texture tile size.
        seekValue = Integer.parseInt(seekValue1);

        // Index 1 is kept for the Color type and whenever the frame name or the ratio is empty.
        String postion = "1";
        if (templateInfo.getProfileType().equals("Background")) {
            // replace removes every 'b' in the name, not only the first; any other non-digit left
            // behind makes the parse below throw.
            postion = templateInfo.getFrameName().replace("b", "");
        } else if (templateInfo.getProfileType().equals("Color")) {
            // A plain color needs no frame position
        } else if (templateInfo.getProfileType().equals("Texture")) {
            postion = templateInfo.getFrameName().replace("t", "");
        } else if (templateInfo.getProfileType().equals("Temp_Path")) {
            if (!templateInfo.getFrameName().equals("") && !templateInfo.getRatio().equals("")) {
                // The first letter picks the prefix to strip: 'b' for an image background, and any
                // other letter is stripped as 't'.
                if ((String.valueOf(templateInfo.getFrameName().charAt(0))).equals("b")) {
                    postion = templateInfo.getFrameName().replace("b", "");
                } else {
                    postion = templateInfo.getFrameName().replace("t", "");
                }
            }
        } else {
            if (!templateInfo.getFrameName().equals("") && !templateInfo.getRatio().equals("")) {
                if ((String.valueOf(templateInfo.getFrameName().charAt(0))).equals("b")) {
                    postion = templateInfo.getFrameName().replace("b", "");
                } else {
                    postion = templateInfo.getFrameName().replace("t", "");
                }
            }
        }
        // Used in doInBackground as an index into the constants image-id arrays, so it must be in
        // range for the chosen array.
        int positionIs = Integer.parseInt(postion);


        // The five values arrive in doInBackground as parms[0] to parms[4].
        loadTempInfoView = (LoadingTemplateAsync) new LoadingTemplateAsync(context, templateInfo).execute(
                "" + positionIs,
                "" + templateInfo.getProfileType(),
                "" + templateInfo.getRatio(),
                "" + templateInfo.getTempColor(),
                "" + templateInfo.getFrameName());
    }


    /**
     * Decodes the overlay drawable, resizes it to the preview size and shows the overlay layer; if
     * the full decode runs out of memory, it retries once with downsampling.
     */
    private void setBitmapOverlay(int resID) {
        try {
            Bitmap oi = BitmapFactory.decodeResource(getResources(), resID);
            oi = imageUtils.resizeBitmap(oi, (int) screenW, (int) screenH);

            pip_overlay.setVisibility(View.VISIBLE);
            trans_img.setImageBitmap(oi);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 3;
            // inJustDecodeBounds ends up false, so the retry decodes pixels with inSampleSize 3,
            // which the decoder may round down to a power of two.
            options.inJustDecodeBounds = false;
            Bitmap oi = BitmapFactory.decodeResource(getResources(), resID, options);
            oi = imageUtils.resizeBitmap(oi, (int) screenW, (int) screenH);

            pip_overlay.setVisibility(View.VISIBLE);
            trans_img.setImageBitmap(oi);
        }
    }

    /**
     * Rebuilds the text and sticker layer from a map keyed by drawing order, adding views in
     * ascending key order so higher keys sit above lower ones. Each item's position and size are
     * converted to this preview's scale and written back into the item before its view is built,
     * so the map's objects change in place and a second call scales them again. Components with a
     * non-empty sticker path are skipped; every other entry must be a TextStyle2 or the cast
     * throws.
     */
    public void setComponentAndTextSticker(HashMap<Integer, Object> txtShapeList, float wr, float hr) {
        // An empty map returns before removeAllViews, so views already shown are kept.
        if (txtShapeList.size() == 0) return;
        List sortedKeys = new ArrayList(txtShapeList.keySet());
        // The keys are Integer values, so they sort numerically.
        Collections.sort(sortedKeys);
        int len = sortedKeys.size();
        txt_stkr_rel.removeAllViews();
        for (int j = 0; j < len; j++) {
            Object obj = txtShapeList.get(sortedKeys.get(j));
            if (obj instanceof ComponentInfo) {
                if (((ComponentInfo) obj).getStkrPath().equals("")) {
                    float newX = getNewX(((ComponentInfo) obj).getPosX());
                    float newY = getNewY(((ComponentInfo) obj).getPosY());
                    int newWidth = getNewWidth(((ComponentInfo) obj).getWidth());
                    int newHeight = getNewHeight(((ComponentInfo) obj).getHeight());

                    ((ComponentInfo) obj).setPosX(newX);
                    ((ComponentInfo) obj).setPosY(newY);
                    ((ComponentInfo) obj).setWidth(newWidth);
                    ((ComponentInfo) obj).setHeight(newHeight);

                    StickerView riv = new StickerView(context);
                    // Added to the container before optimize, so the view has layout params for
                    // optimize to scale.
                    txt_stkr_rel.addView(riv);
                    riv.setParentSize(screenW, screenH);
                    riv.setComponentInfo((ComponentInfo) obj, true, false);
                    optimize(riv, wr, hr);
                    riv.setBorderVisibility(false);
                    riv.setOnTouchListener(null);
                }
            } else {
                float newX = getNewX(((TextStyle2) obj).getXPos());
                float newY = getNewY(((TextStyle2) obj).getYPos());
                int newWidth = getNewWidth(((TextStyle2) obj).getWidth());
                int newHeight = getNewHeight(((TextStyle2) obj).getHeight());

                ((TextStyle2) obj).setXPos(newX);
                ((TextStyle2) obj).setYPos(newY);
                ((TextStyle2) obj).setWidth(newWidth);
                ((TextStyle2) obj).setHeight(newHeight);

                final BorderedStickerView rl = new BorderedStickerView(context);
                txt_stkr_rel.addView(rl);
                rl.setTextInfo((TextStyle2) obj, false);
                optimize(rl, wr, hr);
                rl.setOnTouchListener(null);
                rl.setBorderVisibility(false);
                rl.refresh();
                // The show-then-hide border toggle runs on a later main-thread pass, after
                // refresh().
                rl.post(new Runnable() {
                    public void run() {
                        rl.setBorderVisibility(true);
                        rl.setBorderVisibility(false);
                    }
                });
            }
        }
    }

    /**
     * Scales a placed sticker's or text's position by wr and hr, and its size with them.
     */
    private void optimize(View view, float wr, float hr) {
        // Example: with wr 0.5, a view at x 200 that is 300 wide moves to x 100 and becomes 150
        // wide; width and height are truncated to int.
        view.setX(view.getX() * wr);
        view.setY(view.getY() * hr);
        view.getLayoutParams().width = (int) (view.getLayoutParams().width * wr);
        view.getLayoutParams().height = (int) (view.getLayoutParams().height * hr);
    }

    /**
     * Loads the background bitmap and the template's texts and stickers off the UI thread and
     * applies them to the layers when done. Its results are kept both in its own fields and in
     * fields of the enclosing view.
     */
    private class LoadingTemplateAsync extends AsyncTask<String, String, Bitmap> {
        int position;
        Context mContext;
        String profile, ratio, hex, frame_Name;
        int resID;
        /**
         * Maps drawing order to a text or sticker; filled from the database in doInBackground.
         */
        HashMap<Integer, Object> txtShapeList;
        Template templateInfo;

        public LoadingTemplateAsync(Context c, Template tempInfo) {
            mContext = c;
            templateInfo = tempInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it.
            progressBar2.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(final String... parms) {
            // Arguments arrive in the order setBackgroundImage passes them: index, profile type,
            // ratio, color hex and frame name.
            position = Integer.parseInt(parms[0]);
            profile = parms[1];
            ratio = parms[2];
            hex = parms[3];
            frame_Name = parms[4];

            Bitmap bit = null;

            // For profile "no", the background is chosen from the frame name instead of the type.
            if (!profile.equals("no")) {
                if (profile.equals("Background")) {

                    // Decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(mContext.getResources(), constants.Imageid0[position], options);

                    // Calculate inSampleSize
                    // Decode bitmap with inSampleSize set

                    BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
                    // options holds only the outWidth and outHeight from the bounds pass; the
                    // shorter preview side is passed as the target dimension, and the pixels are
                    // then decoded with the separate optsDownSample.
                    int maxDim = (int) (screenW < screenH ? screenW : screenH);
                    optsDownSample.inSampleSize =
                            imageUtils.getClosestResampleSize(options.outWidth, options.outHeight, maxDim);

                    // Do the downsampling
                    options.inJustDecodeBounds = false;

                    btm = BitmapFactory.decodeResource(mContext.getResources(), constants.Imageid0[position], optsDownSample);

                } else if (profile.equals("Texture")) {
                    // The tile id is kept so the texture can be tiled again after the crop and
                    // resize below.
                    curTileId = constants.Imageid1[position];
                    btm = imageUtils.getTiledBitmap(mContext, curTileId, (int) screenW, (int) screenH);
                } else if (profile.equals("Color")) {


                    String hex1 = parms[3];
                    // A fixed 250 by 300 solid bitmap; the crop below squares it to 250 by 250
                    // before it is resized.
                    Bitmap image = Bitmap.createBitmap(250, 300, Bitmap.Config.ARGB_8888);
                    // hex is stored without the leading '#'; Color.parseColor throws
                    // IllegalArgumentException on a malformed value.
                    image.eraseColor(Color.parseColor("#" + hex1));
                    btm = image;
                }
            } else if (!frame_Name.equals("")) {
                String fstName = String.valueOf(frame_Name.charAt(0));
                if (fstName.equals("b")) {
                    // Decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(mContext.getResources(), constants.Imageid0[position], options);

                    // Calculate inSampleSize
                    // Decode bitmap with inSampleSize set

                    BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
                    int maxDim = (int) (screenW < screenH ? screenW : screenH);
                    optsDownSample.inSampleSize =
                            imageUtils.getClosestResampleSize(options.outWidth, options.outHeight, maxDim);

                    // Do the downsampling
                    options.inJustDecodeBounds = false;

                    btm = BitmapFactory.decodeResource(mContext.getResources(), constants.Imageid0[position], optsDownSample);
                } else {
                    // The texture from this branch is not tiled again after cropping, because that
                    // step checks for the "Texture" profile.
                    curTileId = constants.Imageid1[position];
                    btm = imageUtils.getTiledBitmap(mContext, curTileId, (int) screenW, (int) screenH);
                }
            } else {
                // Decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With profile "no" and no frame name, the shape_0 drawable itself serves as the
                // background.
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shape_0, options);

                // Calculate inSampleSize
                // Decode bitmap with inSampleSize set

                BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
                int maxDim = (int) (screenW < screenH ? screenW : screenH);
                optsDownSample.inSampleSize =
                        imageUtils.getClosestResampleSize(options.outWidth, options.outHeight, maxDim);

                // Do the downsampling
                options.inJustDecodeBounds = false;

                btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shape_0, optsDownSample);
            }


            // The shape number is parsed and rebuilt, e.g. "shape_07" becomes "shape_7"; a name
            // without a number makes parseInt throw, and getIdentifier returns 0 when no drawable
            // has the name.
            String postionS = templateInfo.getShapeName().replace("shape_", "");
            int iS = Integer.parseInt(postionS);
            String mDrawableName = "shape_" + String.valueOf(iS);
            resID = mContext.getResources().getIdentifier(mDrawableName, "drawable", mContext.getPackageName());

            // A profile other than the three handled above, or a decode that returns null, leaves
            // btm null, and the task then returns null.
            if (btm != null) {
                // Center-crops to a 1:1 ratio; e.g. 800 by 600 becomes the middle 600 by 600,
                // starting at x 100.
                bit = createBitmapByRatio(btm, 1, 1);
                bit = imageUtils.resizeBitmap(bit, (int) screenW, (int) screenH);
                if (profile.equals("Texture")) {
                    // Draws new tiles over a bitmap of the resized size, with a tile side taken
                    // from seekValue.
                    bit = getTiledBitmap(curTileId, bit);
                }
            }

            // The database is read here on the worker thread and closed before any view is built.
            TemplateDatabaseHelper dh = TemplateDatabaseHelper.create(context);
            ArrayList<TextStyle2> textInfoList = dh.loadTextsByTemplate(templateInfo.getTemplateId());
            ArrayList<ComponentInfo> stickerInfoList = dh.loadComponentsByTemplateAndType(templateInfo.getTemplateId(), "STICKER");
            dh.close();
            // Texts go in first and stickers second, so a sticker with the same order value
            // replaces the text; within one list, a repeated order keeps the last item read.
            txtShapeList = new HashMap<>();
            for (TextStyle2 ti : textInfoList) {
                txtShapeList.put(ti.getOrder(), ti);
            }
            for (ComponentInfo ci : stickerInfoList) {
                txtShapeList.put(ci.getOrder(), ci);
            }

            // Views are created on the UI thread through the Activity, so context must be an
            // Activity or the cast throws.
            if (txtShapeList.size() != 0) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List sortedKeys = new ArrayList(txtShapeList.keySet());
                        Collections.sort(sortedKeys);
                        int len = sortedKeys.size();
                        txt_stkr_rel.removeAllViews();
                        for (int j = 0; j < len; j++) {
                            Object obj = txtShapeList.get(sortedKeys.get(j));
                            // Unlike setComponentAndTextSticker, every component is drawn whatever
                            // its sticker path, and no wr or hr scaling is applied.
                            if (obj instanceof ComponentInfo) {

                                float newX = getNewX(((ComponentInfo) obj).getPosX());
                                float newY = getNewY(((ComponentInfo) obj).getPosY());
                                int newWidth = getNewWidth(((ComponentInfo) obj).getWidth());
                                int newHeight = getNewHeight(((ComponentInfo) obj).getHeight());

                                ((ComponentInfo) obj).setPosX(newX);
                                ((ComponentInfo) obj).setPosY(newY);
                                ((ComponentInfo) obj).setWidth(newWidth);
                                ((ComponentInfo) obj).setHeight(newHeight);

                                StickerView riv = new StickerView(context);

                                LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                // The 25dp margin is scaled like a width; if dpToPx gives 75 px,
                                // sw is 1080 and screenW is 540, the margin becomes 37.
                                mlp.setMargins(
                                        getNewWidth(imageUtils.dpToPx(context, 25)),
                                        getNewWidth(imageUtils.dpToPx(context, 25)),
                                        getNewWidth(imageUtils.dpToPx(context, 25)),
                                        getNewWidth(imageUtils.dpToPx(context, 25)));
                                mlp.addRule(END_OF);
                                // Replaces the layout params of the StickerView's child at index 1
                                // with the scaled margins, so that child must exist.
                                riv.getChildAt(1).setLayoutParams(mlp);

                                txt_stkr_rel.addView(riv);
                                riv.setComponentInfo((ComponentInfo) obj, true, false);
                                riv.setBorderVisibility(false);
                                riv.setOnTouchListener(null);
                            } else {
                                float newX = getNewX(((TextStyle2) obj).getXPos());
                                float newY = getNewY(((TextStyle2) obj).getYPos());
                                int newWidth = getNewWidth(((TextStyle2) obj).getWidth());
                                int newHeight = getNewHeight(((TextStyle2) obj).getHeight());
                                // The curve setting is halved with integer division, so 45 becomes
                                // 22.
                                int curveValue = ((TextStyle2) obj).getCurveRotateProg()/2;

                                ((TextStyle2) obj).setXPos(newX);
                                ((TextStyle2) obj).setYPos(newY);
                                ((TextStyle2) obj).setWidth(newWidth);
                                ((TextStyle2) obj).setHeight(newHeight);
                                ((TextStyle2) obj).setCurveRotateProg(curveValue);

                                final BorderedStickerView rl = new BorderedStickerView(context);

                                LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                mlp.setMargins(
                                        getNewWidth(imageUtils.dpToPx(context, 5)),
                                        getNewWidth(imageUtils.dpToPx(context, 5)),
                                        getNewWidth(imageUtils.dpToPx(context, 5)),
                                        getNewWidth(imageUtils.dpToPx(context, 5)));
                                mlp.addRule(END_OF);
                                // Same as for stickers, but on the BorderedStickerView's child at
                                // index 2 and with a 5dp margin.
                                rl.getChildAt(2).setLayoutParams(mlp);

                                txt_stkr_rel.addView(rl);
                                rl.setTextInfo((TextStyle2) obj, false);
                                rl.setOnTouchListener(null);
                                rl.setBorderVisibility(false);
                                rl.refresh();
                                rl.post(new Runnable() {
                                    public void run() {
                                        rl.setBorderVisibility(true);
                                        rl.setBorderVisibility(false);
                                    }
                                });
                            }
                        }
                    }
                });
            }
            // Clears the shared field so it holds no bitmap between loads; bit keeps its own
            // reference.
            btm = null;
            return bit;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            // Masks are applied even when no bitmap was produced; resID is 0 if the shape name
            // matched no drawable.
            pip_frame.setMask(resID);
            pip_overlay.setMask(resID);
            progressBar2.setVisibility(View.GONE);

            if (s != null) {


                // This view and the background image take the bitmap's exact size, replacing the
                // screenW by screenH size set in init.
                ViewTemplate.this.getLayoutParams().width = s.getWidth();
                ViewTemplate.this.getLayoutParams().height = s.getHeight();

                iv_background.getLayoutParams().width = s.getWidth();
                iv_background.getLayoutParams().height = s.getHeight();
                iv_background.postInvalidate();
                iv_background.requestLayout();

                ViewTemplate.this.postInvalidate();
                ViewTemplate.this.requestLayout();
                iv_background.setImageBitmap(s);

                if (!templateInfo.getOverlayName().equals("")) {
                    // This local resID hides the task's mask id and names the overlay drawable.
                    int resID = context.getResources().getIdentifier(templateInfo.getOverlayName(), "drawable",
                            context.getPackageName());
                    setBitmapOverlay(resID);
                    int overlay_opacity = templateInfo.getOverlayOpacity();
                    // The stored opacity is used as image alpha, whose range is 0 to 255.
                    trans_img.setImageAlpha(overlay_opacity);
                }
            }
        }

        /**
         * Center-crops the bitmap to rx:ry, trimming the width when the image is too wide or the
         * height when it is too tall. For 1:1, a 600 by 800 image gives newWidth 800 and newHeight
         * 600, so the second test crops the middle 600 by 600, starting at y 100. For the 1:1 call
         * above, exactly one of the three tests holds, and an exact match returns the input bitmap
         * itself.
         */
        private Bitmap createBitmapByRatio(Bitmap btm, int rx, int ry) {
            Bitmap bit = null;
            float Width = btm.getWidth();
            float Height = btm.getHeight();

            float newHeight = getnewHeight(rx, ry, Width, Height);
            float newWidth = getnewWidth(rx, ry, Width, Height);

            // Crop the centered area that matches the requested ratio
            if (newWidth < Width) {
                bit = Bitmap.createBitmap(btm, (int) ((Width - newWidth) / 2), 0, (int) newWidth, (int) Height);
            }
            if (newHeight < Height) {
                bit = Bitmap.createBitmap(btm, 0, (int) ((Height - newHeight) / 2), (int) Width, (int) newHeight);
            }
            if (newWidth == Width && newHeight == Height) {
                bit = btm;
            }

            return bit;
        }

        /**
         * Draws the texture resource as a repeating pattern over a new ARGB bitmap the size of
         * imgBtmap; only imgBtmap's size is used. The tile is decoded at its stored pixel size and
         * scaled to a square of (seekValue + 10) / 2 pixels, e.g. seekValue 30 gives 20 by 20
         * tiles.
         */
        private Bitmap getTiledBitmap(int resId, Bitmap imgBtmap) {
            Rect rect = new Rect(0, 0, imgBtmap.getWidth(), imgBtmap.getHeight());
            Paint paint = new Paint();

            int prog = (seekValue + 10) / 2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // Disables resize scale for big Density
            Bitmap t = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId, options), (int) prog, (int) prog, true);

            paint.setShader(new BitmapShader(t, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            Bitmap b = Bitmap.createBitmap(imgBtmap.getWidth(), imgBtmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.drawRect(rect, paint);

            return b;
        }
    }

    /**
     * Width that matches the given height at ratioX:ratioY; e.g. 16:9 with height 900 gives 1600.
     */
    private float getnewWidth(int ratioX, int ratioY, float width, float height) {
        float oldwidth = (ratioX * height) / ratioY;
        return oldwidth;
    }

    /**
     * Height that matches the given width at ratioX:ratioY; e.g. 16:9 with width 1600 gives 900.
     */
    private float getnewHeight(int ratioX, int ratioY, float width, float height) {
        float oldhight = (ratioY * width) / ratioX;
        return oldhight;
    }

    /**
     * Maps an x saved against the reference width sw into this preview; e.g. sw 1080, screenW 540
     * and x 200 give 100.
     */
    public float getNewX(float x) {
        return screenW * (x / sw);
    }

    /**
     * Recomputes the shared sh as the reference height for this preview's ratio, then scales y by
     * screenW / sh. Example: sw 1080, screenW 540 and screenH 720 give ratioIs 0.75 and sh 1440,
     * so y 300 maps to 112.5.
     */
    public float getNewY(float y) {
        sh = sw / ratioIs;
        return screenW * (y / sh);
    }

    /**
     * Same scale as getNewX, truncated to int; width 300 with sw 1080 and screenW 540 gives 150.
     */
    public int getNewWidth(float width) {
        return (int) (screenW * (width / sw));
    }

    /**
     * Like getNewY, but sh is truncated to a whole number first, so sh can differ slightly
     * depending on which of the two methods ran last; the result is truncated to int.
     */
    public int getNewHeight(float height) {
        sh = (int) (sw / ratioIs);
        return (int) (screenW * (height / sh));
    }
}
