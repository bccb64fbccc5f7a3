/*
 * Turns a map of group keys to lists of media URIs into one flat RecyclerView list of header rows
 * and media rows. Groups appear in descending key order, and each group's URIs are also in
 * descending order. The constructor builds the flat items list once; getItemViewType,
 * onCreateViewHolder and onBindViewHolder then read it by position, and an entry's null URI marks
 * it as a header. For the "pdf" type, first-page bitmaps are rendered up front into a cache keyed
 * by URI and reused at bind time, while other types are loaded by Glide straight from the URI.
 * Taps and long taps on media rows go to an optional listener as the row's URI.
 */
package adapters;

import app.image.MediaHelper;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.FileNameHelper;
import com.ZenneZo.addwatermark.utility.MediaEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class MediaAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The map passed in by the caller. cacheThumbnails reads its lists, and the constructor sorts
     * them in place, so the caller's lists end up in descending order too.
     */
    LinkedHashMap groups;

    /**
     * Flat row list for the RecyclerView. Each group adds one MediaEntry with a null URI as its
     * header, then one entry per URI; every entry carries the group key and the group size.
     */
    private List items = new ArrayList();
    /**
     * PDF first-page thumbnails, rendered once in the constructor so that
     * binding does not render them.
     */
    private HashMap<Uri, Bitmap> thumbnails = new HashMap<>();

    /**
     * Copy of the map in natural key order; only its key set is used, to work out the group order.
     */
    TreeMap sortedGroups;

    /**
     * Kind of media shown. "image", "watermark" and "pdf" are checked by name, and any other value
     * is treated as video at bind time.
     */
    String type;

    public MediaAdapter( Context context, LinkedHashMap map, String type) {
        this.context = context;
        groups = map;

        this.type = type;

        // Runs after type is assigned, because cacheThumbnails calls type.equals and would fail on
        // a null type.
        cacheThumbnails();

        sortedGroups = new TreeMap(map);

        Set keySet = sortedGroups.keySet();

        java.util.List keyList = new ArrayList(keySet);

        // keyListReverse is the same list object as keyList, so the reverse below reorders keyList
        // too; for keys "a", "b" and "c" the loop visits "c" first.
        java.util.List keyListReverse = keyList;
        Collections.reverse(keyListReverse);

        if (keyList.size() > 0) {

            for (String key : (java.util.List<String>) keyListReverse) {
                Log.i("Key_List", "" + key);

                java.util.List uriList = (java.util.List) map.get(key);

                if (uriList!=null) {
                    // Uri implements Comparable, so this sorts the map's own list into descending
                    // order in place before its rows are added.
                    uriList.sort(Collections.reverseOrder());
                    for (int i=0; i<uriList.size(); i++) {
                        Log.i("Uri_List", "" + uriList.get(i));
                    }

                    // Header row: its null URI makes getItemViewType return 2, and the count shows
                    // how many URIs the group held at construction.
                    items.add(new MediaEntry(null, key, uriList.size()));
                    for (Uri uri :(java.util.List<Uri>) uriList) {

                        items.add(new MediaEntry(uri, key, uriList.size()));
                    }
                }
            }
        }

    }

    /**
     * Renders the first page of the PDF at the given [uri] into a bitmap of
     * the page's size. Returns null if the file or its first page cannot be
     * opened.
     */
    private Bitmap renderPdfPage(Uri uri) {
        Bitmap result = null;
        PdfRenderer renderer = null;
        ParcelFileDescriptor fd = null;
        PdfRenderer.Page page = null;
        try {
            // Opened read-only; a null descriptor ends the method before any renderer exists, so
            // the finally block has nothing to close.
            fd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (fd == null) return null;

            renderer = new PdfRenderer(fd);
            page = renderer.openPage(0);

            // The bitmap takes the page's own width and height, so a large page gives a large
            // bitmap, and that bitmap stays in the thumbnails map.
            result = Bitmap.createBitmap(
                    page.getWidth(),
                    page.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            page.render(result, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (Exception e) {
            // Any failure, such as an unreadable or non-PDF file, is only printed, and result is
            // returned as it stands at that point.
            e.printStackTrace();
        } finally {
            // The page, the renderer and the descriptor are closed on both success and failure,
            // in that order.
            if (page != null) page.close();
            // The page is closed before its renderer, since PdfRenderer expects no page to be open
            // when it is closed.
            if (renderer != null) renderer.close();
            if (fd != null) {
                try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return result;
    }

    /**
     * Renders thumbnails for every PDF in the data set that is not cached yet.
     */
    private void cacheThumbnails() {
        for (Object valueObj : groups.values()) {
            java.util.List uriList = (java.util.List) valueObj;
            if (uriList == null) continue;
            for (Object obj : uriList) {
                Uri uri = (Uri) obj;
                // Failed renders are stored as null too, so containsKey skips them afterwards, and
                // a URI repeated across groups is rendered only once.
                if (type.equals("pdf") && !thumbnails.containsKey(uri)) {
                    Bitmap bmp = renderPdfPage(uri);
                    thumbnails.put(uri, bmp);   // may be null if render failed
                }
            }
        }
    }

    public void removeItem(Uri uri) {
        MediaEntry item = null;
        for (MediaEntry mediaEntry : (java.util.List<MediaEntry>) items) {
            // Entries are matched by reference, not equals, so the caller must pass the same Uri
            // instance held in the list; if several match, the last one wins.
            if (mediaEntry.getUri() == uri) {
                item = mediaEntry;
            }
        }
        // The index is taken before removal so the RecyclerView is told the position the row held.
        int removePosition = items.indexOf(item);
        items.remove(item);
        notifyItemRemoved(removePosition);
    }

    /**
     * Holds the views of a media row (view type 1) and forwards taps on the whole row to the
     * listener.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView thumbnail;
        TextView nameView;
        ImageView typeIcon;

        public MediaViewHolder( View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.name_view);
            typeIcon = itemView.findViewById(R.id.type_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The current layout position indexes straight into items, so the entry is
                        // read at tap time rather than captured when the holder was built.
                        MediaEntry mediaEntry = (MediaEntry) items.get(
                                getLayoutPosition()
                        );
                        listener.onMediaClick(mediaEntry.getUri());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        MediaEntry mediaEntry = (MediaEntry) items.get(
                                getLayoutPosition()
                        );
                        listener.onMediaLongClick(mediaEntry.getUri());
                    }
                    // Returning false leaves the long press unconsumed, so the framework can still
                    // deliver a click when the finger lifts.
                    return false;
                }
            });
        }
    }

    /**
     * Holds the title and count views of a group header row (view type 2); header rows get no tap
     * handling.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;

        HeaderViewHolder( View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.count);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a media row and type 2 a header, told apart by whether the entry has a URI.
        if (((MediaEntry) items.get(position)).getUri() != null) {
            return 1;
        } else {
            return 2;
        }
    }

    public interface MediaClickListener {
        void onMediaClick(Uri uri);
        void onMediaLongClick(Uri uri);
    }
    private MediaClickListener listener;

    public void setListener(MediaClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            MediaEntry mediaEntry = (MediaEntry) items.get(position);
            Uri mediaUri = mediaEntry.getUri();

            if (mediaUri != null) {
                // Defaults to VIDEO; only image and watermark adapters switch to IMAGE, and only
                // non-pdf types use this value below.
                MediaHelper.MediaType mediaType = MediaHelper.MediaType.VIDEO;

                // The type icon is hidden for image, watermark and pdf, so only the other types,
                // treated as video, keep it visible.
                if (type.equals("image") || type.equals("watermark")) {
                    ((MediaViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    mediaType = MediaHelper.MediaType.IMAGE;
                } else {
                    if (type.equals("pdf")) {
                        ((MediaViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    }
                }

                // Watermark images get a checkerboard background so their transparent areas stay
                // visible.
                if (type.equals("watermark")) {
                    ((MediaViewHolder) holder).thumbnail.setBackgroundResource(R.drawable.alpha_checker_background);
                }

                if (type.equals("pdf")) {
                    // Use the pre-rendered bitmap; fall back to a placeholder
                    // if rendering failed.
                    Bitmap cachedBitmap = thumbnails.get(mediaUri);
                    if (cachedBitmap != null) {
                        // Glide loads the cached in-memory bitmap; thumbnail(0.1f) first shows a
                        // tenth-size version while the full image loads.
                        com.bumptech.glide.Glide.with(context)
                                .load(cachedBitmap)
                                .thumbnail(0.1f)
                                .dontAnimate()
                                .centerCrop()
                                .placeholder(com.ZenneZo.addwatermark.R.drawable.unknown_format_background)
                                .error(com.ZenneZo.addwatermark.R.drawable.unknown_error_background)
                                .into(((MediaViewHolder) holder).thumbnail);
                    } else {
                        // Rendering failed — show placeholder
                        ((MediaViewHolder) holder).thumbnail.setImageResource(
                                com.ZenneZo.addwatermark.R.drawable.unknown_format_background
                        );
                    }

                    // PDF rows take their label from FileNameHelper; all other types go through
                    // MediaHelper with the media type chosen above.
                    String fileName = FileNameHelper.getFileName(
                            context, mediaUri, new ErrorLogger()
                    );
                    ((MediaViewHolder) holder).nameView.setText(fileName);
                } else {
                    com.bumptech.glide.Glide.with(context)
                            .load(mediaUri)
                            .thumbnail(0.1f)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(com.ZenneZo.addwatermark.R.drawable.unknown_format_background)
                            .error(com.ZenneZo.addwatermark.R.drawable.unknown_error_background)
                            .into(((MediaViewHolder) holder).thumbnail);

                    // mediaType decides how MediaHelper looks up the name; it is VIDEO for every
                    // type except image and watermark.
                    String mediaName = MediaHelper.getMediaNameByUri(
                            context, mediaUri, mediaType, new ErrorLogger()
                    );
                    ((MediaViewHolder) holder).nameView.setText(mediaName);
                }
            }
        } else {
            MediaEntry mediaEntry = (MediaEntry) items.get(position);

            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The header title is the group key, and the count is the group size taken at
            // construction; removeItem does not update it.
            viewHolder.title.setText(mediaEntry.getTitle());

            viewHolder.count.setText(String.valueOf(mediaEntry.getCount()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 inflates the header layout, which matches the two values
        // getItemViewType returns.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(com.ZenneZo.addwatermark.R.layout.item_media, parent, false);
            return new MediaViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(com.ZenneZo.addwatermark.R.layout.item_header, parent, false);
            return new HeaderViewHolder(v);
        }
    }
}
