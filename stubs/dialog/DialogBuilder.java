/*
 * Stand-in for the in-house dialog library's DialogBuilder (not served): styles a DialogView.
 * Sizes of text are in sp, other sizes in px; drawables are named. The stand-in's dialog has no
 * icon, so the icon settings have nothing to apply to.
 */
package dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogBuilder {
    private final Context context;
    private final DialogView view;
    private final GradientDrawable background = new GradientDrawable();
    private int width = 0;
    private int height = 0;
    private int labelSize = 0;
    private int backgroundImage = 0;

    private DialogBuilder(Context context, DialogView.DialogListener listener) {
        this.context = context;
        this.view = new DialogView(context, listener);
        background.setColor(0xFFFFFFFF);
    }

    public static DialogBuilder create(Context context, DialogView.DialogListener listener) {
        return new DialogBuilder(context, listener);
    }

    private Typeface font(String path) {
        return path == null || path.isEmpty() ? null : Typeface.createFromAsset(context.getAssets(), path);
    }

    private int drawable(String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public DialogBuilder setFontPath(String path) {
        Typeface typeface = font(path);
        view.message.setTypeface(typeface);
        view.negative.setTypeface(typeface);
        view.positive.setTypeface(typeface);
        return this;
    }

    public DialogBuilder setTitleFontPath(String path) {
        view.title.setTypeface(font(path));
        return this;
    }

    public DialogBuilder setIconVisibility(int visibility) {
        return this;
    }

    public DialogBuilder setIconColor(int color) {
        return this;
    }

    public DialogBuilder setTitleVisibility(int visibility) {
        view.title.setVisibility(visibility);
        return this;
    }

    public DialogBuilder setTitleColor(int color) {
        view.title.setTextColor(color);
        return this;
    }

    public DialogBuilder setTitleSize(int size) {
        view.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public DialogBuilder setTitleTextStyle(int style) {
        view.title.setTypeface(view.title.getTypeface(), style);
        return this;
    }

    public DialogBuilder setMessageColor(int color) {
        view.message.setTextColor(color);
        return this;
    }

    public DialogBuilder setTextSize(int size) {
        view.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public DialogBuilder setContentTextStyle(int style) {
        view.message.setTypeface(view.message.getTypeface(), style);
        return this;
    }

    /** Size of the label lines that follow the message. */
    public DialogBuilder setSubtitleSize(int size) {
        labelSize = size;
        return this;
    }

    public DialogBuilder setPrimaryLabel(String label) {
        return addLabel(label);
    }

    public DialogBuilder setLinkLabel(String label) {
        return addLabel(label);
    }

    public DialogBuilder setSecondaryLabel(String label) {
        return addLabel(label);
    }

    public DialogBuilder setTertiaryLabel(String label) {
        return addLabel(label);
    }

    private DialogBuilder addLabel(String label) {
        if (label != null) {
            TextView line = new TextView(context);
            line.setText(label);
            if (labelSize > 0) {
                line.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize);
            }
            view.root.addView(line, view.root.getChildCount() - 1);
        }
        return this;
    }

    public DialogBuilder setButtonTextSize(int size) {
        if (size > 0) {
            view.negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            view.positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }

    public DialogBuilder setButtonTextColor(int color) {
        view.negative.setTextColor(color);
        view.positive.setTextColor(color);
        return this;
    }

    public DialogBuilder setPositiveButtonTextColor(int color) {
        view.positive.setTextColor(color);
        return this;
    }

    public DialogBuilder setNegativeButtonTextColor(int color) {
        view.negative.setTextColor(color);
        return this;
    }

    /** A named drawable that is not found leaves the button as it is. */
    public DialogBuilder setPositiveButtonBackground(String name) {
        if (drawable(name) != 0) {
            view.positive.setBackgroundResource(drawable(name));
        }
        return this;
    }

    public DialogBuilder setNegativeButtonBackground(String name) {
        if (drawable(name) != 0) {
            view.negative.setBackgroundResource(drawable(name));
        }
        return this;
    }

    public DialogBuilder setButtonColor(int color) {
        view.negative.setBackgroundColor(color);
        view.positive.setBackgroundColor(color);
        return this;
    }

    /** A loading line under the message: the text, led by a spinner of the colour when visible. */
    public DialogBuilder setProgress(String text, boolean visible, int color) {
        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        line.addView(spinner);
        TextView label = new TextView(context);
        label.setText(text);
        if (labelSize > 0) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize);
        }
        line.addView(label);
        line.setVisibility(visible || text != null ? View.VISIBLE : View.GONE);
        view.root.addView(line, view.root.getChildCount() - 1);
        return this;
    }

    public DialogBuilder setButtonPadding(int left, int top, int right, int bottom) {
        view.negative.setPadding(left, top, right, bottom);
        view.positive.setPadding(left, top, right, bottom);
        return this;
    }

    /** The buttons' least height; they grow to fit their padded text. */
    public DialogBuilder setButtonHeight(int height) {
        for (Button button : new Button[]{view.negative, view.positive}) {
            button.setMinHeight(height);
            button.setMinimumHeight(height);
        }
        return this;
    }

    public DialogBuilder setPositiveButtonVisibility(int visibility) {
        view.positive.setVisibility(visibility);
        return this;
    }

    public DialogBuilder setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    /** A named drawable behind the dialog instead of the plain colour; not found, the colour stays. */
    public DialogBuilder setBackgroundImage(String name) {
        backgroundImage = drawable(name);
        return this;
    }

    public DialogBuilder setCornerRadius(int radius) {
        background.setCornerRadius(radius);
        return this;
    }

    public DialogBuilder setMargins(int start, int top, int end, int bottom) {
        view.root.setPadding(start, top, end, bottom);
        return this;
    }

    public DialogBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DialogView build() {
        if (backgroundImage != 0) {
            view.root.setBackgroundResource(backgroundImage);
        } else {
            view.root.setBackground(background);
        }
        if (view.dialog.getWindow() != null) {
            view.dialog.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return view;
    }
}
