/*
 * Runs image selection for an Activity that also implements ImagePickerView. setImages preselects
 * the first URIs up to the limit, builds an ImageAdapter and installs a debounced click handler
 * that toggles items while enforcing the limit. proceed collects the selected URIs into a
 * UriListParcel and opens either the templates screen or the watermark screen, then finishes the
 * picker. onDestroy drops the held state and clears the Glide caches.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import adapters.ImageAdapter;

import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.SelectableImage;
import com.ZenneZo.addwatermark.video.AddWatermarkActivity;
import com.bumptech.glide.Glide;

import parcel.UriListParcel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImagePickerPresenter implements ImagePickerContract {
    private ImageAdapter adapter;
    private ArrayList<SelectableImage> selectedImages;
    /**
     * maxSelection starts at 1; templateId -1 means no template was chosen, which makes proceed
     * open the templates screen.
     */
    private int maxSelection, selectedCount, templateId;
    /**
     * Set to the construction time, so taps within 500 ms of creating the presenter are also
     * ignored.
     */
    private long lastClickTime;
    /**
     * All three are weak, so the presenter does not keep the Activity alive; contextRef and
     * activityRef point to the same object.
     */
    private WeakReference activityRef, contextRef, viewRef;

    public ImagePickerPresenter(Context context) {
        adapter = null;
        selectedImages = new ArrayList<>();
        maxSelection = 1;
        selectedCount = 0;
        templateId = -1;
        activityRef = null;
        contextRef = null;
        viewRef = null;
        lastClickTime = 0;

        // The view check runs first, so a context that is neither a view nor an Activity fails
        // with this message.
        if (context instanceof ImagePickerView) {
            viewRef = new WeakReference<>((ImagePickerView) context);
        } else {
            throw new RuntimeException("Context should implement ImageRestrictView");
        }

        contextRef = new WeakReference<>(context);

        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        } else {
            throw new RuntimeException("Context should be an Activity");
        }

        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void setImages(ArrayList<Uri> imageList, int maxSelectionCount, int templateId) {
        // Leaves everything unchanged if the Activity has already been collected.
        if (contextRef.get() == null) return;

        maxSelection = maxSelectionCount;
        this.templateId = templateId;

        // Preselects by index: with 5 images and a limit of 3, items 0 to 2 start selected and
        // selectedCount becomes 3. Repeated calls append to the list and the count instead of
        // replacing them.
        for (int i = 0; i < imageList.size(); ++i) {
            if (i < maxSelectionCount) {
                ++selectedCount;
                selectedImages.add(new SelectableImage(imageList.get(i), true));
            } else {
                selectedImages.add(new SelectableImage(imageList.get(i), false));
            }
        }

        // The adapter gets the same list object; the click handler and proceed read selection
        // state from this list, while changes go through adapter.setItemChecked.
        adapter = new ImageAdapter((Context) contextRef.get(), selectedImages, maxSelectionCount);
        if (viewRef.get() != null) {
            ((ImagePickerView)viewRef.get()).setAdapter(adapter);
            ((ImagePickerView)viewRef.get()).updateSelectedCount(selectedCount);
        }

        adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Uri uri) {
                // ignore taps that follow the previous one too quickly
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                // The timestamp is updated only for accepted taps, so in a burst of fast taps each
                // one is measured against the last accepted tap.
                lastClickTime = SystemClock.elapsedRealtime();

                if (viewRef.get() != null) {
                    // A selected item can always be deselected; an unselected item is added only
                    // while the count is below the limit.
                    if (selectedImages.get(position).isSelected()) {
                        --selectedCount;
                        adapter.setItemChecked(position, false);
                        if (viewRef.get() != null) {
                            ((ImagePickerView) viewRef.get()).updateSelectedCount(selectedCount);
                        }
                    } else {
                        // With a limit of 3 and three items selected, tapping a fourth shows the
                        // limit message and the count stays at 3, but the count is still sent to
                        // the view again.
                        if (selectedCount == maxSelectionCount) {
                            ((ImagePickerView) viewRef.get()).showLimitReached();
                        } else {
                            ++selectedCount;
                            adapter.setItemChecked(position, true);
                        }
                        if (viewRef.get() != null) {
                            ((ImagePickerView) viewRef.get()).updateSelectedCount(selectedCount);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void proceed() {
        // Does nothing for an empty picker or once the Activity has been collected.
        if (selectedImages.size() <= 0) return;
        if (contextRef.get() == null) return;
        if (activityRef.get() == null) return;

        ArrayList<Uri> imageUris = new ArrayList<>();
        UriListParcel uriListParcel = new UriListParcel();

        // Keeps list order, so URIs are passed in the order they were loaded, not the order they
        // were tapped.
        for (int i = 0; i < selectedImages.size(); ++i) {
            if (selectedImages.get(i).isSelected()) {
                imageUris.add(selectedImages.get(i).getUri());
            }
        }

        uriListParcel.setUris(imageUris);

        // Starts nothing when no image or more than maxSelection images are selected.
        if (!imageUris.isEmpty() && imageUris.size() <= maxSelection) {
            // A templateId below 0 opens the templates screen; any other id opens the watermark
            // screen with that id and loadUserFrame set to false. Both paths finish the picker
            // after starting the new screen.
            if (templateId < 0) {
                Intent intentTemplate = new Intent((Context) contextRef.get(), TemplatesActivity.class);
                intentTemplate.putExtra("ParcelableUri", uriListParcel);
                ((Context) contextRef.get()).startActivity(intentTemplate);
                ((Activity) activityRef.get()).finish();
            } else {
                Intent inetnt = new Intent((Context) contextRef.get(), AddWatermarkActivity.class);
                inetnt.putExtra("templateId", templateId);
                inetnt.putExtra("loadUserFrame", false);
                inetnt.putExtra("ParcelableUri", uriListParcel);
                ((Context) contextRef.get()).startActivity(inetnt);
                ((Activity) activityRef.get()).finish();
            }
        }

        imageUris.clear();
    }

    @Override
    public void onDestroy() {
        // Catches both Exception and Error, so teardown failures are only printed.
        try {
            if (adapter != null) {
                adapter = null;
            }

            if (selectedImages != null) {
                selectedImages.clear();
                selectedImages = null;
            }

            // A reference is cleared and nulled only while it still points to an object; a
            // reference that was already collected stays non-null.
            if (activityRef.get() != null) {
                activityRef.clear();
                activityRef = null;
            }

            if (viewRef.get() != null) {
                viewRef.clear();
                viewRef = null;
            }

            // contextRef is left set because both cache calls read it; the disk cache is cleared
            // on a new thread, as Glide requires for that call, and the memory cache on the
            // calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get((Context) contextRef.get()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                }
            }).start();

            Glide.get((Context) contextRef.get()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
