/*
 * Offers camera and gallery buttons that open the matching image source once permission is
 * granted. Each click first passes a 1.5 second debounce. It then opens the source directly if
 * permission is held, shows an explanation dialog if the system asks for a rationale, or otherwise
 * asks for the permission through the matching launcher. The launchers' results return to
 * onGalleryPermissionResult or onCameraPermissionResult, which open the source or show the dialog
 * again. The permissionRequested flag is passed to each dialog and set after it is shown, so later
 * dialogs know an earlier one appeared.
 */
package app.sticker;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.image.ImageUtils2;
import app.image.PermissionHelper;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import java.util.Map;

public class MediaPickerFragment extends Fragment {

    /**
     * Set in onCreate only when the host is an AppCompatActivity, and otherwise left null. It is
     * passed to ImageUtils2 and ScreenUtils.
     */
    private AppCompatActivity activity;
    /**
     * elapsedRealtime counts from boot, so starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    private ActivityResultLauncher<String[]> galleryLauncher;
    private ActivityResultLauncher<String[]> cameraLauncher;
    /**
     * Passed to PermissionHelper.showPermissionDialog and set to true after each time it is shown,
     * so only the first call sees false.
     */
    private boolean permissionRequested = false;

    // =========================
    // PERMISSION CALLBACKS
    // =========================

    private void onGalleryPermissionResult(Map<String, Boolean> result) {
        // The result map is ignored; the permission is checked again through PermissionHelper.
        if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.MediaType.IMAGE)) {
            openGallery();
        } else {
            PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.permission_storage_message_camera_gallery), permissionRequested, PermissionHelper.MediaType.IMAGE, galleryLauncher);
            permissionRequested = true;
        }
    }

    private void onCameraPermissionResult(Map<String, Boolean> result) {
        // Same flow as the gallery result, but for the camera permission and launcher.
        if (PermissionHelper.hasPermission(getActivity(),  PermissionHelper.MediaType.CAMERA)) {
            openCamera();
        } else {
            PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.permission_storage_message_camera_gallery), permissionRequested, PermissionHelper.MediaType.CAMERA, cameraLauncher);
            permissionRequested = true;
        }
    }

    // =========================
    // MEDIA ACTIONS
    // =========================

    private void openCamera() {
        ImageUtils2.captureImageFromCamera(activity, new ErrorLogger());
    }

    private void openGallery() {
        ImageUtils2.selectImageFromGallery(activity, getString(R.string.select_photo), new ErrorLogger());
    }

    /**
     * Rejected clicks do not reset the timer. For example, after an accepted click at 10000 ms, a
     * click at 11000 is refused (1000 < 1500), and one at 11600 is accepted and becomes the new
     * timestamp.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    // =========================
    // LIFECYCLE
    // =========================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null
                && getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addwatermark_fragment_media_picker, container, false);

        // Both launchers are registered in onCreateView, before the fragment reaches STARTED, as
        // the Activity Result API requires.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onGalleryPermissionResult
        );

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onCameraPermissionResult
        );

        view.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.MediaType.CAMERA)) {
                        openCamera();
                    } else if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.MediaType.CAMERA)) {
                        PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.permission_storage_message_camera_gallery), permissionRequested, PermissionHelper.MediaType.CAMERA, cameraLauncher);
                        permissionRequested = true;
                    } else {
                        PermissionHelper.requestPermission(cameraLauncher, PermissionHelper.MediaType.CAMERA);
                    }
                }
            }
        });

        ((RelativeLayout) view.findViewById(R.id.ll_pick_from_gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.MediaType.IMAGE)) {
                        openGallery();
                    } else if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.MediaType.IMAGE)) {
                        PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.permission_storage_message_camera_gallery), permissionRequested, PermissionHelper.MediaType.IMAGE, galleryLauncher);
                        permissionRequested = true;
                    } else {
                        PermissionHelper.requestPermission(galleryLauncher, PermissionHelper.MediaType.IMAGE);
                    }
                }
            }
        });

        ((TextView) view.findViewById(R.id.pickMediaText)).setTypeface(
                ScreenUtils.getTitleTypeface(activity));
        ((TextView) view.findViewById(R.id.cameraText)).setTypeface(
                ScreenUtils.getTypeface(activity));
        ((TextView) view.findViewById(R.id.galleryText)).setTypeface(
                ScreenUtils.getTypeface(activity));

        return view;
    }
}
