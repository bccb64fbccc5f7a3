/*
 * Contract for a link preview component: set a LinkItem, load it, expose its View and open the
 * link, and report loaded, failed or clicked events through a nested Listener.
 */
package app.moreapps;

import admodels.LinkItem;

import android.view.View;

public interface ExternalLinkContract {
    void notifyLoaded();
    void notifyFailed();
    void notifyClicked();

    View getView();

    void setLink(LinkItem item);

    void load();

    void openLink();

    public interface Listener {
        void onLoaded();
        void onFailed();
        void onClicked();
    }
}
