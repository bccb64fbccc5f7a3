/*
 * Declares an activity with no behavior beyond the platform Activity.
 */
package com.ZenneZo.addwatermark.create;

import android.app.Activity;

public class CreateFrameActivity extends Activity {
}
