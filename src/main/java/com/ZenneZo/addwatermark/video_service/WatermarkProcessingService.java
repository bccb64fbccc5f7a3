/*
 * Runs as a foreground service that stamps a watermark onto a list of photos, or onto every page
 * of one PDF, and saves the results. onStartCommand takes the EditSettings list from the intent,
 * expands a PDF into one entry per page with getPdfPages, posts a progress notification and starts
 * the first WatermarkTask. Each task loads the bitmap, builds or loads the watermark, draws it in
 * the FREESTYLE, TILE or CROSS layout and saves it in the background. Its onPostExecute, on the
 * main thread, updates the counters and calls processNextItem, which starts the next task, so
 * items run one after another. The counters, sizeReduced, cancelled, currentIndex and the PDF
 * renderer and document are shared across tasks and feed the progress broadcast and the final
 * notice. A stopMyServices broadcast or the end of the list stops the service and kills the app's
 * process.
 */
package com.ZenneZo.addwatermark.video_service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.utility.DailyLimitUtil;
import com.ZenneZo.addwatermark.utility.ExportType;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.video.MainActivity;
import com.ZenneZo.addwatermark.video.SavedVideos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import storage.PosterRenderer;

import app.image.ImageUtils2;
import app.image.MediaHelper;

import sticker.FilterFactory;
import sticker.ComponentInfo;

import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.EditSettings;
import com.ZenneZo.addwatermark.utility.PdfPageWatermarkInfo;

public class WatermarkProcessingService extends Service{
    private Notification notification;
    private NotificationCompat.Builder builder;
    /**
     * Channel id for the notification channel created on Android O and later; on those versions
     * the builder posts to it.
     */
    private final String channelId = "my_channel_011";
    /**
     * Counts items whose processing returned false. It is reset when a new list starts and is sent
     * as unSavedCount in progress broadcasts and in the completion intent.
     */
    private int failedCount = 0;
    private int successCount = 0;
    /**
     * Becomes true once any item needed a smaller load or a shrunken photo. It is never reset
     * within a run and is reported as isActualSizeReduced.
     */
    private boolean sizeReduced = false;
    /**
     * One id serves the foreground notification, every progress update and the cancel in
     * stopReceiver. The completion notice reuses it with the tag Image, which Android treats as a
     * separate notification.
     */
    private final int notificationId = 786;
    /**
     * Index of the item being processed. It is 0 at the start, and onPostExecute sets it to the
     * finished index plus one before the next task starts, so saveImage can use it as the PDF page
     * number.
     */
    private int currentIndex = 0;
    /**
     * Set only by the stop broadcast. The worker checks it between steps, and processNextItem
     * stops chaining tasks once it is true.
     */
    private boolean cancelled = false;
    /**
     * Stays null until a start intent with settings arrives, which lets the Notification restart
     * path tell whether any work is under way.
     */
    private NotificationManagerCompat notificationManager = null;
    /**
     * Raw list of EditSettings entries, one per photo or per PDF page, cast back to EditSettings
     * wherever it is read.
     */
    private ArrayList items = null;
    private File tempFile = null;
    // Set for a PDF: its pages are read from pdfRenderer and written into pdfDocument, saved at
    // pdfUri once the last page is done.
    private PdfRenderer pdfRenderer = null;
    private PdfDocument pdfDocument = null;
    private Uri pdfUri = null;

