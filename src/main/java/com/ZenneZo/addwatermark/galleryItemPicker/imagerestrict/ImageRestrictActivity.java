/*
 * Hosts a three-column image grid whose contents and selection rules come from an
 * ImagePickerPresenter. onCreate inflates the layout and calls init, which reads the preselected
 * URI list, the "max" limit (200 when absent) and the "templateId" extra from the launching
 * intent. init then builds the presenter with this activity as its view and hands those values
 * over through setupGrid. The presenter answers through the ImagePickerView callbacks: setAdapter
 * fills the grid, updateSelectedCount rewrites the counter label and showLimitReached opens a
 * modal alert. The done button defers to presenter.proceed, and onDestroy lets the presenter shut
 * down before releaseResources drops references and clears Glide's caches.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.imagerestrict;

import app.picker.ImagePickerContract;
import app.picker.ImagePickerPresenter;
import app.picker.ImagePickerView;

import parcel.UriListParcel;

import adapters.ImageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import java.util.ArrayList;

public class ImageRestrictActivity extends AppCompatActivity implements ImagePickerView {
    private RecyclerView recyclerView;
    private TextView countView;
    private ImagePickerContract presenter;
    /**
     * Raw list taken from the UriListParcel extra; it stays null when the intent carries no such
     * extra, and that null is passed on to the presenter as is.
     */
    private ArrayList selectedUris=null;
    /**
     * Overwritten in init by the "max" extra, which falls back to 200, so the initial 1 only holds
     * until init runs.
     */
    private int maxCount =1;
    /**
     * Stays -1 when the intent has no "templateId" extra, and is passed through to the presenter
     * unchanged.
     */
    private int templateId = -1;
    private Typeface typeface;

    /**
     * Views and intent extras must be read before the presenter is built and setupGrid runs,
     * because setupGrid configures recyclerView and passes selectedUris, maxCount and templateId
     * straight to the presenter.
     */
    private void init() {
        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");
        recyclerView = findViewById(R.id.recyclerView);
        countView = findViewById(R.id.selLL_Count);
        UriListParcel parcelableExtra = (UriListParcel) getIntent().getParcelableExtra("ParcelableUri");
        if (parcelableExtra != null) {
            this.selectedUris = parcelableExtra.getUris();
        }
        this.maxCount = getIntent().getIntExtra("max", 200);
        this.templateId = getIntent().getIntExtra("templateId", -1);
        presenter = new ImagePickerPresenter(this);
        this.setupGrid();
    }
    /**
     * Glide's disk cache is cleared on a new thread because Glide requires that off the main
     * thread, while clearMemory is called here on the calling thread as Glide requires the main
     * thread for it. Any Error or Exception from this cleanup is logged and swallowed so
     * destruction can finish.
     */
    private void releaseResources() {
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (selectedUris != null) {
            selectedUris.clear();
            selectedUris = null;
        }
        if (presenter != null) {
            presenter = null;
        }
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        com.bumptech.glide.Glide.get(ImageRestrictActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                    }
                }
            });
            thread.start();
            com.bumptech.glide.Glide.get(ImageRestrictActivity.this).clearMemory();
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Error | Exception e) {
            ErrorLogger.logException(e, "Exception");
            e.printStackTrace();
        }
    }
    /**
     * Fixed size tells RecyclerView that adapter changes don't alter the grid's own dimensions, so
     * it can skip re-measuring. No adapter is created here; the only place this class sets one is
     * setAdapter.
     */
    private void setupGrid() {
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        presenter.setImages(selectedUris,maxCount,templateId);
    }

    /**
     * Presenter callback; after the adapter is attached the grid scrolls smoothly toward the
     * adapter position numbered maxCount.
     */
    @Override
    public void setAdapter(ImageAdapter adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.smoothScrollToPosition(maxCount);
    }

    /**
     * The dialog is non-cancelable, so back and outside taps don't close it; only the yes button
     * dismisses it. The description joins three premium strings with line breaks, the second one
     * preceded by a space.
     */
    @Override
    public void showLimitReached() {
        final Dialog dialog = new Dialog(ImageRestrictActivity.this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_alert);
        TextView mTVTitle = (TextView) dialog.findViewById(R.id.tv_dialog_alert_title);
        mTVTitle.setText(getResources().getString(R.string.limitReached));
        mTVTitle.setTypeface(typeface);
        TextView mTVDesc = (TextView) dialog.findViewById(R.id.tv_dialog_alert_desc);
        mTVDesc.setText(getResources().getString(R.string.PremiumText1) + "\n " + getResources().getString(R.string.PremiumText2)+"\n" + getResources().getString(R.string.PremiumText3));
        mTVDesc.setTypeface(typeface);
        Button mBTYes = (Button) dialog.findViewById(R.id.btn_dialog_alert_yes);
        mBTYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Size, transparent background and animation style are all set before show so they apply
        // on the first display.
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(ImageRestrictActivity.this), ScreenUtils.getDialogHeight(ImageRestrictActivity.this));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * For a count of 3 the label reads the LL_Selected string followed directly by "(3)", with no
     * space between.
     */
    @Override
    public void updateSelectedCount(int count) {
        String text = getResources().getString(R.string.LL_Selected) + "(" + count + ")";
        countView.setText(text);
    }

    /**
     * Copies the incoming configuration and pins fontScale to 1.0, so the system font size setting
     * doesn't enlarge or shrink this screen's text; the override has to be applied here, before
     * the activity's resources are first used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        applyOverrideConfiguration(configuration);
    }
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, R.color.main_dark_color);
        setContentView(R.layout.activity_image_restrict);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.rootViewImageRestrict);
        this.init();
    }

    /**
     * presenter.onDestroy must come before releaseResources, which sets the presenter field to
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        releaseResources();
    }

    /**
     * Finishing the selection is left entirely to presenter.proceed.
     */
    public void onDoneButtonClicked(View view) {
        presenter.proceed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
