package selectvideo;

import android.content.Intent;

/** What the video picker screen (SelectVideoActivity) asks of its presenter (VideoPickerController). */
public interface SelectVideoPresenter {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    /** Back: dismisses the tutorial if it shows, else closes the picker. */
    void handleBackPressed();

    /** Warns when a video encode still runs. */
    void checkEncodeService();

    /** Lists the videos again. */
    void refresh();

    /** Permission prompt: show how to allow access. */
    void showPermissionRationale();

    /** Permission prompt: ask for the permission. */
    void requestPermissions();

    /** A tap on the tutorial: dismiss it. */
    void onPermissionGranted();

    /** Tutorial's check button: open the app's system settings. */
    void openAppSettings();
}
