package app.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;

/**
 * The runtime permissions each kind of media needs on the running SDK level, and the checks,
 * requests and explaining dialog that screens use before they read or write media.
 */
public abstract class PermissionHelper {

    public enum MediaType {IMAGE, VIDEO, CAMERA, NOTIFICATION, MEDIA_VISUAL_USER_SELECTED}

    /**
     * What a request asks for. The first one is the one a check looks at; from Android 14 on, the
     * partial "selected photos" access is asked for along with full access.
     */
    static String[] permissionsFor(MediaType mediaType) {
        int sdk = Build.VERSION.SDK_INT;
        switch (mediaType) {
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case NOTIFICATION:
                return sdk >= 33 ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            case MEDIA_VISUAL_USER_SELECTED:
                if (sdk >= 34)
                    return new String[]{Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
                return permissionsFor(MediaType.IMAGE);
            case VIDEO:
                if (sdk >= 34)
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
                if (sdk >= 33)
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                break;
            default:
                if (sdk >= 34)
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
                if (sdk >= 33)
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        // Before scoped storage, saving a picture needs write access as well.
        if (sdk <= Build.VERSION_CODES.P)
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Writing to shared storage needs a permission only before scoped storage. */
    static String[] writePermissionsFor(MediaType mediaType) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];
    }

    private static boolean granted(Context context, String[] permissions) {
        return permissions.length == 0
                || ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean rationale(Activity activity, String[] permissions) {
        return permissions.length > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
    }

    public static boolean hasPermission(Context context, MediaType mediaType) {
        return granted(context, permissionsFor(mediaType));
    }

    public static boolean shouldShowRationale(Activity activity, MediaType mediaType) {
        return rationale(activity, permissionsFor(mediaType));
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, MediaType mediaType) {
        launcher.launch(permissionsFor(mediaType));
    }

    public static boolean isWriteGranted(Context context, MediaType mediaType) {
        return granted(context, writePermissionsFor(mediaType));
    }

    public static boolean shouldShowWriteRationale(Activity activity, MediaType mediaType) {
        return rationale(activity, writePermissionsFor(mediaType));
    }

    public static void requestWritePermission(ActivityResultLauncher<String[]> launcher, MediaType mediaType) {
        launcher.launch(writePermissionsFor(mediaType));
    }

    /**
     * Explains why the permission is needed. Its button asks again, or, once the user has been
     * asked before (permissionRequested), opens the app's settings, where a refused permission can
     * still be granted.
     */
    public static void showPermissionDialog(final Activity activity, String message, final boolean permissionRequested,
                                            final MediaType mediaType, final ActivityResultLauncher<String[]> launcher) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(permissionRequested ? R.string.open_settings : R.string.allow, (dialog, which) -> {
                    if (permissionRequested) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    } else {
                        requestPermission(launcher, mediaType);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
