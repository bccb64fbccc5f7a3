/*
 * Offers two ways to start watermarking. The single-image button opens a system chooser for
 * ACTION_PICK on any image type and waits for the result. onActivityResult then hands the picked
 * Uri to AddWatermark as that intent's data. The batch button skips the picker here and starts
 * SelectImageActivity directly, with an int extra "max" of 10.
 */
package com.ZenneZo.addwatermark.watermark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;

public class SelectProcessType extends Activity {
    /**
     * The same constant is passed to startActivityForResult and matched in onActivityResult. If
     * the two ever differ, picks are silently dropped.
     */
    private static final int SELECT_PICTURE_FROM_GALLERY = 907;
    ImageView singleprocess;
    ImageView batchproces;
    private Uri selectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_process_type);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        singleprocess = (ImageView) findViewById(R.id.single_process);
        batchproces = (ImageView) findViewById(R.id.batch_process);

        singleprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)),
                        SELECT_PICTURE_FROM_GALLERY);
            }
        });
        batchproces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryintent = new Intent(SelectProcessType.this, SelectImageActivity.class);
                // Sends 10 under the key "max"; how that value is used is up to the receiving
                // activity.
                galleryintent.putExtra("max", 10);
                startActivity(galleryintent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns a result code other than RESULT_OK, so nothing is started and
        // the user stays on this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE_FROM_GALLERY:
                    // The picked Uri is kept in a field and forwarded as the intent data rather
                    // than as an extra.
                    selectedImageUri = data.getData();
                    Intent i = new Intent(SelectProcessType.this, AddWatermark.class);
                    i.setData(selectedImageUri);
                    startActivity(i);
                    break;
            }
        }
    }

}
