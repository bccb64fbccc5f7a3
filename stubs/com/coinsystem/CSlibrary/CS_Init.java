/*
 * Stand-in for CS_Init of the coin-system SDK (com.coinsystem.CSlibrary), which is not served: the
 * user's coin balance, spending a coin and the "earn coins" list of apps. There is no coin account
 * here: the balance is 0, no coin can be spent and no list of apps is shown.
 */
package com.coinsystem.CSlibrary;

import android.app.Activity;
import android.content.Context;

public class CS_Init {
    public static int getCoins(Context context) {
        return 0;
    }

    /** True when a coin was taken from the balance; with no balance, never. */
    public static boolean deductCoin(Context context) {
        return false;
    }

    public static void launchAppListActivicty(Activity activity, String appId, String secretKey, String devName) {
    }
}
