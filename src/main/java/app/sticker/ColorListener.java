package app.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ZenneZo.addwatermark.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import adapters.DragPageAdapter;

/**
 * The poster editor's layers panel, shown in the preview frame: one row per element of the canvas,
 * top layer first. Dragging a row moves the element in the stacking order; a row's tick shows or
 * hides the element; Close slides the panel away and brings the apply button back.
 */
public class ColorListener extends Fragment {
    private RelativeLayout canvas;
    private Button applyButton;
    private FrameLayout previewFrame;
    private DragListView list;
    private boolean enabled;

    public void attach(RelativeLayout canvas, Button applyButton, FrameLayout previewFrame) {
        this.canvas = canvas;
        this.applyButton = applyButton;
        this.previewFrame = previewFrame;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layers, container, false);
        list = view.findViewById(R.id.layers_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) {
                    moveLayer(fromPosition, toPosition);
                }
            }
        });
        view.findViewById(R.id.layers_close).setOnClickListener(v -> {
            setEnabled(false);
            previewFrame.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
        });
        refresh(false);
        return view;
    }

    /** While enabled the panel follows the canvas; enabling it lists the layers anew. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) refresh(false);
    }

    /** Lists the canvas's elements again; with redraw the canvas is redrawn too. */
    public void refresh(boolean redraw) {
        if (list == null || canvas == null || getActivity() == null) return;
        ArrayList<Pair<Long, View>> layers = new ArrayList<>();
        for (int i = canvas.getChildCount() - 1; i >= 0; i--) {
            View child = canvas.getChildAt(i);
            layers.add(new Pair<>((long) System.identityHashCode(child), child));
        }
        list.setAdapter(new DragPageAdapter(getActivity(), layers, R.layout.item_layer, R.id.slide_preview, false), true);
        if (redraw) canvas.invalidate();
    }

    /** Rows run top layer first, canvas children bottom first. */
    private void moveLayer(int fromRow, int toRow) {
        int count = canvas.getChildCount();
        View child = canvas.getChildAt(count - 1 - fromRow);
        canvas.removeView(child);
        canvas.addView(child, count - 1 - toRow);
        refresh(true);
    }
}