    /**
     * Binding is not supported; the service is used only through start intents and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered on the application context and unregistered in onDestroy. If
        // registration throws, the error is logged and the service runs with no way to be stopped
        // by broadcast.
        try {
            getApplicationContext().registerReceiver(stopReceiver, new IntentFilter("stopMyServices"));
        }catch (Exception e){
            ErrorLogger.log(e, "Exception");
        }
    }

    /**
     * Handles the stopMyServices broadcast. It removes the temp file if one is set, records
     * whether the stop was a cancel, and takes down the progress notification and the foreground
     * state. It then kills the process, which also ends any watermark task still running.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(tempFile!=null && tempFile.exists()) {
                tempFile.delete();
            }
            cancelled = intent.getBooleanExtra("isCancelled", false);
            notificationManager.cancel(notificationId);
            stopForeground(true);
            stopSelf();
            killProcess();
        }
    };

    @Override
    public void onDestroy(){
        // An IllegalArgumentException here means the receiver was never registered, as when
        // registration failed in onCreate.
        try {
            getApplicationContext().unregisterReceiver(stopReceiver);
        }catch (IllegalArgumentException e){
            ErrorLogger.log(e, "IllegalArgumentException");
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            // Notification set to true asks only to show the current progress notification again;
            // no new work starts on this path.
            boolean restart = intent.getBooleanExtra("Notification", false);
            if (restart){
                // On Android 13 and later nothing is shown unless POST_NOTIFICATIONS is granted.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    if(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED){
                        // A null manager means no list was ever started in this service instance,
                        // so the service stops and the process ends instead of showing a notice.
                        if(notificationManager!=null){
                            notificationManager.notify(notificationId, notification);
                        } else {
                            stopForeground(true);
                            stopSelf();
                            killProcess();
                        }
                    }
                }else {
                    if(notificationManager!=null){
                        notificationManager.notify(notificationId, notification);
                    } else {
                        stopForeground(true);
                        stopSelf();
                        killProcess();
                    }
                }
            }else {
                // Without settings the start is only logged and no work begins.
                EditSettings watermarkInfo = intent.getParcelableExtra("watermarkInfo");
                if (watermarkInfo != null) {
                    items = watermarkInfo.getItems();
                    // For a PDF only the first entry is used, as the shared settings for every
                    // page; the per-page overrides come from the pdfPageWatermarkInfo extra.
                    if (intent.getBooleanExtra("fromPdf", false)) {
                        items = getPdfPages((EditSettings) items.get(0), intent.getParcelableExtra("pdfPageWatermarkInfo"));
                    }

                    // Assigned before any notification is posted. Its being non-null also tells
                    // later restart intents that work has begun.
                    notificationManager = NotificationManagerCompat.from(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Vibration and sound are turned off on the channel so that frequent
                        // progress updates stay silent; the builder also clears its sound for
                        // older versions.
                        NotificationChannel channel = new NotificationChannel(channelId, "VIDEO_WATERMARK", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(null);
                        channel.setSound(null, null);
                        notificationManager.createNotificationChannel(channel);

                        builder = new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(getString(R.string.app_name))
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setSound(null);

                    }else {
                        builder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(getString(R.string.app_name))
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setSound(null);
                    }
                    try {
                        // Building and posting are wrapped so that a notification failure is only
                        // logged; startForeground below still runs.
                        builder.setContentText(getResources().getString(R.string.service_process) + "  " + getResources().getString(R.string.please_wait));
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // On Android 12 and later this asks for the foreground notice to
                            // appear at once rather than after the system's usual delay.
                            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                        }
                        notification = builder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notificationId, notification);
                    } catch (Exception | Error e){
                        ErrorLogger.log(e, "Exception");
                    }

                    // Promotes the service to the foreground with the same id, so the notice just
                    // posted becomes the ongoing foreground one.
                    startForeground(notificationId, notification);
                    // With an empty list no task starts and no completion notice is posted.
                    if (items.size() > 0) {
                        // The failure counter is cleared, the bar shows 0 of N, and work begins at
                        // currentIndex, which is 0 in a fresh instance.
                        failedCount = 0;
                        updateProgress("", 0);
                        startProcessing(items, currentIndex);
                    }
                } else {
                    ErrorLogger.log(new Exception("watermarkInfo is null"),"watermarkInfo is null in on onStartCommand");
                }
            }
        } else {
            ErrorLogger.log(new Exception("intent is null"),"intent is null in on onStartCommand");
        }

        // Asks the system to restart the service and deliver the last start intent again if the
        // process dies before the service stops itself.
        return START_REDELIVER_INTENT;
    }

    /**
     * Refreshes the notification and tells the app about progress. Here progress is the number of
     * items finished so far, and the max is items.size(). Example: with 10 items and three done,
     * the text is the processing_image string followed by 3/10, and the bar stands at 3 of 10. The
     * notification part and the broadcast part have separate try blocks, so a notification failure
     * still lets the broadcast go out.
     */
    public void updateProgress(String time, int progress){
        try {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("progress", true);
            TaskStackBuilder stackBuilder;
            PendingIntent pendingIntent;
            // Tapping opens MainActivity with the progress extra, with MainActivity's declared
            // parent activities placed beneath it in the back stack.
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras; FLAG_IMMUTABLE is required on Android 12 and later.
            pendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT|
                        PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            String text = getResources().getString(R.string.processing_image) + " " + progress + "/" + items.size();
            builder.setProgress(items.size(), progress, false);
            builder.setContentText(text);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }

            // Without POST_NOTIFICATIONS on Android 13 and later the update is skipped, but the
            // broadcast below is still sent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED){
                    notificationManager.notify(notificationId, builder.build());
                }
            }else {
                notificationManager.notify(notificationId, builder.build());
            }

        } catch (Exception | Error e){
            ErrorLogger.log(e, "Exception | Error");
        }

        try {
            // The broadcast carries progress, max and the running state. pdf_path stays null until
            // savePdf has run at the end of a PDF.
            Intent progressUpdate= new Intent("watermarkImageProgress");
            progressUpdate.putExtra("progress", progress);
            progressUpdate.putExtra("max", items.size());
            progressUpdate.putExtra("time", time);
            progressUpdate.putExtra("fromImageService", true);
            progressUpdate.putExtra("isActualSizeReduced", sizeReduced);
            progressUpdate.putExtra("unSavedCount", failedCount);
            progressUpdate.putExtra("pdf_path", pdfUri);
            getApplicationContext().sendBroadcast(progressUpdate);
        } catch (Exception | Error e){
            ErrorLogger.log(e, "Exception");
        }

    }

    /**
     * Scans the services that ActivityManager reports and matches on the fully qualified class
     * name. processNextItem uses it to stop chaining work once this service is no longer listed.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread from onPostExecute, with index being the next item to process. After
     * a cancel, or once the service is no longer running, nothing happens, so no further task and
     * no completion notice follow. Once index passes the end of a PDF run the document is saved
     * first, so pdfUri is set for the last progress broadcast and for the completion intent.
     * Example: with 4 items, index 4 shows 4/4 and then the completion notice.
     */
    private void processNextItem(int index){
        if(!cancelled && isServiceRunning(WatermarkProcessingService.class)) {
            if (index >= items.size() && pdfDocument != null) {
                pdfUri = savePdf();
            }
            updateProgress("", index);
            if (index < items.size()) {
                startProcessing(items, index);
            } else {
                showCompletionNotification();
            }
        }
    }

    private void startProcessing(ArrayList items, int index){
            // Each call starts one AsyncTask; the next call comes only from that task's
            // onPostExecute.
            EditSettings info = (EditSettings) items.get(index);
            // The task works on a new EditSettings built from the list entry, not on the entry
            // itself.
            new WatermarkTask(new EditSettings(info),  index).execute();
    }

    /**
     * Ends the run: the foreground notice is removed, a finished notice is posted, and the service
     * stops and kills its process. The tap intent opens SavedVideos and tells it, from pdfUri,
     * whether to show photos or the PDF list, so a PDF whose save failed is reported as a photo
     * run.
     */
    private void showCompletionNotification(){
        stopForeground(true);
        try {
            Intent intent2 = new Intent(this, SavedVideos.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent2.putExtra("way", "notification");
            intent2.putExtra("open", false);
            intent2.putExtra("forImages", pdfUri == null);
            intent2.putExtra("fromPdf", pdfUri != null);
            intent2.putExtra("isActualSizeReduced", sizeReduced);
            intent2.putExtra("unSavedCount", failedCount);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(SavedVideos.class);
            stackBuilder.addNextIntent(intent2);

            PendingIntent intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT|
                    PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(intent);

            // The view action uses the same PendingIntent as a tap on the notice.
            builder.addAction(R.mipmap.ic_launcher, getString(R.string.view), intent);
            // setProgress with a max of 0 removes the bar.
            builder.setContentText(getResources().getString(R.string.process_complete)).setProgress(0, 0, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }
            // The same permission rule as in updateProgress applies: without it on Android 13 and
            // later no finished notice appears, but the service still stops.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    notificationManager.notify("Image", notificationId, builder.build());
                }
            }else {
                notificationManager.notify("Image", notificationId, builder.build());
            }
        } catch (Exception | Error e){
            ErrorLogger.log(e, "Exception");
        }

        // Stopping and killing happen even when posting the notice failed.
        stopSelf();
        killProcess();
    }

    /**
     * Processes one item. doInBackground runs processWatermarkImage off the main thread, and
     * onPostExecute, back on the main thread, updates the counters and chains the next item.
     */
    private class WatermarkTask extends AsyncTask<String, Void, Boolean> {
        boolean result = false;
        private EditSettings info;
        private int index;

        private WatermarkTask(EditSettings info, int index) {
            this.info = info;
            this.index = index;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            result = processWatermarkImage(info, index);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Every false from processWatermarkImage counts as a failure, including a cancel.
            if (success){
                successCount++;
            } else {
                failedCount++;
            }
            // currentIndex must be updated before processNextItem, so that the next item's
            // saveImage sees its own index as the PDF page number.
            currentIndex = index+1;
            processNextItem(currentIndex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Returns true only when the watermarked result was saved or added as a PDF page; every
     * failure or cancel gives false. It loads the photo, works out the watermark size for the
     * layout, renders or loads the watermark, draws it and saves the result.
     */
    private boolean processWatermarkImage(EditSettings item, int index) {
        Bitmap photo = null;

        float resolutionFactor = 1.0f;

        int size;

        PosterRenderer wmRenderer;

        int maxTry = 0;

        try {
            // Load loop: each pass after the first marks sizeReduced and uses a resolutionFactor
            // 0.1 lower. Example: attempts use about 1.0, 0.9, 0.8, 0.7, 0.6 and 0.5, and after
            // the load at 0.5, where maxTry is 5, the method returns false. PDF pages ignore the
            // factor and are rendered at the same size each time.
            while (photo == null) {
                if(maxTry>0) {
                    sizeReduced = true;
                }
                if(cancelled){
                    break;
                }
                photo = pdfRenderer != null ? renderPdfPage(index)
                        : ImageUtils2.getBitmapFromUriPercent(this, item.getImageUri(), resolutionFactor, new ErrorLogger());

                if (cancelled) {
                    break;
                }

                if(maxTry>=5){
                    return false;
                }
                resolutionFactor -= 0.1f;
                maxTry++;
            }
        } catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            return false;
        }

        if (cancelled) {
            return false;
        }

        ComponentInfo wmProp;
        // Screen width in pixels, passed to each native sizing call.
        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // The default watermark size is the photo's shorter side; each layout below replaces it
        // with a native result.
        size = Math.min(photo.getWidth(), photo.getHeight());
        wmProp = item.getOverlayStyle();
        // Later reads go through this new ComponentInfo built from the item's.
        wmProp = new ComponentInfo(wmProp);
        // 1080 is only a starting value; each layout branch replaces both with getIndex and
        // getColorIndex before they are used.
        int myWidth = 1080;
        int myHeight = 1080;
        if("FREESTYLE".equals(item.getLayoutMode())){
            myWidth = item.getIndex();
            myHeight = item.getColorIndex();

            int namePrevWidth;
            int namePrevHeight;
            float wmWidth;
            int wmHeight;

            namePrevWidth = photo.getWidth();
            namePrevHeight = photo.getHeight();
            float left = item.getOffsetX();
            float top = item.getOffsetY();
            wmWidth = wmProp.getWidth();
            wmHeight = wmProp.getHeight();

            // The native call combines the editor dimensions, the photo size, the watermark's
            // width and height, its offsets and the screen width into one size, rounded to whole
            // pixels.
            size = Math.round(JniUtils.getOptimizedWmDimensionFreeStyle(this, myWidth,
                    myHeight, namePrevWidth, namePrevHeight, wmWidth, wmHeight, left, top, width));

        }else if(item.getLayoutMode().equals("TILE")){
            myWidth = item.getIndex();
            myHeight = item.getColorIndex();

            int namePrevWidth;
            int namePrevHeight;
            float size1;
            float scatter;

            namePrevWidth = photo.getWidth();
            namePrevHeight = photo.getHeight();
            float left = item.getOffsetX();
            float top = item.getOffsetY();
            size1 = item.getTextSize();
            scatter = item.getSpacing();

            // TILE sizing passes the tile size and spacing where FREESTYLE passes the watermark's
            // width and height.
            size = Math.round(JniUtils.getOptimizedWmDimensionTileStyle(this, myWidth,
                    myHeight, namePrevWidth, namePrevHeight, size1, scatter, left, top, width));

        }else if(item.getLayoutMode().equals("CROSS")){
            myWidth = item.getIndex();
            myHeight = item.getColorIndex();

            int namePrevWidth;
            int namePrevHeight;
            float size1;

            namePrevWidth = photo.getWidth();
            namePrevHeight = photo.getHeight();
            float left = item.getOffsetX();
            float top = item.getOffsetY();
            size1 = item.getDuration();

            // CROSS sizing passes getDuration as its size value.
            size = Math.round(JniUtils.getOptimizedWmDimensionCrossStyle(this, myWidth,
                    myHeight, namePrevWidth, namePrevHeight, size1, left, top,width));
        }


        // Only targetSize[0], 480, is passed on to PosterRenderer.
        int[] targetSize = {480, 320, 240, 160,120};
        Bitmap bitmapName = null;

        // Without an overlay image the watermark is rendered from the item's template into a size
        // by size square; otherwise the overlay image is decoded at full scale.
        if(item.getOverlayUri()==null) {
            try {
                RectF wmRect = item.getBounds();
                // The item's bounds are mapped by the native call for a size by size canvas, and
                // the four values come back in left, top, right, bottom order.
                float[] optValues = JniUtils.getOptimizedRectJni(this,
                        wmRect.left, wmRect.top, wmRect.right, wmRect.bottom, size, size);
                RectF optimizedWMRect = new RectF();
                optimizedWMRect.left = optValues[0];
                optimizedWMRect.top = optValues[1];
                optimizedWMRect.right = optValues[2];
                optimizedWMRect.bottom = optValues[3];
                wmRenderer = new PosterRenderer(this, (float) size, (float) size, null, false, targetSize[0],
                        optimizedWMRect, false);
                bitmapName = wmRenderer.renderTemplate(item.getKind());
            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }
        }else {
            try {
                if (cancelled) {
                    return false;
                }
                bitmapName = ImageUtils2.getBitmapFromUriPercent(this,
                        item.getOverlayUri(), 1f, new ErrorLogger());
                if (bitmapName != null) {
                    bitmapName = ImageUtils.cropBitmapTransparency(bitmapName);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }
        }

        if (cancelled) {
            return false;
        }
        // With no watermark, the loaded photo is recycled and the item fails.
        if (bitmapName == null) {
            photo.recycle();
            return false;
        }

        try {
            Bitmap presultImg = null;
            if("FREESTYLE".equals(item.getLayoutMode())) {
                // Returns x, y, width and height, read below as the box on the photo that the
                // watermark is fitted into.
                double[] values = ImageUtils.calculateWMPosition(item.getIndex(), item.getColorIndex(), wmProp.getPosX(),
                        wmProp.getPosY(), wmProp.getWidth(), wmProp.getHeight(),
                        wmProp.getRotation(), photo.getWidth(), photo.getHeight());

                float bitmapImageWidth = (float) bitmapName.getWidth();
                float bitmapImageHeight = (float) bitmapName.getHeight();
                float imageAspectRatio = bitmapImageWidth / bitmapImageHeight;

                float newX = (float) values[0];
                float newY = (float) values[1];
                float newWidth = (float) values[2];
                float newHeight = (float) values[3];

                // Fit the watermark into the given rectangle keeping its aspect ratio, centered on the spare axis
                float fitHeight = newWidth / imageAspectRatio;
                float fitWidth = imageAspectRatio * newHeight;

                // Example: a 200 by 100 watermark (ratio 2) in a 300 by 300 box gets height 150
                // and moves down 75. In a 400 by 100 box, fitHeight 200 is too tall, so it gets
                // width 200 and moves right 100.
                if (fitHeight <= newHeight) {
                    newY += (newHeight - fitHeight) / 2.0f;
                    newHeight = fitHeight;
                } else if (fitWidth <= newWidth) {
                    newX += (newWidth - fitWidth) / 2.0f;
                    newWidth = fitWidth;
                }

                // Non-positive sizes end the item before scaling.
                if (newWidth <= 0 || newHeight <= 0) {
                    return false;
                }
                presultImg = Bitmap.createScaledBitmap(bitmapName, (int) newWidth, (int) newHeight, true);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setDither(true);

                // Opacity is a percentage turned into an alpha from 0 to 255; 40 gives 102.
                float opacity = (wmProp.getStcOpacity() * 255) / 100;
                paint.setAlpha((int) opacity);

                paint.setFilterBitmap(true);

                String colorType = wmProp.getColorType();
                int tintColor = wmProp.getStcColor();
                int tintPercent = wmProp.getStcHue();

                applyColorFilter(paint, colorType, tintColor, tintPercent);

                // The watermark is drawn straight onto the loaded photo, which is then saved.
                Canvas canvas = new Canvas(photo);

                float centerX = presultImg.getWidth() / 2.0f;
                float centerY = presultImg.getHeight() / 2.0f;

                Matrix matrix = new Matrix();

                float rotationZ = wmProp.getRotation();
                // Applied to points, the order is mirror, then rotate about the scaled watermark's
                // center, then move its top-left to (newX, newY), so the watermark turns around
                // its own center.
                matrix.preRotate(rotationZ, centerX, centerY);

                float flipped = wmProp.getYRotation();
                // Any nonzero Y rotation mirrors the watermark left to right.
                if (flipped != 0) {
                    matrix.preScale(-1.0f, 1.0f, centerX, centerY);
                }

                matrix.postTranslate(newX, newY);

                canvas.drawBitmap(presultImg, matrix, paint);
                presultImg.recycle();

                if (cancelled) {
                    return false;
                }
                return saveImage(item.getImageUri(), photo);
            }else if("TILE".equals(item.getLayoutMode())){

                float tileSize;

                tileSize = item.getTextSize();
                float scatter = item.getSpacing();
                float rotate = item.getAngle();
                float opacity = wmProp.getStcOpacity();
                int selectedTintPercent = wmProp.getStcHue();
                int selectedTintColor = wmProp.getStcColor();
                String selectedColorType = wmProp.getColorType();

                // Retry loop: a null from drawTileWatermark means the draw threw, so the photo is
                // scaled to 90% and tried again. At most six draws are made with five shrinks, the
                // last at about 59% of the starting size (0.9 to the fifth).
                int tryCount = 0;
                while (true) {
                    if(cancelled) {
                        break;
                    }
                    presultImg = drawTileWatermark(photo, bitmapName,
                            tileSize, scatter, rotate,
                            opacity, selectedTintPercent, selectedTintColor,
                            selectedColorType);

                    if (cancelled) {
                        break;
                    }
                    if (presultImg != null) {
                        break;
                    }
                    tryCount++;

                    if (tryCount > 5) {
                        break;
                    }

                    int scaledTileWidth = (int) (photo.getWidth() * 0.9f);
                    int scaledTileHeight = (int) (photo.getHeight() * 0.9f);
                    photo =  Bitmap.createScaledBitmap(photo,
                            scaledTileWidth, scaledTileHeight, true);

                }

                if (cancelled) {
                    return false;
                }else {
                    if (presultImg != null) {
                        // Any shrink marks the run as size-reduced.
                        sizeReduced |= tryCount > 0;
                        return saveImage(item.getImageUri(), presultImg);
                    } else {
                        return false;
                    }
                }
            }else if("CROSS".equals(item.getLayoutMode())){

                // The transition value chooses the line pattern. CROSS draws lines to the corners
                // through drawCornerWatermark, and any other value draws lines from the edge
                // midpoints through drawCrossWatermark. Both use the same 90% shrink retry as
                // TILE.
                String watermarkStyle = item.getTransition();
                float crossSize = item.getDuration();
                float rotation = item.getRotation();
                float opacity = wmProp.getStcOpacity();
                int selectedTintPercent = wmProp.getStcHue();
                int selectedTintColor = wmProp.getStcColor();
                String selectedColorType = wmProp.getColorType();
                // getIndex is the divisor for line thickness in both drawing methods, and getAlpha
                // then scales that thickness.
                int strokeWidth = item.getIndex();

                int tryCount = 0;

                if("CROSS".equals(watermarkStyle)) {
                    while (true) {
                        if(cancelled) {
                            break;
                        }
                        presultImg = drawCornerWatermark(strokeWidth, photo, bitmapName,
                                crossSize, rotation, opacity,
                                selectedTintPercent, selectedTintColor, selectedColorType,
                                item.getAlpha());

                        if (cancelled) {
                            break;
                        }
                        if (presultImg != null) {
                            break;
                        }
                        tryCount++;

                        if (tryCount > 5) {
                            break;
                        }


                        int scaledTileWidth = (int) (photo.getWidth() * 0.9f);
                        int scaledTileHeight = (int) (photo.getHeight() * 0.9f);
                        photo = Bitmap.createScaledBitmap(photo,
                                scaledTileWidth, scaledTileHeight, true);

                    }

                    if (cancelled) {
                        return false;
                    }else {
                        if (presultImg != null) {
                            sizeReduced |= tryCount > 0;
                            return saveImage(item.getImageUri(), presultImg);
                        } else {
                            return false;
                        }
                    }
                }else {
                    while (true) {
                        if(cancelled) {
                            break;
                        }
                        presultImg = drawCrossWatermark(strokeWidth, photo, bitmapName,
                                crossSize, rotation, opacity,
                                selectedTintPercent, selectedTintColor, selectedColorType,
                                item.getAlpha());

                        if (cancelled) {
                            break;
                        }
                        if (presultImg != null) {
                            break;
                        }
                        tryCount++;

                        if (tryCount > 5) {
                            break;
                        }


                        int scaledTileWidth = (int) (photo.getWidth() * 0.9f);
                        int scaledTileHeight = (int) (photo.getHeight() * 0.9f);
                        photo = Bitmap.createScaledBitmap(photo,
                                scaledTileWidth, scaledTileHeight, true);

                    }

                    if (cancelled) {
                        return false;
                    }else {
                        if (presultImg != null) {
                            sizeReduced |= tryCount > 0;
                            return saveImage(item.getImageUri(), presultImg);
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            return false;
        }
        // Reached only for a layout mode other than the three above, where nothing is drawn or
        // saved.
        return true;
    }

    /**
     * Stores one finished bitmap and returns whether it was stored. In a PDF run the bitmap
     * becomes the next page of pdfDocument. Otherwise it is saved through MediaHelper as
     * Photo_<ms>, with Add Watermark passed along, and an unpaid user's daily count goes up.
     */
    private boolean saveImage(Uri uri, Bitmap photo){

        boolean isSavedSuccessfully = false;

        long current = System.currentTimeMillis();

        try {
            if (pdfDocument != null) {
                // A PDF page goes into the document, which is written once every page is done.
                PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(
                        photo.getWidth(), photo.getHeight(), currentIndex).create());
                page.getCanvas().drawBitmap(photo, 0, 0, null);
                pdfDocument.finishPage(page);
                photo.recycle();
                return true;
            }
            String name = "Photo"+"_"+current;
            Uri result;
            boolean isPng;

            String path = ImageUtils2.getImagePathFromUri(this, uri, new ErrorLogger());
            if (path != null) {
                // The format follows the source path: png if the lowercased path contains png
                // anywhere, as in .../IMG_1.PNG, else jpg, which is also the choice when no path
                // is found.
                isPng = path.toLowerCase().contains("png");
            } else {
                isPng = false;
            }

            if (isPng) {
                name = name + ".png";

            } else {
                name = name + ".jpg";
            }

            result = MediaHelper.saveImage(this, photo,
                    name, "Add Watermark", null).uri;
            // Success means MediaHelper returned a uri.
            if (result != null) {
                isSavedSuccessfully = true;
                // Each photo an unpaid user saves counts against today's limit, as videos do.
                if (!((AddWatermarkApplication) getApplicationContext()).isPremiumAvailable()) {
                    new DailyLimitUtil(this).incrementUsage(ExportType.PHOTO);
                }
            }

        } catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.log(e, "Exception | Error");
        }

        return isSavedSuccessfully;
    }

    /**
     * One item a page of the PDF that the shared entry's imageUri names, each with the page's own
     * settings where the editor sent some, else the shared ones. If the PDF can't be opened, the
     * shared entry alone is processed and fails as an unreadable photo.
     */
    private ArrayList getPdfPages(EditSettings shared, PdfPageWatermarkInfo pageSettings) {
        ArrayList pages = new ArrayList();
        try {
            // The descriptor is opened read-only and handed to PdfRenderer, which closes it when
            // the renderer is closed in savePdf.
            pdfRenderer = new PdfRenderer(getContentResolver().openFileDescriptor(shared.getImageUri(), "r"));
            pdfDocument = new PdfDocument();
            // One entry per page. A page listed more than once in the overrides gets the last
            // match, and pages with no override all share the same shared object.
            for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                EditSettings page = shared;
                for (PdfPageWatermarkInfo pageInfo : pageSettings.getPageWatermarks()) {
                    if (pageInfo.getPageIndex() == i) {
                        page = pageInfo.getWatermarkInfo();
                    }
                }
                pages.add(page);
            }
        } catch (Exception | Error e) {
            // A null pageSettings also throws inside the loop and lands here when the PDF has any
            // page, as does a PDF that can't be opened.
            ErrorLogger.log(e, "Exception");
            // Clearing both makes the rest of the run treat the single entry as a photo: it is
            // decoded from imageUri and saved through the gallery path.
            pdfRenderer = null;
            pdfDocument = null;
            pages.add(shared);
        }
        return pages;
    }

    /** Renders a page at its size in points, as the editor shows it. */
    private Bitmap renderPdfPage(int index) {
        // Only one page may be open at a time, so the page is closed before returning and the next
        // call can open another.
        PdfRenderer.Page page = pdfRenderer.openPage(index);
        // The new bitmap is mutable and starts transparent. render paints the page content onto
        // it, so the watermark can later be drawn on the same bitmap.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    /**
     * Writes the watermarked pages as Documents/Add Watermark/Pdf_<ms>.pdf, where the saved PDF
     * list looks for them. Returns its uri, or null on any failure.
     */
    private Uri savePdf() {
        String name = "Pdf_" + System.currentTimeMillis() + ".pdf";
        String folder = Environment.DIRECTORY_DOCUMENTS + File.separator + "Add Watermark";
        Uri uri = null;
        try {
            OutputStream out;
            // On Android 10 and later the file is added through MediaStore with a relative path.
            // Earlier versions write straight into that folder under external storage, creating
            // the folder first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                out = getContentResolver().openOutputStream(uri);
            } else {
                File file = new File(Environment.getExternalStorageDirectory(), folder + File.separator + name);
                file.getParentFile().mkdirs();
                uri = Uri.fromFile(file);
                out = new FileOutputStream(file);
            }
            // try-with-resources closes the stream even when writing fails.
            try (OutputStream pdfOut = out) {
                pdfDocument.writeTo(pdfOut);
            }
        } catch (Exception | Error e) {
            ErrorLogger.log(e, "Exception");
            uri = null;
        } finally {
            // The document and renderer are closed on every path, so savePdf runs only once, at
            // the end of the run.
            pdfDocument.close();
            pdfRenderer.close();
        }
        return uri;
    }

    /**
     * Kills this app's whole process, ending every thread in it, including any running task.
     */
    private void killProcess(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Draws the watermark once at the image center and joins the middle of each image edge to it
     * with lines. It changes sourceBitmap in place and returns it, or returns null on any failure
     * so the caller can retry with a smaller photo. size is a percentage scale, rotation goes
     * through the native rotation call, opacity is a percentage, and scale multiplies the line
     * thickness.
     */
    private Bitmap drawCrossWatermark(int strokeWidth, Bitmap sourceBitmap,
                                      Bitmap watermarkBitmap, float size, float rotation,
                                      float opacity, int selectedTintPercent,
                                      int selectedTintColor, String selectedColorType,
                                      float scale){
        try {
            int imageWidth, imageHeight;
            int resizedDimension;
            Bitmap presultImg;
            Matrix matrix;
            Paint paint;
            Canvas canvas;

            // The watermark is resized with the shorter image side as both bounds.
            if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                resizedDimension = sourceBitmap.getWidth();
            } else {
                resizedDimension = sourceBitmap.getHeight();
            }

            watermarkBitmap = ImageUtils.resizeBitmap(this, watermarkBitmap, resizedDimension, resizedDimension);

            matrix = new Matrix();
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();

            // Line thickness is imageWidth divided by strokeWidth in integer math, then times
            // scale: 1080 / 20 = 54, and a scale of 0.5 gives 27. A strokeWidth of 0 throws here,
            // and the method returns null.
            int strokeT = imageWidth / strokeWidth;

            int bitmapWidth = watermarkBitmap.getWidth();
            int bitmapHeight = watermarkBitmap.getHeight();

            float centerBgX = imageWidth / 2.0f;
            float centerBgY = imageHeight / 2.0f;
            float centerBmpX = bitmapWidth / 2.0f;
            float centerBmpY = bitmapHeight / 2.0f;

            // size is a percentage, so 50 draws the watermark at half its resized size.
            float sc = size / 100f;

            // Applied to points, the order is rotate and scale about the watermark's center, then
            // shift that center onto the image center.
            matrix.preRotate(JniUtils.getRealRotationJni(this, (int) rotation),
                    centerBmpX, centerBmpY);
            matrix.postScale(sc, sc, centerBmpX, centerBmpY);

            float translateX = centerBgX - centerBmpX;
            float translateY = centerBgY - centerBmpY;
            matrix.postTranslate(translateX, translateY);

            paint = new Paint();
            int fillColor = getResources().getColor(R.color.whiteTrans);
            // Opacity 80 gives alpha 204 for the watermark, and the lines get 75% of that, 153.
            // setAlpha after setColor replaces the color's own alpha on the lines.
            int opacityPercent = (int) ((opacity / 100) * 255);

            Paint strokePaint = new Paint();
            strokePaint.setColor(fillColor);
            strokePaint.setStrokeWidth(strokeT * scale);
            strokePaint.setAlpha((int) (opacityPercent * 0.75));
            strokePaint.setAntiAlias(true);

            paint.setAlpha(opacityPercent);
            paint.setFilterBitmap(true);

            String colorType = selectedColorType;
            int tintColor = selectedTintColor;
            int tintPercent = selectedTintPercent;
            applyColorFilter(paint, colorType, tintColor, tintPercent);

            canvas = new Canvas(sourceBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            canvas.drawBitmap(watermarkBitmap, matrix, paint);
            watermarkBitmap.recycle();

            // Lines run from the middle of each image edge to the facing side of the centered watermark
            float newBitmapWidth = bitmapWidth * sc;
            float newBitmapHeight = bitmapHeight * sc;

            // Example: a 200 by 100 scaled watermark on a 1000 by 800 image has its top-left at
            // (400, 350). The top line runs from (500, 0) to (500, 350), and the right one from
            // (1000, 400) to (600, 400). The ends follow the unrotated box, so with a rotation
            // they need not touch the drawn watermark.
            float halfWidth = newBitmapWidth / 2.0f;
            float halfHeight = newBitmapHeight / 2.0f;
            float topLeftX = centerBgX - halfWidth;
            float topLeftY = centerBgY - halfHeight;
            // watermarkCenterX and watermarkCenterY equal the image center, since the top-left is
            // the center minus half the size.
            float watermarkCenterX = halfWidth + topLeftX;
            float watermarkCenterY = halfHeight + topLeftY;

            canvas.drawLine(imageWidth / 2, 0, watermarkCenterX, topLeftY, strokePaint);
            canvas.drawLine(imageWidth, imageHeight / 2, newBitmapWidth + topLeftX, watermarkCenterY, strokePaint);
            canvas.drawLine(imageWidth / 2, imageHeight, watermarkCenterX, topLeftY + newBitmapHeight, strokePaint);
            canvas.drawLine(0, imageHeight / 2, topLeftX, watermarkCenterY, strokePaint);

            presultImg = sourceBitmap;

            return presultImg;
        } catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            return null;
        }
    }

    /**
     * Uses the same centered watermark and paints as drawCrossWatermark, but the four lines run
     * from the image corners to the matching corners of the watermark's unrotated box. It returns
     * sourceBitmap changed in place, or null on any failure.
     */
    private Bitmap drawCornerWatermark(int strokeWidth, Bitmap sourceBitmap,
                                       Bitmap watermarkBitmap, float size, float rotation,
                                       float opacity, int selectedTintPercent,
                                       int selectedTintColor, String selectedColorType,
                                       float scale){
        try {
            int imageWidth, imageHeight;
            int resizedDimension;
            Bitmap presultImg;
            Matrix matrix;
            Paint paint;
            Canvas canvas;
            if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                resizedDimension = sourceBitmap.getWidth();
            } else {
                resizedDimension = sourceBitmap.getHeight();
            }

            watermarkBitmap = ImageUtils.resizeBitmap(this, watermarkBitmap, resizedDimension, resizedDimension);

            matrix = new Matrix();
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();

            int strokeT = imageWidth / strokeWidth;

            int bitmapWidth = watermarkBitmap.getWidth();
            int bitmapHeight = watermarkBitmap.getHeight();

            float centerBgX = imageWidth / 2.0f;
            float centerBgY = imageHeight / 2.0f;
            float centerBmpX = bitmapWidth / 2.0f;
            float centerBmpY = bitmapHeight / 2.0f;

            float sc = size / 100f;

            matrix.preRotate(JniUtils.getRealRotationJni(this, (int) rotation),
                    centerBmpX, centerBmpY);
            matrix.postScale(sc, sc, centerBmpX, centerBmpY);

            float translateX = centerBgX - centerBmpX;
            float translateY = centerBgY - centerBmpY;
            matrix.postTranslate(translateX, translateY);

            paint = new Paint();
            int fillColor = getResources().getColor(R.color.whiteTrans);
            // The same conversion as in drawCrossWatermark, here in float math: 80 gives 204, and
            // the lines get 153.
            int opacityPercent = (int) ((opacity / 100f) * 255f);

            Paint strokePaint = new Paint();
            strokePaint.setColor(fillColor);
            strokePaint.setStrokeWidth(strokeT * scale);
            strokePaint.setAlpha((int) (opacityPercent * 0.75));
            strokePaint.setAntiAlias(true);

            paint.setAlpha(opacityPercent);
            paint.setFilterBitmap(true);

            String colorType = selectedColorType;
            int tintColor = selectedTintColor;
            int tintPercent = selectedTintPercent;
            applyColorFilter(paint, colorType, tintColor, tintPercent);

            canvas = new Canvas(sourceBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            canvas.drawBitmap(watermarkBitmap, matrix, paint);
            watermarkBitmap.recycle();

            // Lines run from each image corner to the matching corner of the centered watermark
            float newBitmapWidth = bitmapWidth * sc;
            float newBitmapHeight = bitmapHeight * sc;

            float topLeftX = centerBgX - newBitmapWidth / 2.0f;
            float topLeftY = centerBgY - newBitmapHeight / 2.0f;

            // Example: a 200 by 100 scaled watermark on a 1000 by 800 image spans (400, 350) to
            // (600, 450). The lines go from (0, 0) to (400, 350), from (1000, 0) to (600, 350),
            // from (1000, 800) to (600, 450) and from (0, 800) to (400, 450).
            canvas.drawLine(0, 0, topLeftX, topLeftY, strokePaint);
            canvas.drawLine(imageWidth, 0, newBitmapWidth + topLeftX, topLeftY, strokePaint);
            canvas.drawLine(imageWidth, imageHeight, newBitmapWidth + topLeftX, topLeftY + newBitmapHeight, strokePaint);
            canvas.drawLine(0, imageHeight, topLeftX, topLeftY + newBitmapHeight, strokePaint);

            presultImg = sourceBitmap;

            return presultImg;
        } catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            return null;
        }
    }

    /**
     * Covers the whole image with a repeated, rotated pattern of the watermark, drawn onto
     * sourceBitmap in place; it returns that bitmap, or null on any failure. size is the watermark
     * size as a percentage of the shorter image side. scatter sets the spacing on a scale where 10
     * means no gap. rotation goes through the native rotation call, and opacity is a percentage
     * applied to the whole pattern.
     */
    private Bitmap drawTileWatermark(Bitmap sourceBitmap,
                                     Bitmap watermarkBitmap, float size, float scatter,
                                     float rotation, float opacity, int selectedTintPercent,
                                     int selectedTintColor, String selectedColorType){
        try {
            Bitmap scaledBitmap;
            Bitmap presultImg;
            float scatterFloat;
            Matrix matrix = new Matrix();
            // The square is as wide as the image diagonal. For a 1000 by 800 image that is 1280,
            // so dW is 140, dH is 240, and the rectangle spans (-140, -240) to (1140, 1040).
            int maxSize = (int) Math.sqrt(sourceBitmap.getWidth() * sourceBitmap.getWidth() + sourceBitmap.getHeight() * sourceBitmap.getHeight());
            int dH = (maxSize - sourceBitmap.getHeight()) / 2;
            int dW = (maxSize - sourceBitmap.getWidth()) / 2;

            // Covers the rotated canvas so the tiles reach every corner
            Rect rect = new Rect(-dW, -dH, sourceBitmap.getWidth() + dW, sourceBitmap.getHeight() + dH);
            Paint pbgImage = new Paint();
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            String colorType = selectedColorType;
            int tintColor = selectedTintColor;
            int tintPercent = selectedTintPercent;
            // The tint applies while the watermark is drawn into the tile; opacity is set later on
            // the shader paint.
            applyColorFilter(paint, colorType, tintColor, tintPercent);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inScaled = false;

            int x;
            // Example: size 20 on a 1000 by 800 image gives 160, the bound used for both sides
            // when the watermark is resized.
            int spaceX = (int) ((size / 100f) * ((sourceBitmap.getWidth() < sourceBitmap.getHeight())
                    ? sourceBitmap.getWidth()
                    : sourceBitmap.getHeight()));

            x = spaceX;

            Bitmap resizedWatermark = ImageUtils.resizeBitmap(this, watermarkBitmap, x, x);

            // Each tile holds the watermark scaled by scatter / 10, plus a margin. Example: a
            // resized 160 by 80 watermark with scatter 5 gives a factor of 0.5, mx of 80 and a 160
            // by 120 tile. The watermark is drawn 80 by 40 at the tile's center, from (40, 30) to
            // (120, 70).
            scatterFloat = scatter / 10f;
            float mx = Math.max(resizedWatermark.getWidth() * (1.0f - scatterFloat),
                    resizedWatermark.getHeight() * (1.0f - scatterFloat));
            int tileWidth = (int) (resizedWatermark.getWidth() * scatterFloat + mx);
            int tileHeight = (int) (resizedWatermark.getHeight() * scatterFloat + mx);

            scaledBitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
            Canvas scaledCanvas = new Canvas(scaledBitmap);
            matrix.postScale(scatterFloat, scatterFloat, scaledBitmap.getWidth() / 2.0f, scaledBitmap.getHeight() / 2.0f);
            scaledCanvas.drawBitmap(resizedWatermark, matrix, paint);

            // REPEAT on both axes repeats the tile across whatever is drawn with this paint.
            BitmapShader bs = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            pbgImage.setShader(bs);
            // Opacity 50 gives alpha 127 for the whole pattern.
            pbgImage.setAlpha((int) ((opacity / 100f) * 255f));
            pbgImage.setFilterBitmap(true);

            presultImg = sourceBitmap;

            Canvas canvass = new Canvas(presultImg);
            canvass.drawBitmap(sourceBitmap, 0, 0, null);

            rotation = JniUtils.getRealRotationJni(this, (int) rotation);
            // The canvas turns around the image center before the rectangle is drawn, so the
            // pattern appears rotated while the oversized rectangle still covers the corners.
            canvass.rotate(rotation, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
            canvass.drawRect(rect, pbgImage);
            // This recycles the caller's watermark bitmap after the draw, so a draw that throws
            // leaves it usable for the caller's retry.
            watermarkBitmap.recycle();

            return presultImg;

        } catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return null;
    }

    /**
     * Sets a tint on paint, or leaves it unchanged when no filter applies. For the white color
     * type a nonzero tintColor is used as is. For any other type tintPercent chooses: 0 gives
     * white, 360 gives black, 1 to 5 give none, and every other value goes to FilterFactory.
     */
    private void applyColorFilter(Paint paint, String colorType, int tintColor, int tintPercent){
        ColorFilter colorFilter = null;
        if(colorType.equals("white")){
            // A LightingColorFilter with multiply 0 and add tintColor replaces every pixel's RGB
            // with tintColor's and keeps its alpha, so the shape keeps its transparency; a
            // tintColor of 0 means no filter.
            if(tintColor != 0)
                colorFilter = new LightingColorFilter(0, tintColor);
        }else {
            if(tintPercent == 0){
                // As above, multiply 0 with white or black fills the whole shape with that color.
                colorFilter = new LightingColorFilter(0, Color.WHITE);
            }else if(tintPercent == 360){
                colorFilter = new LightingColorFilter(0, Color.BLACK);
            }
            else if(tintPercent < 1 || tintPercent > 5){
                // levels 1 to 5 leave the paint without a filter
                colorFilter = FilterFactory.createColorFilter(tintPercent, "watermark");
            }
        }

        // A null result leaves any filter already on the paint in place.
        if(colorFilter!=null) {
            paint.setColorFilter(colorFilter);
        }
    }


}
