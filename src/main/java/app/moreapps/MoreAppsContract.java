/*
 * Contract for a list of apps shown in a View, with a Listener that is told the position of the
 * clicked item.
 */
package app.moreapps;

import android.view.View;

import java.util.List;

public interface MoreAppsContract {
    void setItems(List list);

    View getView();

    public interface Listener {
        void onItemClicked(int position);
    }
}
