/*
 * Final saving screen for a batch of watermarked items. It gets a WaterMark whose list holds the
 * items, plus width and height extras. The user picks a folder through DirectoryList, which
 * defaults to DCIM plus the app name, and may type a filename prefix. onClick names each item,
 * stores the folder in the default preferences, and starts WatermarkDownloadService with the list.
 * Progress comes back as "myBroadcastProgress" broadcasts, received by a receiver registered on
 * the application context in init and unregistered in onDestroy. When the count reaches the list
 * size, the screen opens SavedVideos and finishes.
 */
package com.ZenneZo.addwatermark.watermark;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.service.WatermarkDownloadService;
import com.ZenneZo.addwatermark.utility.UtilsClass;
import com.ZenneZo.addwatermark.video.SavedVideos;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavingDataActivity extends Activity implements View.OnClickListener {
    File sdDir,pictureFileDir;
    String folderLocation,file_name_prefix,filenameUpdate;
    ImageView folder_chooser;
    TextView custom_folder_path,notify_btn;
    EditText filenamePrefix;
    WaterMark watermark;
    List<WaterMark> watermarklist;
    SharedPreferences.Editor editor;
    SharedPreferences preferences,sharedpreferences;
    int centerRelWidth,centerRelHeight;
    public ProgressBar progressBar;
    public TextView progress_txt;
    RelativeLayout saving_lay,processing_lay;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saving_data_activity);
        sharedpreferences = getSharedPreferences("add", MODE_PRIVATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mAdView = (AdView) findViewById(R.id.adView);
        preferences.getBoolean("isAdsDisabled", false);
        // Ads are always off, whatever the stored preference says
        boolean isAdsDisabled = true;
        if (!isAdsDisabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (!isNetworkAvailable()){
                mAdView.setVisibility(View.GONE);
            }
        }
        init();
    }

    private void init() {

        watermarklist=new ArrayList<>();
        // Width and height default to 0 when missing. They are only passed on to the service.
        centerRelWidth = getIntent().getIntExtra("width", 0);
        centerRelHeight = getIntent().getIntExtra("height", 0);
        // The "watermark" extra is required, since its list is read right away and a missing
        // parcel fails here.
        watermark = getIntent().getParcelableExtra("watermark");
        watermarklist = watermark.getWaterMarkList();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

       // Registered on the application context, so onDestroy must unregister through the same
       // context.
       getApplicationContext().registerReceiver(myBroadcast_update, new IntentFilter("myBroadcastProgress"));

        folder_chooser=(ImageView)findViewById(R.id.folder_chooser);
        custom_folder_path=(TextView)findViewById(R.id.custom_path);
        filenamePrefix=(EditText)findViewById(R.id.prefix_edittext);
        saving_lay=(RelativeLayout)findViewById(R.id.saving_layout);
        processing_lay=(RelativeLayout)findViewById(R.id.progress_lay);
        progressBar = (ProgressBar) findViewById(R.id.processing_progress);
        progress_txt = (TextView) findViewById(R.id.progress_txt);
        notify_btn = (TextView) findViewById(R.id.notify_btn);
        sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        pictureFileDir = new File(sdDir + "");
        folderLocation=pictureFileDir.getPath()+"/"+ getResources().getString(R.string.app_name);
        String emulatedPath = "/storage/emulated";
        String newString = folderLocation.replace(emulatedPath, "");
        custom_folder_path.setText(newString);

        folder_chooser.setOnClickListener(chooserListener);

        notify_btn.setOnClickListener(notifyListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches chooserListener. If the user cancels, the previous folder stays
        // selected.
        if (requestCode == 1) {

            // make sure the request was successful
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                folderLocation = result;
                String emulatedPath = "/storage/emulated";
                String newString = result.replace(emulatedPath, "");
                custom_folder_path.setText(newString);

            }
        }
    }

    @Override
    public void onClick(View v) {

        // Renaming comes first so the WaterMark objects in the list already carry their final
        // filenames when they are sent to the service.
        checkAndUpdateFileName();

        sendBatchDataToService();
    }

    private void checkAndUpdateFileName() {
        file_name_prefix=filenamePrefix.getText().toString();
        // An empty prefix leaves every filename as it was. The prefix is not trimmed, so spaces
        // still count as a prefix.
        if (!file_name_prefix.equals("")){
            for (int i = 0; i <watermarklist.size() ; i++) {
                WaterMark waterMarkdata= watermarklist.get(i);

                filenameUpdate=file_name_prefix+"_"+i;

                // This call may rewrite the field filenameUpdate with a free name, and that field
                // is the one read on the next line.
                checkfileNameExists(filenameUpdate,i);

                waterMarkdata.setFilename(filenameUpdate);

            }
        }
    }

    /**
     * Only ".jpg" files in folderLocation are checked. Example: prefix "trip" at index 2 gives
     * "trip_2". If trip_2.jpg exists it becomes "trip_2(2)", then "trip_2(2)(2)", and so on, until
     * no such file exists.
     */
    private void checkfileNameExists(String filenameUpdate,int suffix) {
        String filename=filenameUpdate;
        File directory = new File(folderLocation);
        File filesImg = new File(directory.getPath() + "/" + filename + ".jpg");
        if (filesImg.exists()){
            filename=filename+"("+suffix+")";
            checkfileNameExists(filename,suffix);
        }else {
            this.filenameUpdate=filename;
        }
    }

    private void sendBatchDataToService() {
        editor.putString( "folderLocation", folderLocation);
        // commit writes the folder synchronously, before the service is started.
        editor.commit();

        findViewById(R.id.btn_done).setEnabled(false);
        filenamePrefix.setEnabled(false);
        processing_lay.setVisibility(View.VISIBLE);
        // The bar's maximum is the item count, so the broadcast "progress" values are counts of
        // finished items.
        progressBar.setMax(watermarklist.size());
        progressBar.setProgress(0);

        // A new WaterMark with show set to false carries the same list objects that were just
        // renamed.
        WaterMark waterMark=new WaterMark();
        waterMark.setWaterMarkList(watermarklist);
        waterMark.setShow(false);

        Intent intent = new Intent(this,WatermarkDownloadService.class);
        intent.putExtra("width",centerRelWidth);
        intent.putExtra("height",centerRelHeight);
        intent.putExtra("watermark",waterMark);
        intent.putExtra("directory",folderLocation);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.getBoolean("isAdsDisabled", false);
        boolean isAdsDisabled = true;
        if (isAdsDisabled){
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in init, which runs once in onCreate.
        getApplicationContext().unregisterReceiver(myBroadcast_update);

        try {
            folder_chooser = null;
            custom_folder_path = null;
            watermarklist = null;
            watermark = null;
            folderLocation = null;
            file_name_prefix = null;
            filenameUpdate = null;
            sdDir = null;
            pictureFileDir = null;
            filenamePrefix = null;
            preferences = null;
            editor = null;
            saving_lay = null;
            processing_lay = null;
            progressBar = null;
            progress_txt = null;
            notify_btn = null;
            sharedpreferences = null;
        }catch (Exception e){ }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The "back" flag is written only while the service is still running, when the user leaves
        // mid-batch.
        if (isMyServiceRunning(WatermarkDownloadService.class)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("back", true);
            editor.commit();
        }

        finish();
    }

    private View.OnClickListener chooserListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The folder cannot be changed while the service is processing. A toast is shown
            // instead.
            if (!isMyServiceRunning(WatermarkDownloadService.class)) {
                Intent intent = new Intent(SavingDataActivity.this, DirectoryList.class);

                // Activity is started with requestCode 1
                startActivityForResult(intent, 1);
            }else {
                Toast.makeText(getApplicationContext(), R.string.service_process, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener notifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Closes this activity and those below it in the task. The service started with
            // startService is not an activity, so this does not stop it.
            finishAffinity();
        }
    };

    private BroadcastReceiver myBroadcast_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getInt gives 0 when the key is missing. The text reads, for example, "3/10".
                int progress_ = extras.getInt("progress");
                progressBar.setProgress(progress_);
                progress_txt.setText(progress_ + "/" + watermarklist.size());

                // Once all items are done, flags UtilsClass.checkGal and brings SavedVideos to
                // the front. CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes the
                // activities above it.
                if (progress_==watermarklist.size()) {

                    UtilsClass.checkGal = true;

                    Intent in = new Intent(getApplicationContext(), SavedVideos.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("open", true);
                    startActivity(in);

                    finish();

                }
            }
        }
    };

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against the services that ActivityManager reports as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
