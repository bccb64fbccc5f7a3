/*
 * Lets the user browse folders under the public DCIM directory and returns the chosen folder path
 * to the activity that started it. The field path holds the folder being shown. Each move updates
 * path, then getDirectoryList rebuilds directory_arr and the header text from it, then setData
 * binds a new adapter to the list. Tapping a row moves into that folder, the back text moves up
 * one level, and the add row creates a subfolder. Done, or creating a folder, ends the activity
 * with RESULT_OK and the path in the "result" extra.
 */
package com.ZenneZo.addwatermark.watermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.addwatermark.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class DirectoryList extends Activity {
    File sdDir,pictureFileDir;
    ListView directory_list;
    TextView pathSelected,done;
    RelativeLayout add_directory;
    String path;
    private ArrayList<String> directory_arr;
    ArrayAdapter adapter;
    TextView dir_back;
    SharedPreferences preferences;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directories_list);
        // The ad setup below reads the default shared preferences that other screens also use.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mAdView = (AdView) findViewById(R.id.adView);
        preferences.getBoolean("isAdsDisabled", false);
        // Ads are always off, whatever the stored preference says
        boolean isAdsDisabled = true;
        // isAdsDisabled is fixed to true, so this branch never runs and isNetworkAvailable is only
        // reached from here.
        if (!isAdsDisabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (!isNetworkAvailable()){
                mAdView.setVisibility(View.GONE);
            }
        }
        directory_list = (ListView) findViewById(R.id.directory_list);
        pathSelected = (TextView) findViewById(R.id.path_selected);
        add_directory = (RelativeLayout) findViewById(R.id.add_directory);
        dir_back = (TextView) findViewById(R.id.back_text);
        done = (TextView) findViewById(R.id.ok_btn);
        sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The starting folder is the DCIM directory, rebuilt from its path string; path keeps that
        // string as the root of browsing.
        pictureFileDir = new File(sdDir + "");
        path = pictureFileDir.getPath();
        getDirectoryList(path);
        setData();

        directory_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pathSelect = directory_list.getItemAtPosition(position).toString();
                // Builds the child path from the tapped name, e.g. "/storage/emulated/0/DCIM" plus
                // "Camera" gives "/storage/emulated/0/DCIM/Camera".
                path = path + "/" + pathSelect;
                getDirectoryList(path);
                setData();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Returns whatever folder is shown now, not a tapped row.
                returnIntent.putExtra("result", path);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        add_directory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showwDirectoryNameDialog();

            }
        });

        dir_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "/storage/emulated/0" stops the move upward. Any other
                // path is cut at its last slash, so "/storage/emulated/0/DCIM/Camera" becomes
                // "/storage/emulated/0/DCIM".
                if (!path.equals("/storage/emulated/0")) {
                    int index = path.lastIndexOf('/');
                    String pathnw = path.substring(0, index);
                    Log.d("pathnw", "Size: " + pathnw);
                    path = pathnw;
                    getDirectoryList(path);
                    setData();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.getBoolean("isAdsDisabled", false);
        // The stored flag is read but ignored, so the ad view is hidden on every resume.
        boolean isAdsDisabled = true;
        if (isAdsDisabled){
            mAdView.setVisibility(View.GONE);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The parameter shadows the field path. If the path is not a directory, nothing changes:
     * directory_arr and the header keep their old values, and the next setData call shows the old
     * list again.
     */
    private void getDirectoryList(String path) {
        File d = new File(path);
        if (d.isDirectory()) {
            directory_arr = new ArrayList<String>();
            String emulatedPath = "/storage/emulated";
            // Shortens the header text only, e.g. "/storage/emulated/0/DCIM" is shown as
            // "/0/DCIM". The real path stays in the field.
            String newPath = path.replace(emulatedPath, "");
            pathSelected.setText(newPath + "");
            File list[] = d.listFiles();
            // listFiles gives null when the folder cannot be read, and then the list stays empty.
            // Entries appear in the order listFiles returns them, and plain files are left out.
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].isDirectory() && !(list[i]).getName().equalsIgnoreCase(" ")) {
                        directory_arr.add(list[i].getName());
                    }
                }
            }
        }
    }

    private void setData() {
        // A new adapter is built on each call because getDirectoryList replaces directory_arr with
        // a new list instead of changing the old one.
        adapter = new ArrayAdapter(this,R.layout.text_lay_adapter,directory_arr);
        directory_list.setAdapter(adapter);
    }

    private void showwDirectoryNameDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_directoryname, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog b = dialogBuilder.create();

        TextView view1 = (TextView) dialogView.findViewById(R.id.headertext);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok_palette);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel_palette);
        final EditText dir_name = (EditText) dialogView.findViewById(R.id.dir_name);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String directory_name = dir_name.getText().toString().trim();
                // The name is trimmed first, so input made only of spaces counts as blank and
                // shows the centred toast.
                if (!directory_name.equals("")) {
                    // Names with a slash are rejected so the new folder is always a direct child
                    // of the current path.
                    if (!directory_name.contains("/")) {
                        File sdDir = new File(path);
                        File pictureFileDir = new File(sdDir, directory_name);
                        // An existing folder of that name is accepted and returned like a new one.
                        // A toast appears only when the folder is missing and mkdirs fails.
                        if (pictureFileDir.exists() || pictureFileDir.mkdirs()) {
                            getDirectoryList(path);
                            setData();
                            b.dismiss();
                            Intent returnIntent = new Intent();
                            // The result is the new child folder, not the current path, and the
                            // activity ends right away.
                            returnIntent.putExtra("result", path + "/" + directory_name);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            b.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_dir_err), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dir_name.setError(getResources().getString(R.string.dir_error));
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),R.string.name_not_blank,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });
        b.show();
    }
}
