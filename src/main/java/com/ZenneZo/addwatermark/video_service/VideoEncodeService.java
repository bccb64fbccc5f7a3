/*
 * Foreground service that runs a watermark video job described by a VideoProperty parcel from the
 * start intent. A first ffmpeg pass scans the input and parses its log lines for frame rate, VFR
 * frame count and audio codec, then writes them back into the VideoProperty. A second handler,
 * passed to JniUtils.printCyberLogJni, turns "time=" and "speed=" lines into percentages and time
 * estimates. These percentages and estimates go both to the notification and to the package-scoped
 * "myBroadcastAddWatermark" broadcast. On success the output is media-scanned, a completion
 * notification is posted, the service stops and its process is killed. A "stopMyServices"
 * broadcast cancels the job the same way.
 */
package com.ZenneZo.addwatermark.video_service;

import app.image.ImageUtils2;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.DailyLimitUtil;
import com.ZenneZo.addwatermark.utility.ExportType;
import com.ZenneZo.addwatermark.video.MainActivity;
import com.ZenneZo.addwatermark.video.SavedVideos;
import com.msl.libffmpeg.ExecuteBinaryResponseHandler;
import com.msl.libffmpeg.FFmpeg;
import com.msl.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoEncodeService extends Service {

    VideoProperty videoProperty;

    /**
     * Raw list of segments, replaced by VideoProperty.getSegments() when a job starts.
     */
    List segments;

    /**
     * One id serves the ongoing foreground notification and every progress update, so each update
     * replaces the previous one.
     */
    int notificationId = 119;
    int encodeMode = 1;
    private String inputPath;
    private String outputPath;
    private int durationSeconds;

    /**
     * Channel created in onStartCommand on Android O and later, with vibration and sound turned
     * off.
     */
    String channelId="my_channel_012";
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    private Notification notification;
    /**
     * Last "speed=" value parsed from the second pass. The second handler resets it in onStart and
     * uses it as the divisor for the time-left estimate.
     */
    private float encodeSpeed = 0;

    private FFmpeg ffmpeg;

    /**
     * Set from the cancel broadcast. The media-scan callback only posts the completion
     * notification while this is false.
     */
    private boolean cancelled= false;
    Uri outputUri=null;
    private DailyLimitUtil usageTracker;

    /**
     * Stays null when the application context is not an AddWatermarkApplication. In that case
     * broadcastProgress never counts usage.
     */
    private AddWatermarkApplication app = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        segments = new ArrayList();
        // The ffmpeg instance used by runFfmpeg comes from this call. onStartCommand depends on it
        // being set first.
        ffmpeg = JniUtils.printLogJni(this, ffmpeg, "I am in Service");

        if(getApplicationContext() instanceof AddWatermarkApplication)
            app = (AddWatermarkApplication) getApplicationContext();

        usageTracker = new DailyLimitUtil(getApplicationContext());

        try {
            // Not exported, so only broadcasts from inside the app can cancel the job. A
            // registration failure is reported, and the service keeps running without cancel
            // support.
            ContextCompat.registerReceiver(getApplicationContext(), cancelReceiver, new IntentFilter("stopMyServices"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            ErrorLogger.report(this, e, "Exception");
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws IllegalArgumentException when registration failed in onCreate.
            // It is caught, so onDestroy still finishes.
            getApplicationContext().unregisterReceiver(cancelReceiver);
        } catch (IllegalArgumentException e) {
            ErrorLogger.report(this, e, "Exception");
        }
        super.onDestroy();
    }

    @Override
    public void onTimeout(int startId) {
        // Only logs and reports the timeout; the service is not stopped here.
        super.onTimeout(startId);
        Log.d("ServiceLog", "VideoEncodeService Time out " +startId);
        ErrorLogger.report(this, new Exception("VideoEncodeService Time out " +startId), "VideoEncodeService Time out " +startId);
    }

    /**
     * Refreshes the foreground notification with a status line and a 0-100 bar. Tapping it reopens
     * MainActivity with the "progress" extra. It relies on onStartCommand having built
     * notificationBuilder and notification, and any exception is reported instead of thrown.
     */
    protected void updateNotification(String time,int progress)
    {
        try {

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("progress", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText(time);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later, the notification is posted only if POST_NOTIFICATIONS
                // is granted. Otherwise the update is silently dropped.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) notificationManager.notify(notificationId, notificationBuilder.build());
            } else notificationManager.notify(notificationId, notificationBuilder.build());

        } catch (Exception e) {
            ErrorLogger.report(this, e, "Exception");
        }
    }

    /**
     * An intent flagged "Notification" only re-posts the stored notification. Any other intent
     * must carry a VideoProperty, which starts a new job. A null intent or a missing property is
     * reported and nothing starts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null) {

            if (intent.getBooleanExtra("Notification",false)){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                        // A null manager means no job has started in this process, so there is
                        // nothing to show. The service stops and ends its process. On Android 13
                        // and later without the permission, nothing happens at all.
                        if(notificationManager!=null)
                        notificationManager.notify(notificationId, notification);
                        else {
                            stopForeground(true);
                            stopSelf();
                            killProcess();
                        }

                    }
                }

                else {
                    if(notificationManager!=null)
                    notificationManager.notify(notificationId, notification);
                    else {
                        stopForeground(true);
                        stopSelf();
                        killProcess();
                    }

                }
            }

            else{

                // A new job replaces every job field, so a second start intent overwrites paths,
                // duration and mode.
                videoProperty = intent.getParcelableExtra("videoProperty");

                if (videoProperty != null) {

                    segments = videoProperty.getSegments();
                    inputPath = videoProperty.getInputPath();
                    outputPath = videoProperty.getOutputPath();
                    durationSeconds = videoProperty.getDuration();
                    encodeMode = videoProperty.getEncodeMode();
                    notificationManager = NotificationManagerCompat.from(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = null;
                        channel = new NotificationChannel(channelId, "VIDEO_WATERMARK", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(null);
                        channel.setSound(null, null);
                        notificationManager.createNotificationChannel(channel);
                        notificationBuilder = new NotificationCompat.Builder(VideoEncodeService.this, channelId).setSmallIcon(R.drawable.ic_notification)
                                .setTicker(getString(R.string.permission_required_text))
                                .setAutoCancel(true).setOngoing(true).setSound(null);
                    } else
                        notificationBuilder = new NotificationCompat.Builder(VideoEncodeService.this).setSmallIcon(R.drawable.ic_notification)
                                .setTicker(getString(R.string.permission_required_text))
                                .setAutoCancel(true).setOngoing(true).setSound(null);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                        notification = notificationBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notificationId, notification);
                    } catch (Exception e) {
                        ErrorLogger.report(this, e, "Exception");
                    }
                    // Foreground status is requested even if building or posting the notification
                    // failed above.
                    startForeground(notificationId, notification);

                    // First pass only detects frame rate, VFR and audio codec
                    String[] cmd1 = new String[]{"-i", inputPath, "-vf", "vfrdet", "-an", "-f", "null", "-"};
                    // ffmpeg's vfrdet filter with -an and the null muxer decodes only the video
                    // and writes no file.
                    runFfmpeg(cmd1);
                } else
                    ErrorLogger.report(this, new Exception("videoProperty is null"),"videoProperty is null in onStartCommand video");
            }
        } else
            ErrorLogger.report(this, new Exception("intent is null"),"intent is null in onStartCommand video");

        // Asks the system to redeliver the last start intent if the service is killed before it
        // stops itself.
        return START_REDELIVER_INTENT;
    }

    /**
     * Turns milliseconds into a compact duration and drops leading zero units. Example: 3725000 ms
     * is 3725 s, which is 1 hour, (3725/60)%60 = 2 minutes and 5 seconds, giving "1h 02m 05s".
     * 65000 ms gives "1m 05s", 5000 ms gives "05s" and 0 gives "00s".
     */
    public static String formatMillis(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        String sec = "00";
        String min = "00";

        if (minutes == 0) min  = "00";
        else if (minutes<10) min  = "0"+minutes;
        else min  = minutes+"";

        if (seconds == 0) sec = "00";
        else if (seconds<10) sec  = "0"+seconds;
        else sec  = seconds+"";

        // Minutes are zero-padded only when hours are shown; otherwise they appear unpadded.
        if (hours>0) {
            return hours+"h "+min+"m "+sec+"s";
        }
        else if (minutes>0) {
            return minutes+"m "+sec+"s";
        }
        else {
            return sec+"s";
        }
    }

    /**
     * Remaining media seconds divided by encode speed gives wall-clock seconds, which are
     * converted to milliseconds. Example: 120 s left at speed 2.0 gives 60000 ms, shown as "1m
     * 00s". At speed 0 the result is meaningless, but the caller does not display it then.
     */
    private String formatTimeRatio(float lng, float ratio) {
        return formatMillis((long)((lng / ratio) * 1000));
    }

    /**
     * Values under 100 also update the notification. At 100, the notification is left for the
     * completion code to replace.
     */
    private void broadcastProgress(String time, int progress, String errorMessage) {
        if (progress < 100) {
            updateNotification(time, progress);
            Log.i("Raj_VDO","progress (<100) : " + progress);
        }

        // Only the exact completion string with progress 100 counts one video export against the
        // daily limit, and only for users without premium. Failure calls pass 50, so they never
        // count.
        if (time.equals(getResources().getString(R.string.process_complete)) && progress == 100)
        {
            Log.i("Raj_VDO","progress completed: " + progress);
            if (app !=null && !app.isPremiumAvailable())
            {
                usageTracker.incrementUsage(ExportType.VIDEO);
                Log.i("Raj_Vdo"," Video Saved Successfully !!");
            }
        }
        try {
            // Restricted to this package. It carries the current outputPath and outputUri, which
            // are only final after the media scan.
            Intent intent = new Intent("myBroadcastAddWatermark");
            intent.setPackage(getPackageName());
            intent.putExtra("progress", progress);
            intent.putExtra("max", 100);
            intent.putExtra("time", time);
            intent.putExtra("errorMessage", errorMessage);
            intent.putExtra("pathVideo", outputPath);
            intent.putExtra("videoUri", outputUri);
            intent.putExtra("inputPath", inputPath);
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            ErrorLogger.report(this, e, "Exception");
        }
    }

    /**
     * Starts the analysis pass. Its handler keeps the values parsed from the log and, on success,
     * builds the handler for the second pass. If a command is already running, the exception is
     * only reported.
     */
    private void runFfmpeg(String[] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                // Defaults: fps 30 if no "fps" token is ever parsed, vfrFrames -1 if no "VFR:"
                // line appears, and an empty audio codec.
                float vfrFrames = -1;
                String vsFps = "";
                private float fps = 30;
                private float fpsFound = -1;
                String timeRemaining = "";

                @Override
                public void onProgress(String s) {
                    try {
                        if (fpsFound < 0) {
                            Pattern pattern = Pattern.compile("(\\d*\\.*\\d+).fps");
                            Matcher matcher = pattern.matcher(s);
                            if (matcher.find()) {
                                // "29.97 fps" becomes 29.97; fps takes this value on the next call
                                // to onProgress, not on this one.
                                fpsFound = Float.parseFloat(matcher.group(0).replaceAll("\\s", "").replaceAll("fps", ""));
                            }
                        } else {
                            fps = fpsFound;
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.report(VideoEncodeService.this, e, "Exception");
                    }


                    try {
                        // A line containing "VFR:0.25" sets vfrFrames to 0.25, parsed from the
                        // text after the colon.
                        Pattern p = Pattern.compile("(VFR:)+(\\d*\\.*\\d+)");
                        Pattern duration = Pattern.compile("(?<=time=)[\\d:.]*");
                        Matcher m = p.matcher(s);
                        String time = new Scanner(s).findWithinHorizon(duration, 0);

                        if (m.find()) {
                            String tmp = m.group(0);
                            tmp = tmp.substring(tmp.indexOf(":") + 1).trim();
                            vfrFrames = Float.parseFloat(tmp);
                        }

                        // Despite its name, vsFps holds the audio codec: the text between "Audio:"
                        // and the first "(". For "Audio: aac (LC), 44100 Hz, ...)," that gives
                        // "aac".
                        Pattern pVsFps = Pattern.compile("(Audio:).+(\\),)");
                        Matcher mVsFps = pVsFps.matcher(s);

                        if (mVsFps.find()) {
                            String tmp = mVsFps.group(0);
                            tmp = tmp.substring(tmp.indexOf(":") + 1, tmp.indexOf("(")).trim();
                            vsFps = tmp;
                        }
                        if (time != null) {
                            String[] timea = time.split(":");
                            if (durationSeconds != 0) {
                                // Example: "time=00:01:30.50" with durationSeconds 180 gives (0 +
                                // 90 + 0.5) / 180 * 100 = 50.27, shown as 50%. Overruns are capped
                                // at 100. A duration of 0 skips progress entirely.
                                float progress = ((Integer.parseInt(timea[0]) * 3600) + (Integer.parseInt(timea[1]) * 60) + Float.parseFloat(timea[2])) / (float) (durationSeconds) * 100;
                                if (progress > 100) {
                                    progress = 100;
                                }

                                timeRemaining = getResources().getString(R.string.analyze_video) + " (" + (int) (progress) + "%)";
                                broadcastProgress(timeRemaining, (int) (progress), "");
                            }
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.report(VideoEncodeService.this, e, "Exception");
                    }
                }

                @Override
                public void onFailure(String s) {
                    // Failure is reported as "Failed" at 50% with ffmpeg's output as the error
                    // message. Any partial output file is removed before the service stops.
                    broadcastProgress("Failed", 50, s);
                    if (outputPath != null) deleteFile(Uri.parse(outputPath));
                    stopSelf();
                }

                @Override
                public void onSuccess(String s) {
                    // fps, vfrFrames and the audio codec must be stored in videoProperty before it
                    // is handed to the second pass below.
                    videoProperty.setFps(fps);
                    videoProperty.setVfrFrames(vfrFrames);
                    videoProperty.setAudioCodec(vsFps);

                    // Handler for the second pass. It reports progress with a time-left estimate,
                    // and on success it triggers the media scan that ends the service.
                    ExecuteBinaryResponseHandler handler = new ExecuteBinaryResponseHandler()
                    {
                        private boolean succeeded = false;

                        @Override
                        public void onProgress(String s) {
                            try {
                                Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                Pattern patternSpeed = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                                // A line like "size=    1024kB " yields 1024 once spaces and "kB"
                                // are removed. If no size token appears, height stays 0.
                                Pattern patternHeight = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");
                                String time = new Scanner(s).findWithinHorizon(pattern, 0);

                                Matcher matcherSpeed = patternSpeed.matcher(s);
                                if (matcherSpeed.find()) {
                                    String tmp = matcherSpeed.group(0);
                                    encodeSpeed = Float.parseFloat(tmp);
                                }

                                int height = 0;
                                Matcher matcherSize = patternHeight.matcher(s);
                                if (matcherSize.find()) {
                                    String tmp = matcherSize.group(0);
                                    tmp = tmp.replaceAll("\\s", "").replaceAll("kB", "");
                                    height = Integer.parseInt(tmp);
                                }

                                if (time != null) {
                                    String[] timea = time.split(":");
                                    if (durationSeconds != 0) {

                                        // Example: with duration 180 and time 90.5 s, 89.5 s of
                                        // media remain. At speed 2.0 that is 44750 ms, shown as
                                        // "44s". Math.abs keeps the estimate positive if the time
                                        // runs past the stated duration.
                                        float progress = ((Integer.parseInt(timea[0]) * 3600) + (Integer.parseInt(timea[1]) * 60) + Float.parseFloat(timea[2])) / (float) (durationSeconds) * 100;
                                        float timeSpentInFile = (((Integer.parseInt(timea[0]) * 3600) + (Integer.parseInt(timea[1]) * 60) + Float.parseFloat(timea[2]))); // in seconds
                                        float remainingTimeInFile = (durationSeconds - timeSpentInFile); // now it is in seconds
                                        String formattedTimeLeft = formatTimeRatio(Math.abs(remainingTimeInFile), encodeSpeed);
                                        String stringToShow;

                                        // The estimate is attached only when a positive speed has
                                        // been parsed. Otherwise the bare time-remaining text is
                                        // sent.
                                        if (height < 0)
                                            stringToShow = getResources().getString(R.string.estimating_time);
                                        else if (encodeSpeed <= 0)
                                            stringToShow = getResources().getString(R.string.time_remaining);
                                        else
                                            stringToShow = getResources().getString(R.string.time_remaining) + " - " + formattedTimeLeft;
                                        broadcastProgress(stringToShow, (int) progress, "");
                                    }
                                }
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                                ErrorLogger.report(VideoEncodeService.this, e, "Exception");
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            broadcastProgress("Failed", 50, s);
                            if (outputPath != null) deleteFile(Uri.parse(outputPath));
                            stopSelf();
                        }

                        @Override
                        public void onFinish() {
                            // After success the media scan callback stops the service itself.
                            if (!succeeded) stopSelf();
                        }

                        @Override
                        public void onStart() {
                            // Clears any speed from earlier lines so the estimate uses only this
                            // pass's "speed=" values.
                            encodeSpeed = 0;
                        }

                        @Override
                        public void onSuccess(String s) {
                            // Set before the scan starts so onFinish leaves the stop to the scan
                            // callback.
                            succeeded = true;
                            MediaScannerConnection.scanFile(VideoEncodeService.this.getApplicationContext(),
                                    new String[]{outputPath}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            // The URI and the path resolved from it replace the
                                            // original outputPath before broadcastProgress sends
                                            // them, so listeners get the scanned location.
                                            outputUri = uri;
                                            outputPath = ImageUtils2.getImagePathFromUri(VideoEncodeService.this,outputUri,new ErrorLogger());
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    outputUri));

                                            try {
                                                if (!cancelled) {
                                                    // Removes the ongoing foreground notification before
                                                    // a non-ongoing completion notification is posted.
                                                    stopForeground(true);

                                                    Intent notificationIntent = new Intent(VideoEncodeService.this, SavedVideos.class);
                                                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    notificationIntent.putExtra("way", "notification");
                                                    notificationIntent.putExtra("open", false);
                                                    notificationIntent.putExtra("forImages", false);

                                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoEncodeService.this);
                                                    stackBuilder.addParentStack(SavedVideos.class);
                                                    stackBuilder.addNextIntent(notificationIntent);
                                                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                                    notificationBuilder.setContentIntent(resultPendingIntent);
                                                    notificationBuilder.addAction(R.mipmap.ic_notification_action,getString(R.string.view_saved), resultPendingIntent);
                                                    // setProgress(0, 0, false) hides the bar. The
                                                    // notification is no longer ongoing, and its tap and
                                                    // its action button both open SavedVideos.
                                                    notificationBuilder.setContentText(getResources().getString(R.string.process_complete)).setProgress(0, 0, false).setOngoing(false);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                        // The "video" tag makes this a separate entry from
                                                        // the untagged foreground notification with the same
                                                        // id.
                                                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) notificationManager.notify("video", notificationId, notificationBuilder.build());
                                                    } else notificationManager.notify("video", notificationId, notificationBuilder.build());
                                                    // Must run before killProcess, which ends the
                                                    // process and would drop this broadcast and the
                                                    // usage count.
                                                    broadcastProgress(getResources().getString(R.string.process_complete), 100, "");

                                                    stopSelf();
                                                    killProcess();
                                                }
                                            } catch (Exception | Error e) {
                                                ErrorLogger.report(VideoEncodeService.this, e, "Exception");
                                            }
                                        }
                                    });
                        }
                    };

                    // Hands the updated videoProperty, the ffmpeg instance and the second-pass
                    // handler to JniUtils.printCyberLogJni. From here that handler's callbacks
                    // report progress and completion.
                    JniUtils.printCyberLogJni(VideoEncodeService.this, videoProperty, ffmpeg, handler, "FFMPEG Cyber Log Instantiation");

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            ErrorLogger.report(this, e, "Exception");
        }
    }

    /**
     * Ends the whole process this service runs in, so anything else in that process ends with it.
     */
    private void killProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Treats the URI's path component as a file path; Uri.parse on a plain path keeps the whole
     * path there. It deletes the file only if it exists, then broadcasts a media scan of that
     * file. It returns the delete result, or false for a null URI or a missing file.
     */
    private boolean deleteFile(Uri uri)
    {
        if (uri !=null) {
            File fdelete = new File(uri.getPath());
            if (fdelete.exists()) {
                boolean result = fdelete.delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));
                return result;
            }
        }
        return false;
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores "isCancelled", defaulting to false. The service then removes its
            // notification, stops and ends its process, whatever the flag's value.
            cancelled = intent.getBooleanExtra("isCancelled", false);
            notificationManager.cancel(notificationId);

            stopForeground(true);
            stopSelf();
            killProcess();
        }

    };

    /**
     * Only a false value acts: it reports a failure with "FFmpegLoadFailed", removes any output
     * file, then stops the service and ends its process. A true value does nothing.
     */
    public void onFfmpegLoaded(boolean loaded) {
        if (!loaded) {
            broadcastProgress("Failed", 50, "FFmpegLoadFailed");
            if (outputPath != null) deleteFile(Uri.parse(outputPath));
            stopForeground(true);
            stopSelf();
            killProcess();
        }
    }

}
