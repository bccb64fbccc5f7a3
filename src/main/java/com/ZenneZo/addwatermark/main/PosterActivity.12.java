package com.ZenneZo.addwatermark.main;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import adapters.ResourceAdapter;
import storage.Template;
import storage.TemplateDatabaseHelper;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import stickerview.StickerView;
import app.ui2.BorderedStickerView;
import listeners.ClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import uz.shift.colorpicker.LineColorPicker;

public class PosterActivity extends AppCompatActivity implements View.OnDragListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {

    RelativeLayout bottomLayout, backgroundPanel, backgroundLayout;
    RelativeLayout canvasLayout;
    ImageView backgroundImage;

    RelativeLayout canvasPanelI, backgroundLayer;
    RelativeLayout canvasPanelJ;
    SeekBar alphaSeekBar2;
    SeekBar brightnessSeekBar;
    private LineColorPicker colorPicker;
    SeekBar opacitySeekBar;

    ResourceAdapter maskSetter;
    RecyclerView colorRecycler;

    private Animation fadeAnimation;
    SeekBar activeSeekBar = null;

    ProgressDialog progressDialog;

    String aspectRatio = "1:1";
    String fillType = "no";
    String hexColor = "";
    int[] gradientColors = null;
    String gradientType = "";
    int gradientRadius = 0;
    String backgroundPath = "";
    String backgroundId = "";
    GradientDrawable.Orientation gradientOrientation;
    public ColorListener controller;
    int currentTemplateId;
    int pageIndex;
    LinearLayout colorLayer;
    String currentShapeKey = "";
    String shapeName = "shape_0";

    int selectedPosition = 0;
    boolean backgroundVisible = true;

    ImageButton undoButton;

    int textColor2 = Color.parseColor("#ffffff");

    String fontName = "default";

    int selectedIndex2;

    /**
     * Loads a saved template by id off the main thread, then restores the editor's background,
     * shape and seek bars on the UI thread.
     */
    private class PosterLoadTask extends AsyncTask<String, Void, Boolean> {
        PosterLoadTask(){}
        int posterId  = 0;

        protected Boolean doInBackground(String... params) {
            // params[0] must be a decimal template id; parseInt throws on anything else, and that
            // exception is not caught here.
            posterId = Integer.parseInt(params[0]);
            TemplateDatabaseHelper databaseHelper=TemplateDatabaseHelper.create(PosterActivity.this);

            Template template=  databaseHelper.getTemplateById(posterId);
            // These fields are written on the worker thread and read in onPostExecute, which
            // AsyncTask runs on the UI thread after this method returns.
            currentTemplateId=template.getTemplateId();
            backgroundId=template.getBackgroundId();
            shapeName=template.getShapeName();
            backgroundPath=template.getBackgroundPath();
            aspectRatio=template.getRatio();
            fillType=template.getFillType();
            // Any fill type other than "Gradient", including null, stores the raw color value as
            // hexColor.
            if(fillType!=null && fillType.equals("Gradient")){
                try {
                    // If a key is missing, fields assigned before it keep their new values and
                    // later ones keep their old ones. Orient must be the exact name of a
                    // GradientDrawable.Orientation constant.
                    JSONObject jSONObject = new JSONObject(template.getColorValue());
                    gradientType= jSONObject.getString("Type");
                    gradientOrientation = GradientDrawable.Orientation.valueOf(jSONObject.getString("Orient"));
                    gradientColors = new int[]{jSONObject.getInt("Color1"), jSONObject.getInt("Color2")};
                    gradientRadius= jSONObject.getInt("Prog_radius");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e,"Exception");
                }
            }else{
                hexColor=template.getColorValue();
            }

            currentShapeKey=template.getShapeKey();
            pageIndex= template.getOpacity();
            selectedPosition= template.getAlpha();
            String seekValue = template.getSeekValue();
            // A null, empty or unparsable seek value leaves jpegQuality at its current value, 90
            // by default.
            if (seekValue != null && !seekValue.isEmpty()) {
                try {
                    jpegQuality = Integer.parseInt(seekValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e,"Exception");
                    Log.e("doInBackground", "Invalid seekValue1: " + seekValue, e);
                }
            }

            return  true;
        }


        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // An empty shape key skips restoring the shape and its list selection.
            if(!currentShapeKey.equals("")){
                int id = getResources().getIdentifier(currentShapeKey, "drawable", getPackageName());
                setBackgroundImage(id);
                int ind=maskSetter.findAndSelect(currentShapeKey);
                colorRecycler.scrollToPosition(ind);
            }
            opacitySeekBar.setProgress(pageIndex);
            alphaSeekBar2.setProgress(selectedPosition);
            // Maps the stored 0–255 alpha to a 0.0–1.0 view alpha; 128 gives about 0.502.
            backgroundImage.setAlpha(selectedPosition / 255.0F);
            brightnessSeekBar.setProgress(jpegQuality);

            // Runs after the seek bars are set, so the background is applied with the restored
            // values in place.
            applyBackground(aspectRatio, backgroundId,fillType,"created");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PosterActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.saving_poster));
            // The back key cannot dismiss this dialog while the template loads.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private int jpegQuality = 90;

}
