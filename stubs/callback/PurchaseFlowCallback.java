/*
 * Stand-in for the in-house ads library's rewarded-ad callback, which is not served.
 */
package callback;

public interface PurchaseFlowCallback {
    void onRewardEarned();

    void onAdDismissed();
}
