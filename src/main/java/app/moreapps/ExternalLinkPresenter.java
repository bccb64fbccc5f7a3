/*
 * Drives a LinkPreviewView for one external link. The Builder captures the context and listener;
 * the constructor creates the view with this presenter as its callback and initializes it. setLink
 * stores the target and hands the media URL to the view, load starts loading, and openLink fires
 * an ACTION_VIEW intent. Context and listener are held weakly, so the notify methods, setLink's
 * media step and openLink silently do nothing once the matching object has been collected.
 */
package app.moreapps;

import admodels.LinkConfig;
import admodels.LinkItem;

import adviews.LinkPreview;
import adviews.LinkPreviewView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;

public class ExternalLinkPresenter implements ExternalLinkContract {

    private final LinkPreview helper;

    private final WeakReference contextRef;

    private final WeakReference listenerRef;

    /**
     * Target URL for openLink; it stays null until setLink runs.
     */
    private String link = null;

    private ExternalLinkPresenter(Builder builder) {
        this.contextRef = new WeakReference(builder.context);
        this.listenerRef = new WeakReference(builder.listener);
        // Reads the weak reference right after creating it, while the builder still holds the
        // context strongly.
        this.helper = new LinkPreviewView((Context) contextRef.get(), this);
        helper.init(null);
    }

    public static Builder create(Context context, Listener listener, LinkConfig config) {
        return new Builder(context, listener, config);
    }

    @Override
    public void notifyLoaded() {
        if (listenerRef != null && listenerRef.get() != null)
            ((ExternalLinkContract.Listener) listenerRef.get()).onLoaded();
    }

    @Override
    public void notifyFailed() {
        if (listenerRef != null && listenerRef.get() != null)
            ((ExternalLinkContract.Listener) listenerRef.get()).onFailed();
    }

    @Override
    public void setLink(LinkItem item) {
        // The link is stored even when the context is gone, so a later openLink can use it if a
        // context is available.
        this.link = item.getLink();
        String resource = item.getMediaUrl();

        // Media is only passed to the view while the context is still reachable.
        if (contextRef != null && contextRef.get() != null) {
            helper.setMedia(resource);
        }
    }

    @Override
    public void load() {
        helper.load();
    }

    @Override
    public void openLink() {
        if (contextRef != null && contextRef.get() != null) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required by Android when startActivity is called on a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(this.link));
            ((Context) contextRef.get()).startActivity(intent);
        }
    }

    @Override
    public void notifyClicked() {
        if (listenerRef != null && listenerRef.get() != null)
            ((ExternalLinkContract.Listener) listenerRef.get()).onClicked();
    }

    @Override
    public View getView() {
        return (View) helper;
    }

    public static class Builder {
        Context context;
        Listener listener;

        private Builder(Context context, Listener listener, LinkConfig config) {
            this.context = context;
            this.listener = listener;

        }

        public ExternalLinkPresenter build() {
            return new ExternalLinkPresenter(this);
        }


    }

}
