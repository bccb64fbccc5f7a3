/*
 * Shows page thumbnails in one of two modes, chosen by usePdf. In PDF mode the pages of a single
 * PDF are rendered with PdfRenderer; otherwise each image Uri in a list is loaded with Glide. The
 * renderer opened in the constructor is held across binds, closed when the adapter leaves its
 * RecyclerView, and reopened when the adapter is attached again. One highlighted position shows a
 * check mark. Taps report the position together with either the PDF's Uri or the tapped image's
 * Uri.
 */
package adapters;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class PdfPageAdapter extends RecyclerView.Adapter {
    /**
     * Only the position equal to this value shows the check; setHighlighted changes it and rebinds
     * every row.
     */
    int highlighted = 500;
    /**
     * Item count in PDF mode; image mode uses the size of uris instead.
     */
    int pageCount = 0;
    Context context;
    private OnPageClickListener listener;
    private PdfRenderer renderer;
    /**
     * Set only when onDetachedFromRecyclerView closes the renderer, which is what lets
     * onAttachedToRecyclerView reopen it.
     */
    private boolean rendererClosed;
    ArrayList uris;
    boolean usePdf;

    public interface OnPageClickListener {
        void onPageClick(int i, Uri uri);
    }

    public class PdfPageViewHolder extends RecyclerView.ViewHolder {
        ImageView check;
        RelativeLayout container;
        ImageView image;

        public PdfPageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.item_image);
            this.check = (ImageView) itemView.findViewById(R.id.check);
            this.container = (RelativeLayout) itemView.findViewById(R.id.card_view);
            this.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PdfPageAdapter.this.listener != null) {
                        // A PDF has a single source Uri for all of its pages.
                        if (PdfPageAdapter.this.usePdf) {
                            PdfPageAdapter.this.listener.onPageClick(getLayoutPosition(), (Uri) PdfPageAdapter.this.uris.get(0));
                        } else {
                            // In image mode each position has its own Uri.
                            PdfPageAdapter.this.listener.onPageClick(getLayoutPosition(), (Uri) PdfPageAdapter.this.uris.get(getLayoutPosition()));
                        }
                    }
                }
            });
        }
    }

    public PdfPageAdapter(Context context, ArrayList uris, boolean usePdf, int pageCount) {
        this.context = context;
        this.uris = uris;
        this.usePdf = usePdf;
        // In PDF mode the count comes from the renderer. The pageCount argument is used only if
        // opening throws, and if the resolver gives no descriptor the count stays 0.
        if (usePdf) {
            try {
                this.renderer = openRenderer((Uri) uris.get(0));
                if (this.renderer != null) {
                    this.pageCount = this.renderer.getPageCount();
                }
            } catch (Exception | Error error) {
                new ErrorLogger().logException(error, "Exception");
                this.pageCount = pageCount;
            }
        }
    }

    private PdfRenderer openRenderer(Uri uri) throws IOException {
        // Opens the Uri read-only.
        ParcelFileDescriptor fileDescriptor = this.context.getContentResolver().openFileDescriptor(uri, "r");
        if (fileDescriptor != null) {
            try {
                return new PdfRenderer(fileDescriptor);
            } catch (IOException | RuntimeException e) {
                // A renderer that fails to build never owns the descriptor, so it is closed here
                // before the error is rethrown.
                fileDescriptor.close();
                throw e;
            }
        }
        // A null descriptor from the resolver yields null rather than an exception.
        return null;
    }

    public void bindPage(PdfPageViewHolder holder, int position) {
        if (this.usePdf) {
            try {
                if (this.renderer != null) {
                    // PdfRenderer allows only one open page at a time, so the page is closed right
                    // after rendering, before the next bind opens another.
                    PdfRenderer.Page page = this.renderer.openPage(position);
                    // With no transform, the whole page is scaled to fill this fixed 100x100
                    // bitmap, so its aspect ratio is not kept. Mode 1 is RENDER_MODE_FOR_DISPLAY.
                    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    page.render(bitmap, null, null, 1);
                    page.close();
                    if (bitmap != null) {
                        Glide.with(this.context).load(bitmap).thumbnail(0.1f).skipMemoryCache(false).into(holder.image);
                    }
                } else {
                    // Without a renderer every page shows the grid icon.
                    Glide.with(this.context).load(R.drawable.ic_grid).thumbnail(0.1f).dontAnimate().centerCrop().error(R.drawable.not_available).placeholder(R.drawable.ic_grid).into(holder.image);
                }
            } catch (Exception | Error e) {
                // Errors are logged, and the image is left as it was.
                new ErrorLogger().logException(e, "Exception");
            }
        } else {
            Glide.with(this.context).load((Uri) this.uris.get(position)).thumbnail(0.1f).dontAnimate().centerCrop().error(R.drawable.not_available).placeholder(R.drawable.ic_grid).into(holder.image);
        }
        if (this.highlighted == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            // The check keeps its space.
            holder.check.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public PdfPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PdfPageViewHolder vh = new PdfPageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_non_scaled, parent, false));
        vh.itemView.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return vh;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.usePdf) {
            return this.pageCount;
        }
        return this.uris.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never reused between positions, and
        // each item view's id is its position.
        return position;
    }

    public void setHighlighted(int position) {
        this.highlighted = position;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reopens only a renderer this adapter closed on detach; a renderer that failed to open in
        // the constructor is not retried here.
        if (this.usePdf && this.rendererClosed && this.renderer == null) {
            try {
                this.renderer = openRenderer((Uri) this.uris.get(0));
                this.rendererClosed = false;
            } catch (Exception | Error error) {
                new ErrorLogger().logException(error, "Exception");
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.renderer != null) {
            // Closing the renderer also closes its file descriptor.
            this.renderer.close();
            this.renderer = null;
            this.rendererClosed = true;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPage((PdfPageViewHolder) holder, position);
    }
}
