package com.ZenneZo.addwatermark.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.UtilsClass;
import com.ZenneZo.addwatermark.video.MainActivity;
import app.image.ExifHelper;
import com.ZenneZo.addwatermark.video.SavedVideos;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.watermark.WaterMark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service that saves watermarked images in the background and shows the progress in a notification
 */
public class WatermarkDownloadService extends Service {
    /**
     * Number of images in the current batch already written. It is mirrored in preferences under
     * "count" so a restarted service can resume, and reset to 0 when a batch completes.
     */
    public int checkCountSave = 0;
    NotificationManager notificationManager;
    SharedPreferences prefs;
    /**
     * Decode sample size shared by every decode loop. Each loop raises it on failure and resets it
     * to 1 when done.
     */
    int sampleSizeNum = 1;
    NotificationCompat.Builder builder;
    RemoteViews remoteViews;

    float maxscale;
    float seekbar_max;
    float scaleprogress;
    float scale;
    float pointx;
    float pointy;
    float scale_percentage;
    List<WaterMark> watermarklist;
    WaterMark watermark;
    String folderPath;
    protected BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Stopping the service and finish
            stopSelf();
            // stopSelf does not cancel a running SaveWatermark task. Listeners are told through
            // "myBroadcastStopNoti".
            Intent i = new Intent("myBroadcastStopNoti");
            i.putExtra("broadcaststopnoti", "stopNoti");
            sendBroadcast(i);
        }
    };
    private BroadcastReceiver myBroadcast_shownotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
        }
    };
    int centerRelWidth;
    int centerRelHeight;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Initializing defined parameters/objects
    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The saved count outlives a kill. With START_REDELIVER_INTENT, the redelivered batch
            // resumes from this index.
            checkCountSave = prefs.getInt("count", 0);
        } catch (Exception e) {
        }
        watermarklist = new ArrayList<WaterMark>();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        registerReceiver(myBroadcast_shownotification, new IntentFilter("showNoti"));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        //clear variable if have any garbage
        freeMemory();
        //get Data coming by intent from other class
        centerRelWidth = intent.getIntExtra("width", 0);
        centerRelHeight = intent.getIntExtra("height", 0);
        watermark = intent.getParcelableExtra("watermark");

        //get path from another class
        folderPath = intent.getStringExtra("directory");

        // A fresh start begins the batch at index 0; only a redelivered intent resumes.
        if ((flags & START_FLAG_REDELIVERY) == 0) {
            checkCountSave = 0;
            prefs.edit().putInt("count", checkCountSave).commit();
        }

        // watermark must be non-null here. Its list replaces any previous one and is what
        // doInBackground walks, indexed by the persisted count.
        watermarklist = watermark.getWaterMarkList();
        Log.d("water", "   " + watermarklist);

        //Initializing Remote view of notification
        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notifiaction);

        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(remoteViews);


        //executing Asyntask
        new SaveWatermark().execute();
        //returning START_REDELIVER_INTENT so the intent is delivered again if the service is killed
        return START_REDELIVER_INTENT;
    }

    //When service is destroy by activity then called this method
    //and it is called when service has been no longer used is stopped
    @Override
    public void onDestroy() {
        // Only myBroadcast_shownotification is registered in onCreate, so only it is unregistered
        // here.
        unregisterReceiver(myBroadcast_shownotification);
        super.onDestroy();
    }

    public void freeMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
        }
    }

    // *************** START PLUS STYLE *****************************
    private void createPlusStyleCanvas(int pos) {

        // getDefaultParams reads the scale_percentage field, so the field must be set from this
        // WaterMark before that call.
        WaterMark waterMark = watermarklist.get(pos);
        //Bitmap for original image
        Bitmap orgBit = null;
        //skipping an image that cannot be decoded at all
        if (!canDecode(waterMark.getBitmap())) {
            return;
        }
        // Each failed decode retries with a larger inSampleSize. BitmapFactory rounds this down to
        // a power of two, so 2 and 3 both give half size, and 4 through 7 give quarter size. The
        // loop ends only when a decode succeeds.
        do {
            //getting image size according to device memory space
            orgBit = decodeBitmap(waterMark.getBitmap(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (orgBit == null);
        // sampleSizeNum is a shared field, so it is reset here. Without this, the watermark decode
        // would start at the sample size the photo ended with.
        sampleSizeNum = 1;
        //Bitmap for watermark
        Bitmap res_uri_bitmap = null;
        do {
            //getting image size according to device memory space
            res_uri_bitmap = decodeWaterMarkBitmap(waterMark.getWatermark(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (res_uri_bitmap == null);
        sampleSizeNum = 1;

        //Initializing bitmap  of drawable
        Bitmap drawableBitmap = getBitmapSize(orgBit);

        //getting scale percenmtage
        scale_percentage = waterMark.getScale_percentage();

        //get scale progress based on image height width
        float progressPlusStyle = getDefaultParams(drawableBitmap.getWidth(), drawableBitmap.getHeight(), res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight()) / 100;

        //call function to create plus style bitmap
        Bitmap plusStyleBitmap = createPlusBitmaponCanvas(orgBit, res_uri_bitmap, waterMark.getRotation(), progressPlusStyle, waterMark.getTransparency(), drawableBitmap);
        // The saved bitmap is the same object as drawableBitmap. The sources can be recycled now,
        // but drawableBitmap only after saveBitmap has written it.
        orgBit.recycle();
        res_uri_bitmap.recycle();
        //call function to save plus style bitmap
        saveBitmap(false, waterMark.getFilename(), plusStyleBitmap);
        drawableBitmap.recycle();
    }

    // *************** START CROSS STYLE *****************************
    private void createCrossStyleCanvas(int pos) {

        WaterMark waterMark = watermarklist.get(pos);
        //Bitmap for original image
        Bitmap orgBit = null;
        //skipping an image that cannot be decoded at all
        if (!canDecode(waterMark.getBitmap())) {
            return;
        }
        do {
            //getting image size according to device memory space
            orgBit = decodeBitmap(waterMark.getBitmap(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (orgBit == null);
        sampleSizeNum = 1;
        //Bitmap for watermark
        Bitmap res_uri_bitmap = null;
        do {
            //getting image size according to device memory space
            res_uri_bitmap = decodeWaterMarkBitmap(waterMark.getWatermark(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (res_uri_bitmap == null);
        sampleSizeNum = 1;

        //Initializing bitmap  of drawable
        Bitmap drawableBitmap = getBitmapSize(orgBit);

        //getting scale percenmtage
        scale_percentage = waterMark.getScale_percentage();

        //get scale progress based on image height width
        float progressPlusStyle = getDefaultParams(drawableBitmap.getWidth(), drawableBitmap.getHeight(), res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight()) / 100;

        //call function to create cross style bitmap
        Bitmap plusStyleBitmap = createcrossBitmaponCanvas(orgBit, res_uri_bitmap, waterMark.getRotation(), progressPlusStyle, waterMark.getTransparency(), drawableBitmap);
        orgBit.recycle();
        res_uri_bitmap.recycle();
        //call function to save cross style bitmap
        saveBitmap(false, waterMark.getFilename(), plusStyleBitmap);
        drawableBitmap.recycle();
    }

    // *************** START TILE STYLE *****************************
    private void createTileStyleWatermark(int pos) {
        WaterMark waterMark = watermarklist.get(pos);
        //Bitmap for original image
        Bitmap orgBit = null;
        //skipping an image that cannot be decoded at all
        if (!canDecode(waterMark.getBitmap())) {
            return;
        }
        do {
            //getting image size according to device memory space
            orgBit = decodeBitmap(waterMark.getBitmap(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (orgBit == null);
        sampleSizeNum = 1;

        //Bitmap for watermark
        Bitmap res_uri_bitmap = null;
        do {
            //getting image size according to device memory space
            res_uri_bitmap = decodeWaterMarkBitmap(waterMark.getWatermark(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (res_uri_bitmap == null);
        sampleSizeNum = 1;

        //Initializing bitmap  of drawable
        Bitmap drawableBitmap = getBitmapSize(orgBit);

        //getting progress of Scale percentage in tile 
        scale_percentage = waterMark.getScale_percentage();
        //get scale progress based on image height width
        float progresscalePer = getDefaultParams(drawableBitmap.getWidth(), drawableBitmap.getHeight(), res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight()) / 100;

        Log.d("tilecheck", " tile_margin  wk scale_percentage  " + scale_percentage);
        // This stays null after an OutOfMemoryError or when getTiledBitmap gives up. Nothing is
        // then saved for this image.
        Bitmap tileStyleBitmap = null;
        try {
            //call function to get tile style bitmap
            tileStyleBitmap = getTiledBitmap(res_uri_bitmap, orgBit, progresscalePer, waterMark.getMarginTile(), waterMark.getRotation(), waterMark.getTransparency(), drawableBitmap);
        } catch (OutOfMemoryError e) {
            Log.d("sunny", "  bitmap null tile  ");
        }
        orgBit.recycle();
        res_uri_bitmap.recycle();
        //checking if bitmap is not null then get tile style bitmap
        if (tileStyleBitmap != null) {
            //call function to save watermark style bitmap
            saveBitmap(false, waterMark.getFilename(), tileStyleBitmap);
        }
        drawableBitmap.recycle();
    }

    //function for generating Tiled bitmap view
    private Bitmap getTiledBitmap(Bitmap logo, Bitmap orgBit, float tile_progress, float tile_margin, float tile_rotate, float tile_trans, Bitmap drawableBitmap) {
        //Initializing paint object
        Paint paint = new Paint();
        Paint filterpaint = new Paint();
        filterpaint.setFilterBitmap(true);
        float prog = tile_progress;

        float wmWidth = logo.getWidth();
        float wmHeight = logo.getHeight();
        Bitmap tileBitmap;
        try {
            tileBitmap = Bitmap.createBitmap((int) wmWidth, (int) wmHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError | Exception e) {
            try {
                tileBitmap = Bitmap.createBitmap((int) wmWidth, (int) wmHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError | Exception ex) {
                //returning null when no tile can be created
                return null;
            }
        }

        //creating canvas of watermarked bitmap
        Canvas canvastile = new Canvas(tileBitmap);

        Matrix matrix = new Matrix();
        //setting the pivot x y to center
        matrix.postScale(tile_margin, tile_margin, tileBitmap.getWidth() / 2, tileBitmap.getHeight() / 2);
        canvastile.drawBitmap(logo, matrix, filterpaint);

        int num = 0;
        float dec = 1;
        boolean finished;
        //scaling tile and drawable bitmap, shrinking them on failure
        do {
            // Target sizes come from the original watermark size times prog and dec, so retries do
            // not compound. Each failure lowers dec by 0.1, shrinking both the tile and the
            // output. After more than 100 failures, null is returned.
            int width = (int) (wmWidth * prog * dec);
            int height = (int) (wmHeight * prog * dec);
            try {
                tileBitmap = Bitmap.createScaledBitmap(tileBitmap, width, height, false);
                drawableBitmap = Bitmap.createScaledBitmap(drawableBitmap, (int) (drawableBitmap.getWidth() * dec), (int) (drawableBitmap.getHeight() * dec), true);
                finished = true;
            } catch (OutOfMemoryError e) {
                finished = false;
                dec -= 0.1f;
                if (dec < 0)
                    dec = 0.1f;
            } catch (Exception e) {
                finished = false;
                dec -= 0.1f;
                if (dec < 0)
                    dec = 0.1f;
            }
            //giving up after too many failed attempts
            if (!finished) {
                num++;
                if (num > 100)
                    return null;
            }
        } while (!finished);
        // REPEAT on both axes fills any rectangle with copies of the tile. Paint.setAlpha takes
        // 0–255, so tile_trans is expected in that range.
        paint.setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setAlpha((int) tile_trans);
        paint.setFilterBitmap(true);

        Canvas canvas = new Canvas(drawableBitmap);

        // orgBit is stretched to fill drawableBitmap, which may be smaller after getBitmapSize or
        // the shrink loop.
        canvas.drawBitmap(orgBit, new Rect(0, 0, orgBit.getWidth(), orgBit.getHeight()), new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight()), null);

        //rotating canvas by tile rotation around its center
        canvas.rotate(tile_rotate, drawableBitmap.getWidth() / 2, drawableBitmap.getHeight() / 2);
        //getting size for rect
        int tempWidth = drawableBitmap.getWidth() * drawableBitmap.getWidth();
        int tempHeight = drawableBitmap.getHeight() * drawableBitmap.getHeight();
        // The canvas is rotated, so a rect the size of the image would leave bare corners. Growing
        // it to the diagonal on both axes covers them at any angle. Example: 3000×4000 gives a
        // diagonal of 5000, so 1000 extra left and right and 500 above and below.
        int diag = (int) Math.sqrt(tempWidth + tempHeight);
        int margin = (diag - drawableBitmap.getHeight()) / 2;
        int delta = (diag - drawableBitmap.getWidth()) / 2;
        Rect rect = new Rect(-delta, -margin, drawableBitmap.getWidth() + delta, drawableBitmap.getHeight() + margin);
        canvas.drawRect(rect, paint);
        return drawableBitmap;
    }

    // *************** START FREE STYLE *****************************
    //Function to save watermarked bitmap
    private void createFreeStyleWatermark(int pos) {

        WaterMark waterMark = watermarklist.get(pos);
        //Bitmap for original image
        Bitmap orgBit = null;
        //skipping an image that cannot be decoded at all
        if (!canDecode(waterMark.getBitmap())) {
            return;
        }
        do {
            //getting image size according to device memory space
            orgBit = decodeBitmap(waterMark.getBitmap(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (orgBit == null);
        sampleSizeNum = 1;

        //Bitmap for watermark
        Bitmap res_uri_bitmap = null;
        do {
            //getting image size according to device memory space
            res_uri_bitmap = decodeWaterMarkBitmap(waterMark.getWatermark(), sampleSizeNum);
            //increment value of sampleSize
            sampleSizeNum++;

        } while (res_uri_bitmap == null);
        sampleSizeNum = 1;

        int marginMax;

        //Initializing bitmap  of drawable
        Bitmap drawableBitmap = getBitmapSize(orgBit);
        //Getting Minimum value
        int compareHeight = drawableBitmap.getWidth() < drawableBitmap.getHeight() ? drawableBitmap.getWidth() : drawableBitmap.getHeight();

        // The largest margin is 10% of the shorter side. A stored margin above 0 is a percentage
        // of that largest margin; otherwise half is used. Example: 2000×1500 gives a max of 150. A
        // margin of 40 gives 60, and 0 gives 75 (halving is integer division, so a max of 151 also
        // gives 75).
        marginMax = compareHeight * 10 / 100;

        int mode = waterMark.getMode();
        float margin = waterMark.getMargin();
        //Mode Selected by user
        if (margin > 0) {
            //setting margin according to progress
            margin = (marginMax * margin / 100);
        } else {
            //setting default margin
            margin = (marginMax / 2);
        }

        //getting scale percentage
        scale_percentage = waterMark.getScale_percentage();

        //scale progress is calculated based on original image and watermark image size and seekbar max value
        scaleprogress = getDefaultParams(drawableBitmap.getWidth(), drawableBitmap.getHeight(), res_uri_bitmap.getWidth(), res_uri_bitmap.getHeight());

        //geting scale value for bitmap : Seekbaar value is divided by 100
        scale = scaleprogress / 100;

        // getXY reads the scale field, so scale must be assigned before this call.
        getXY(mode, margin, res_uri_bitmap, drawableBitmap);
        Log.d("scaCallIn", " scale_percentage in save " + scale_percentage + "  pos   " + pos);
        Log.d("scaCallIn", " scale in save " + scale);
        Log.d("scaCallIn", " margin in save " + margin);

        Bitmap watermarkcombine = addlogotoLayout(orgBit, res_uri_bitmap, pointx, pointy, waterMark.getRotation(), waterMark.getTransparency(), drawableBitmap);
        orgBit.recycle();
        res_uri_bitmap.recycle();
        //calling Save Function
        saveBitmap(false, waterMark.getFilename(), watermarkcombine);
        drawableBitmap.recycle();
    }

    /**
     * Allocates a blank ARGB_8888 bitmap the size of orgBit, shrinking by a further 0.1 of the
     * original size after each failure (1, 0.9, 0.8, …). Once the factor falls below 0, it stays
     * at 0.1. The loop only ends on success. Example: 4000×3000 after three failures is about
     * 2800×2100.
     */
    public Bitmap getBitmapSize(Bitmap orgBit) {
        float sizeCounter = 1;
        Bitmap newBitmap = null;
        do {
            try {
                //setting image size multipling by 0.1f size
                newBitmap = Bitmap.createBitmap((int) (orgBit.getWidth() * sizeCounter), (int) (orgBit.getHeight() * sizeCounter), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                newBitmap = null;
                sizeCounter -= 0.1f;
                //Assigning 0.1f size to image
                if (sizeCounter < 0)
                    sizeCounter = 0.1f;
            } catch (Exception e) {
                newBitmap = null;
                sizeCounter -= 0.1f;
                //Assigning 0.1f size to image
                if (sizeCounter < 0)
                    sizeCounter = 0.1f;
            }

        } while (newBitmap == null);

        return newBitmap;
    }

    //function to get position from mode and margin
    private void getXY(int mode, float margin, Bitmap res_uri_bitmap, Bitmap drawableBitmap) {
        // Containing Position X and Y as per mode
        float progmwidth = res_uri_bitmap.getWidth() * scale;
        float progmheight = res_uri_bitmap.getHeight() * scale;

        // Modes 1–9 form a 3×3 grid read row by row from the top left: 1 is top-left, 5 is centre,
        // 9 is bottom-right. Any other value falls back to bottom-right. A centred axis ignores
        // the margin. Example: image 2000×1500, watermark 400×200 at scale 1.5 (600×300), margin
        // 60, mode 3 gives x = 2000 − 600 − 60 = 1340 and y = 60.
        if (mode == 1) {
            pointx = 0 + margin;
            pointy = 0 + margin;
        } else if (mode == 2) {
            pointx = ((drawableBitmap.getWidth() / 2) - (progmwidth) / 2);
            pointy = 0 + margin;
        } else if (mode == 3) {
            pointx = drawableBitmap.getWidth() - (progmwidth) - margin;
            pointy = 0 + margin;
        } else if (mode == 4) {
            pointx = 0 + margin;
            pointy = ((drawableBitmap.getHeight() / 2) - (progmheight) / 2);
        } else if (mode == 5) {
            pointx = ((drawableBitmap.getWidth() / 2) - (progmwidth) / 2);
            pointy = ((drawableBitmap.getHeight() / 2) - (progmheight) / 2);
        } else if (mode == 6) {
            pointx = drawableBitmap.getWidth() - (progmwidth) - margin;
            pointy = ((drawableBitmap.getHeight() / 2) - (progmheight) / 2);
        } else if (mode == 7) {
            pointx = 0 + margin;
            pointy = (drawableBitmap.getHeight() - (progmheight)) - margin;
        } else if (mode == 8) {
            pointx = ((drawableBitmap.getWidth() / 2) - (progmwidth) / 2);
            pointy = (drawableBitmap.getHeight() - (progmheight)) - margin;
        } else if (mode == 9) {
            pointx = drawableBitmap.getWidth() - (progmwidth) - margin;
            pointy = (drawableBitmap.getHeight() - (progmheight)) - margin;
        } else {
            pointx = drawableBitmap.getWidth() - (progmwidth) - margin;
            pointy = (drawableBitmap.getHeight() - (progmheight)) - margin;
        }
    }

    //Function to combine Bitmap on Canvas
    private Bitmap addlogotoLayout(Bitmap orgBit, Bitmap res_uri_bitmap, float x, float y, float rotation, int transparency, Bitmap drawableBitmap) {
        //x y points for rotating the matrix preRotate
        float cx = res_uri_bitmap.getWidth() / 2;
        float cy = res_uri_bitmap.getHeight() / 2;

        // preRotate prepends, so the rotation acts first in the watermark's own unscaled
        // coordinates; that is why the pivot is its unscaled centre. Scaling and then translation
        // follow, so x and y place the top-left corner of the scaled, unrotated box.
        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        //scaling of matrix by scale value of seekbar progresses
        matrix.postScale(scale, scale);
        // rotating around the watermark center
        matrix.preRotate(rotation, cx, cy);
        //translating bitmap to x,y position
        matrix.postTranslate(x, y);


        //setting Alpha value
        Paint alphaPaint = new Paint();
        alphaPaint.setAlpha(transparency);
        alphaPaint.setAntiAlias(true);
        //for bitmap filtering
        alphaPaint.setFilterBitmap(true);

        //setting the color of paint to white
        paint.setColor(Color.WHITE);
        //setting the stroke thickness to 4
        paint.setStrokeWidth(4);
        //img1 width and height same as image on imageview and canvas
        Canvas canvas = new Canvas(drawableBitmap);
        //setting original bitmap image on the canvas
        canvas.drawBitmap(orgBit, new Rect(0, 0, orgBit.getWidth(), orgBit.getHeight()), new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight()), null);

        //drawing watermark bitmap here according to matrix postion
        //alphapaint is for transperancy
        canvas.drawBitmap(res_uri_bitmap, matrix, alphaPaint);
        return drawableBitmap;
    }


    //Function to decode bitmap from sdcard
    private Bitmap decodeBitmap(Uri uri, int sampleSizeNum) {
        // Any failure returns null, so callers retry with a larger sample size.
        Bitmap newOrgBit = null;
        Matrix m = new Matrix();
        try {
            String pathInput = new ImageUtils().getRealPathFromURI(uri, this);

            //Handles the decoding of images getting format from path
            BitmapFactory.Options o = new BitmapFactory.Options();
            //setting sampleSize for image
            o.inSampleSize = sampleSizeNum;
            //decoding original image from sdcard
            newOrgBit = BitmapFactory.decodeFile(pathInput, o);

            //reading the Exif rotation when the sdk is above 4
            if ((new Integer(Build.VERSION.SDK).intValue() > 4)) {
                // endsWith is case-sensitive, so only paths ending in lower-case ".png" skip the
                // EXIF lookup.
                String photopath = pathInput;
                //checking if donot have png in path
                if (!photopath.endsWith(".png")) {
                    //check image orientation
                    int degree = ExifHelper.getExifRotation(photopath);
                    //rotating image according to given degree
                    if (degree != 0) {
                        m.postRotate(degree);
                    }
                }
            }
            // The matrix applies the EXIF rotation. A 90 or 270 degree turn swaps width and
            // height, and with no rotation the size is unchanged.
            newOrgBit = Bitmap.createBitmap(newOrgBit, 0, 0, newOrgBit.getWidth(), newOrgBit.getHeight(), m, true);

        } catch (OutOfMemoryError e) {
            newOrgBit = null;
        } catch (Exception e) {
            newOrgBit = null;
        }
        //Returning decoded original bitmap
        return newOrgBit;
    }

    //Checks that the image behind the uri exists and has decodable bounds
    private boolean canDecode(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new ImageUtils().getRealPathFromURI(uri, this), o);
            return o.outWidth > 0 && o.outHeight > 0;
        } catch (Exception e) {
            return false;
        }
    }

    //Function to decode image from uri
    private Bitmap decodeWaterMarkBitmap(Uri uri, int sampleSizeNum) {

        Bitmap finalbitmap = null;
        Matrix m = new Matrix();
        String pathInput;
        // Paths starting with "/drawable" are read through the content resolver and get no EXIF
        // rotation. Running out of memory gives null, so the caller retries at a larger sample size.
        if (uri.getPath().startsWith("/drawable")) {

            InputStream in = null;
            try {
                //get image stream from uri
                in = getContentResolver().openInputStream(uri);
                //Handles the decoding of images getting format from path
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = sampleSizeNum;
                //decodeStream will return bitmap from its data
                finalbitmap = BitmapFactory.decodeStream(in, null, o);
                // h holds the width and w the height. They are passed in that order, so the copy
                // keeps the decoded size, and the null matrix applies no transform.
                int h = finalbitmap.getWidth();
                int w = finalbitmap.getHeight();
                m = null;
                //Create new Bitmap after scaling and orientation
                finalbitmap = Bitmap.createBitmap(finalbitmap, 0, 0, h, w, m, true);
            } catch (OutOfMemoryError e) {
                finalbitmap = null;
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            try {
                int degree;
                String photopath;
                pathInput = new ImageUtils().getRealPathFromURI(uri, this);

                //Handles the decoding of images getting format from path
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = sampleSizeNum;

                //decodeFile will return bitmap created as per parameter
                finalbitmap = BitmapFactory.decodeFile(pathInput, o);
                //reading the Exif rotation when the sdk is above 4
                if ((new Integer(Build.VERSION.SDK).intValue() > 4)) {
                    photopath = pathInput;
                    //checking if donot have png in path
                    if (!photopath.endsWith(".png")) {
                        //get image orientation
                        degree = ExifHelper.getExifRotation(photopath);
                        //rotate image according to given degree
                        if (degree != 0) {

                            m.postRotate(degree);

                        }
                    }
                }
                finalbitmap = Bitmap.createBitmap(finalbitmap, 0, 0, finalbitmap.getWidth(), finalbitmap.getHeight(), m, true);


            } catch (OutOfMemoryError e) {
                finalbitmap = null;
            } catch (Exception e) {
                finalbitmap = null;
            }
        }

        //Returning decoded watermark bitmap
        return finalbitmap;
    }


    //Function to combine Bitmap on Canvas
    private Bitmap createcrossBitmaponCanvas(Bitmap orgBit, Bitmap res_uri_bitmap, float cross_rotate, float cross_scale, float cross_transparency, Bitmap drawableBitmap) {
        int padding = 0;
        //creating matrix object for setting transformation on watermark image
        Matrix matrix = new Matrix();
        //getting width and height of main view
        int bitWidth = drawableBitmap.getWidth();
        int bitHeight = drawableBitmap.getHeight();
        int stwidth = res_uri_bitmap.getWidth();
        int stheight = res_uri_bitmap.getHeight();
        //x y points for rotating the matrix preRotate
        float bitcx = bitWidth / 2;
        float bitcy = bitHeight / 2;
        float stcx = stwidth / 2;
        float stcy = stheight / 2;
        // Rotating about the watermark centre and then scaling about that same centre leaves the
        // centre fixed. The translation by canvas centre minus watermark centre then puts it on
        // the canvas centre at any scale. Example: canvas 2000×1500 and watermark 400×200 give a
        // shift of (800, 650), landing the centre at (1000, 750).
        matrix.preRotate(cross_rotate, stcx, stcy);
        //scaling of matrix by scale value of seekbar progresses
        matrix.postScale(cross_scale, cross_scale, stcx, stcy);
        float x = bitcx - stcx;
        float y = bitcy - stcy;
        //translating bitmap to x y postion
        matrix.postTranslate(x, y);

        //Initializing paint object
        Paint paint = new Paint();

        //setting the color of paint to white
        paint.setColor(getResources().getColor(R.color.whiteTrans));
        paint.setStrokeWidth(new ImageUtils().dpToPx(getApplicationContext(), 5));
        paint.setAntiAlias(true);

        //setting Alpha value
        Paint paintalpha = new Paint();
        paintalpha.setAlpha((int) cross_transparency);
        paintalpha.setFilterBitmap(true);

        //img1 width and height same as image on imageview and canvas
        Canvas canvas = new Canvas(drawableBitmap);

        //setting original bitmap image on the canvas
        canvas.drawBitmap(orgBit, new Rect(0, 0, orgBit.getWidth(), orgBit.getHeight()), new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight()), null);
        //drawing watermark bitmap here according to matrix postion
        canvas.drawBitmap(res_uri_bitmap, matrix, paintalpha);

        float nwstwidth = stwidth * cross_scale;
        float nwstheight = stheight * cross_scale;

        float nwstcx = nwstwidth / 2;
        float nwstcy = nwstheight / 2;

        // nx, ny is the top-left of the scaled, unrotated watermark box. The lines meet its
        // corners regardless of rotation. Example: 400×200 at scale 1.5 is 600×300, so on a
        // 2000×1500 canvas nx, ny = 700, 600.
        float nx = (bitcx) - nwstcx;
        float ny = bitcy - nwstcy;
        //   canvas corner to top left corner of watermark (top left line)
        canvas.drawLine(0 + padding, 0 + padding, (nx) - padding, (ny) - padding, paint);
        //   canvas corner to top right corner of watermark (top right line)
        canvas.drawLine((bitWidth) - padding, 0 + padding, nx + (nwstwidth) + padding, (ny) - padding, paint);
        //   canvas corner to bottom right corner of watermark (bottom right line)
        canvas.drawLine(bitWidth - padding, bitHeight - padding, nx + (nwstwidth) + padding, ny + (nwstheight) + padding, paint);
        //   canvas corner to bottom left corner of watermark (bottom left line)
        canvas.drawLine(0 + padding, bitHeight - padding, (nx) - padding, (ny + nwstheight) + padding, paint);
        return drawableBitmap;
    }

    //Function to combine Bitmap on Canvas
    private Bitmap createPlusBitmaponCanvas(Bitmap orgBit, Bitmap res_uri_bitmap, float cross_rotate, float cross_scale, float cross_transparency, Bitmap drawableBitmap) {
        int padding = 0;
        //creating matrix object for setting transformation on watermark image
        Matrix matrix = new Matrix();
        //getting width and height of main view
        int bitWidth = drawableBitmap.getWidth();
        int bitHeight = drawableBitmap.getHeight();
        int stwidth = res_uri_bitmap.getWidth();
        int stheight = res_uri_bitmap.getHeight();
        //x y points for rotating the matrix preRotate
        float bitcx = bitWidth / 2;
        float bitcy = bitHeight / 2;
        float stcx = stwidth / 2;
        float stcy = stheight / 2;
        matrix.preRotate(cross_rotate, stcx, stcy);
        //scaling of matrix by scale value of seekbar progresses
        matrix.postScale(cross_scale, cross_scale, stcx, stcy);
        float x = bitcx - stcx;
        float y = bitcy - stcy;
        //translating bitmap to x y postion
        matrix.postTranslate(x, y);

        //Initializing paint object
        Paint paint = new Paint();

        //setting the color of paint to white
        paint.setColor(getResources().getColor(R.color.whiteTrans));
        paint.setStrokeWidth(new ImageUtils().dpToPx(getApplicationContext(), 5));
        paint.setAntiAlias(true);

        //setting Alpha value
        Paint paintalpha = new Paint();
        paintalpha.setAlpha((int) cross_transparency);
        paintalpha.setFilterBitmap(true);

        //img1 width and height same as image on imageview and canvas
        Canvas canvas = new Canvas(drawableBitmap);

        //setting original bitmap image on the canvas
        canvas.drawBitmap(orgBit, new Rect(0, 0, orgBit.getWidth(), orgBit.getHeight()), new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight()), null);
        //drawing watermark bitmap here according to matrix postion
        canvas.drawBitmap(res_uri_bitmap, matrix, paintalpha);

        float nwstwidth = stwidth * cross_scale;
        float nwstheight = stheight * cross_scale;


        float nwstcx = nwstwidth / 2;
        float nwstcy = nwstheight / 2;

        // Each line runs from the midpoint of a canvas edge to the matching edge midpoint of the
        // scaled, unrotated box.
        float nx = (bitcx) - nwstcx;
        float ny = bitcy - nwstcy;
        //   X position of center of watermark with canvas center (top line)
        canvas.drawLine(bitWidth / 2, 0 + padding, (nwstwidth / 2) + nx, (ny) - padding, paint);
        //   Y position of center of watermark with canvas center (right line)
        canvas.drawLine((bitWidth) - padding, bitHeight / 2, nx + (nwstwidth) + padding, (nwstheight / 2) + ny, paint);
        //   X position + width of watermark with canvas center (bottom line)
        canvas.drawLine(bitWidth / 2, bitHeight - padding, nx + (nwstwidth / 2), ny + (nwstheight) + padding, paint);
        //   X position with Y position + height of watermark with canvas center (left line)
        canvas.drawLine(0 + padding, bitHeight / 2, (nx) - padding, (ny + nwstheight / 2), paint);
        return drawableBitmap;
    }

    //Function to combine Bitmap on Canvas
    private Bitmap createcrossBitmaponCanvas(Bitmap watermarkBit, Bitmap orgBit, Uri res_uri, float backgroundcenterx, float backgroundcentery, float waterMarkX, float waterMarkY) {
        int padding = 0;
        //Initializing bitmap factory options
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        //creating Bitmap from resourece
        Bitmap bitmap = BitmapFactory.decodeFile(res_uri.getPath(), bmOptions);
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, (int) backgroundcenterx, (int) backgroundcentery, true);
        // Both sides come from the image width, so the framed box is a centred square of half the
        // width. Example: 2000×1500 gives a 1000×1000 box at (500, 250). The watermark is drawn
        // separately at waterMarkX, waterMarkY, scaled to backgroundcenterx × backgroundcentery.
        int width = orgBit.getWidth() / 2;
        int height = orgBit.getWidth() / 2;

        //getting width and height of main view
        int bitWidth = orgBit.getWidth();
        int bitHeight = orgBit.getHeight();

        //x y points for rotating the matrix preRotate
        float laycx = bitWidth / 2;
        float laycy = bitHeight / 2;
        float stcx = width / 2;
        float stcy = height / 2;
        float x = laycx - stcx;
        float y = laycy - stcy;

        //Initializing paint object
        Paint paint = new Paint();
        //setting the color of paint to white
        paint.setColor(Color.WHITE);

        //setting the stroke thickness to 4
        paint.setStrokeWidth(4);

        //creating bitmap to draw another bitmap on it
        Bitmap drawnBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), Bitmap.Config.ARGB_8888);

        //creating canvas of watermarked bitmap
        Canvas canvas = new Canvas(drawnBitmap);

        //setting original bitmap image on the canvas
        canvas.drawBitmap(orgBit, 0, 0, null);

        //drawing watermark bitmap at the given position
        canvas.drawBitmap(bitmap1, waterMarkX, waterMarkY, null);

        //   canvas corner to top left corner of watermark (top left line)
        canvas.drawLine(0 + padding, 0 + padding, (x) - padding, (y) - padding, paint);
        //   canvas corner to top right corner of watermark (top right line)
        canvas.drawLine((bitWidth) - padding, 0 + padding, x + (width) + padding, (y) - padding, paint);
        //   canvas corner to bottom right corner of watermark (bottom right line)
        canvas.drawLine(bitWidth - padding, bitHeight - padding, x + (width) + padding, y + (height) + padding, paint);
        //   canvas corner to bottom left corner of watermark (bottom left line)
        canvas.drawLine(0 + padding, bitHeight - padding, (x) - padding, (y + height) + padding, paint);
        //returning new combined Bitmap pair
        return drawnBitmap;
    }

    //Function to save final image on sdcard
    //Getting bitmap from watermarped image and save on sdcard
    private void saveBitmap(boolean inPNG, String Filename, Bitmap watermarkcombine) {
        try {
            //Getting sdcardpath
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            //creating directory for Watermark images
            File pictureFileDir = new File(sdDir, "/Add Watermark");
            // The save goes ahead only if DCIM/Add Watermark exists or can be made, although the
            // file itself is written under folderPath. Otherwise nothing is written and the count
            // stays as it was.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                Log.d("", "Can't create directory to save image.");
            } else {

                String photoFile = Filename;
                if (inPNG) {
                    photoFile += ".png";
                } else {
                    photoFile += ".jpg";
                }

                String filename = folderPath + File.separator + photoFile;
                // getNewName adds "(n)" so an existing file is never overwritten.
                filename = getNewName(filename);
                File pictureFile = new File(filename);
                try {
                    //creating the file if it does not exist yet
                    if (!pictureFile.exists()) {
                        pictureFile.createNewFile();
                    }
                } catch (Exception e) {
                    //saving file to default directory if previous one is Corrupted
                    try {
                        // Assigning the field moves this save and all later saves in the batch
                        // under "default" in external storage.
                        folderPath = Environment.getExternalStorageDirectory().toString() + "/default";
                        new File(folderPath).mkdirs();
                        String filename1 = folderPath + File.separator + photoFile;
                        filename1 = getNewName(filename1);
                        pictureFile = new File(filename1);
                    } catch (Exception e1) {

                    }

                }
                FileOutputStream ostream = null;
                try {
                    //Getting FileOutputStream object
                    ostream = new FileOutputStream(pictureFile);
                    // inPNG is false in every call shown, so output is JPEG at quality 100.
                    if (inPNG) {
                        watermarkcombine.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    } else {
                        watermarkcombine.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    }
                    ostream.flush();
                    ostream.close();
                    //Scanning sdcard for showing images
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                } catch (Exception e) {

                } finally {
                    if (ostream != null) {
                        try {
                            ostream.close();
                        } catch (IOException e) {
                        }
                    }
                }

                try {
                    //Incrementing resume file
                    checkCountSave++;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("count", checkCountSave);
                    editor.commit();
                } catch (Exception e) {

                }

                //Delaying Thread for media scanner to work
                Thread.sleep(1000);
            }

        } catch (Exception e) {

        }
    }

    /**
     * If the name is taken, it is split into a prefix, an optional "(n)" and an extension, and the
     * number counts up from n+1 (or from 1) until a free name is found. Example: if "a.jpg" is
     * taken, the result is "a(1).jpg"; if "a(3).jpg" is taken, "a(4).jpg" is tried first. A free
     * name is returned unchanged.
     */
    String getNewName(String filename) {
        String PATTERN = "(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?";
        if (fileExists(filename)) {
            Pattern p = Pattern.compile(PATTERN);
            Matcher m = p.matcher(filename);
            if (m.matches()) {
                String prefix = m.group(1);
                String last = m.group(2);
                String suffix = m.group(3);
                if (null == suffix) {
                    suffix = "";
                }
                int next = 0;
                if (null != last) {
                    next = Integer.parseInt(last);
                }
                do {
                    next++;
                    filename = prefix + "(" + next + ")" + suffix;
                } while (fileExists(filename));
            }
        }
        return filename;
    }

    private boolean fileExists(String filename) {
        File pictureFile = new File(filename);
        return pictureFile.exists();
    }

    //notification intent
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void CustomNotification() {
        //Opening another Activity using Notification
        Intent open_intent = new Intent(this, MainActivity.class);
        open_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stack_builder = TaskStackBuilder.create(this);
        stack_builder.addParentStack(MainActivity.class);
        //Android navigation
        stack_builder.addNextIntent(open_intent);

        // for calling the activity from the notification manager
        PendingIntent pending_intent = stack_builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending_intent);
        remoteViews.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.title, getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.text, getString(R.string.download));

        notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }

    /**
     * Turns the stored percentage into the value the seekbar would hold. The max is 100 × (shorter
     * image side / longer watermark side). A percentage above 0 takes that share of the max;
     * otherwise a quarter of the max is used. Example: image 2000×1500 and watermark 500×250 give
     * max scale 3 and seekbar max 300. A percentage of 50 gives 150 and 0 gives 75; callers divide
     * by 100 for factors of 1.5 or 0.75. This also overwrites the maxscale, seekbar_max and
     * scaleprogress fields.
     */
    private float getDefaultParams(int orgBitW, int orgBitH, int watermarkW, int watermarkH) {
        //max scale value from original Bitmap to watermark Bitmap
        maxscale = getMaxScaleValue(orgBitW, orgBitH, watermarkW, watermarkH);
        seekbar_max = maxscale * 100;
        //setting the scale value of seekbar progress
        if (scale_percentage > 0) {
            scaleprogress = (scale_percentage * seekbar_max / 100);
        } else
            scaleprogress = seekbar_max / 4;

        return scaleprogress;
    }

    //function to get Max value of FreeStyle seekbar by division of original Bitmap and watermark Bitmap
    private float getMaxScaleValue(int width, int height, int width1, int height1) {
        //Getting Minimum value
        float bitmapscale = width < height ? width : height;
        //Getting Maxmum value
        float mark_bitmapscale = width1 > height1 ? width1 : height1;
        //Getting progress value
        float max_scale = bitmapscale / mark_bitmapscale;
        // At this ratio, the watermark's longer side equals the image's shorter side.
        return max_scale;
    }


    private class SaveWatermark extends AsyncTask<Void, Integer, Void> {

        Notification notification;
        /**
         * Notification id 10 is separate from id 0, which CustomNotification uses, so both can be
         * shown at once.
         */
        int id = 10;
        int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                notification = new Notification(R.mipmap.ic_launcher, getResources().getString(R.string.service_process), System.currentTimeMillis());

                notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notifiaction1);
                Log.d("checkCount ", "   count    " + checkCountSave);
                String dwnldtxt = getResources().getString(R.string.service_process) + "      " + getResources().getString(R.string.please_wait);

                notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, dwnldtxt);
                // A resumed batch starts with the bar partly filled to the saved count.
                notification.contentView.setProgressBar(R.id.progress_bar, watermarklist.size(), (checkCountSave), false);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notificationManager.notify(id, notification);
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Starts at the persisted save count rather than at 0, so a service restarted with the
            // redelivered intent skips images already written. Example: with 5 images and a stored
            // count of 2, the loop saves indices 2, 3 and 4. If the count is already at or past
            // the list size, nothing is saved and progress stays 0.
            for (int i = checkCountSave; i < watermarklist.size(); i++) {
                progress = i + 1;

                WaterMark waterMark = watermarklist.get(i);
                String pattern = waterMark.getPattern();

                if (pattern.equals("FreeStyle")) {
                    createFreeStyleWatermark(i);
                } else if (pattern.equals("Tile")) {
                    createTileStyleWatermark(i);
                } else if (pattern.equals("Cross")) {
                    createCrossStyleCanvas(i);
                } else if (pattern.equals("Plus")) {
                    createPlusStyleCanvas(i);
                } else {
                    createFreeStyleWatermark(i);
                }
                // The last image's progress is not published from the loop. onPostExecute sends it
                // after the notification shows completion.
                if (progress != watermarklist.size()) {
                    publishProgress(progress);
                }

            }
            freeMemory();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // checkGal is false while a batch is running and is set back to true in onPostExecute.
            UtilsClass.checkGal = false;
            //Update notification bar with progress
            try {
                Intent open_intent = new Intent(WatermarkDownloadService.this, MainActivity.class);
                open_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                open_intent.putExtra("progress", true);
                TaskStackBuilder stack_builder = TaskStackBuilder.create(WatermarkDownloadService.this);
                stack_builder.addParentStack(MainActivity.class);
                //Android navigation
                stack_builder.addNextIntent(open_intent);

                // for calling the activity from the notification manager
                PendingIntent pending_intent = stack_builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pending_intent);
                String dwnldtxt = getResources().getString(R.string.service_process) + " :  " + values[0] + "/" + watermarklist.size();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, dwnldtxt);
                notification.contentView.setProgressBar(R.id.progress_bar, watermarklist.size(), values[0], false);
                notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, pending_intent);
                notificationManager.notify(id, notification);
            } catch (Exception e) {

            }
            super.onProgressUpdate(values);
        }

        //Updates the notification and broadcasts the progress
        private void publishProgress(int progress) {
            // This overload shadows AsyncTask.publishProgress and calls onProgressUpdate directly.
            // The notification update therefore runs on the worker thread that called it, not on
            // the UI thread. The final step (progress equal to the list size) is skipped here and
            // handled by onPostExecute.
            if (progress != watermarklist.size())
                onProgressUpdate(progress);
            try {
                Intent intent = new Intent("myBroadcastProgress");
                intent.putExtra("progress", progress);
                intent.putExtra("max", watermarklist.size());
                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {

            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            UtilsClass.checkGal = true;
            try {
                //open Gallery activity on notification click
                Intent open_intent = new Intent(WatermarkDownloadService.this, SavedVideos.class);
                open_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                open_intent.putExtra("open", false);
                TaskStackBuilder stack_builder = TaskStackBuilder.create(WatermarkDownloadService.this);
                stack_builder.addParentStack(SavedVideos.class);
                //Android navigation
                stack_builder.addNextIntent(open_intent);

                // for calling the activity from the notification manager
                PendingIntent pending_intent = stack_builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pending_intent);
                notification.contentView.setTextViewText(R.id.text, getResources().getString(R.string.process_complete));
                notification.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
                notification.contentView.setViewVisibility(R.id.buttonNotifyView, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, pending_intent);
                notificationManager.notify(id, notification);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } catch (Exception e) {
            }
            //sending the final progress broadcast before stopping the service
            if (progress == watermarklist.size()) {
                publishProgress(progress);
            }
            //resetting the saved count
            try {
                // The count is reset so the next batch starts from index 0. It must stay after the
                // loop, because a run that is killed part way relies on the stored count to
                // resume.
                checkCountSave = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("count", checkCountSave);
                editor.commit();
            } catch (Exception e) {

            }
            stopSelf();
        }
    }
}
