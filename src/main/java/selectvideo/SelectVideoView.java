package selectvideo;

import android.view.View;

/** What VideoPickerController asks of the video picker screen (SelectVideoActivity). */
public interface SelectVideoView {
    void closeWithAnimation();

    void showPremiumPrompt();

    /** Shows the permission tutorial. */
    void showRationale();

    /** Hides the tutorial; true when it was showing. */
    boolean dismissDialog();

    void setDisplayMediaPickerView(View view);

    void showMessage(String message, boolean finishOnDismiss);
}
