/*
 * Stand-in for the in-house dialog library's DialogView (not served): a plain android.app.Dialog
 * with a title, a message, optional label lines and a negative and a positive button.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogView {
    public interface DialogListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    final Dialog dialog;
    final LinearLayout root;
    final TextView title;
    final TextView message;
    final Button negative;
    final Button positive;

    DialogView(Context context, final DialogListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        negative = new Button(context);
        positive = new Button(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        negative.setOnClickListener(v -> listener.onNegativeClick());
        positive.setOnClickListener(v -> listener.onPositiveClick());
        dialog.setContentView(root);
    }

    public void setContent(DialogContent content) {
        title.setText(content.title);
        message.setText(content.message);
        negative.setText(content.negativeButtonText);
        negative.setVisibility(content.negativeButtonText == null ? View.GONE : View.VISIBLE);
        if (content.positiveButtonText != null) {
            positive.setText(content.positiveButtonText);
        } else {
            positive.setVisibility(View.GONE);
        }
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButtonVisibility(int visibility) {
        positive.setVisibility(visibility);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
