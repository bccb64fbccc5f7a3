package billing.premium;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * The premium screen's presenter as its Activity and its view see it: the view forwards taps,
 * the Activity hands in the features, embeds the view and closes it.
 */
public interface PremiumPresenter {
    void onPurchasesUpdated(List features);

    View getView();

    void onClose();

    void onYearlyPurchase(Activity activity);

    void onInAppPurchase(Activity activity);

    void onMonthlyPurchase(Activity activity);

    void onResumeBilling();

    void onResume();

    void onDestroy();

    void close();

    /**
     * Told when the screen should close.
     */
    interface Listener {
        void onResultReceived(String result);

        void onCancel();

        void onCloseRequested();
    }
}
