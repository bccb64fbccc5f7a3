/*
 * Stand-in for the text editor screen of the com.msl.textmodule library, which is not served.
 * Started for a result with the text's state in its extras (text, fontName, tColor, tAlpha,
 * shadowColor, shadowProg, bgDrawable, bgColor, bgAlpha, X, Y, wi, he, rotation, gravity, ...):
 * it lets the user type the text and hands every extra back, with the typed text, on Done.
 */
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setText(extras.getString("text", ""));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            extras.putString("text", text.getText().toString());
            setResult(RESULT_OK, new Intent().putExtras(extras));
            finish();
        });
        layout.addView(text);
        layout.addView(done);
        setContentView(layout);
    }
}
