/*
 * Callback set that mirrors Android activity lifecycle and result events, plus startIntent, which
 * takes an intent, a request code and a finishCurrent flag.
 */
package app.host;

import android.content.Intent;

public interface ActivityCallbacks {
        void onPause();
        void onStop();
        void onResume();
        void onRestart();
        void onStart();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onDestroy();

        void startIntent(Intent intent, int requestCode, boolean finishCurrent);
    }
