/*
 * Feeds a list of Template objects to an AdapterView and draws each one as a ViewTemplate inside a
 * square cell whose side is the given half-screen width. getView builds a new cell on almost every
 * call. It reuses a cell only when it is asked again for the position it built last and is handed
 * that same view. prePos and preView carry that last build from one call to the next.
 */
package com.ZenneZo.addwatermark.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.ZenneZo.addwatermark.R;
import storage.Template;
import com.ZenneZo.addwatermark.create.ViewTemplate;

import java.util.ArrayList;

public class ViewTemplateAdapter extends ArrayAdapter<Template> {
    Activity context;
    float screenW_half;
    float screenH_half;
    String catName;
    private float wr = 1;
    private float hr = 1;

    private ArrayList<Template> templateList = new ArrayList<Template>();
    /**
     * Position built by the last getView call, or -1 after a reuse, so that the next call for that
     * position builds the cell again.
     */
    int prePos = -1;
    private View preView;


    public ViewTemplateAdapter(Activity context, int view_template_thumbnail, ArrayList<Template> tempInfoList, String cateNameIs, float screenW_half, float screenH_half) {
        super(context, view_template_thumbnail, tempInfoList);

        this.context = context;
        this.catName = cateNameIs;
        // templates are shown square, so both sides use the width
        this.screenW_half = screenW_half;
        this.screenH_half = screenW_half;
        templateList = tempInfoList;
    }


    public int getCount() {
        return templateList.size();
    }


    public Template getItem(int position) {
        return templateList.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    class ViewHolder {
        RelativeLayout center_rel;

        public ViewHolder(View view) {
            this.center_rel = (RelativeLayout) view.findViewById(R.id.center_rel);
            // Width and height both come from screenW_half through the constructor, so the cell is
            // square.
            center_rel.getLayoutParams().width = (int) (screenW_half);
            center_rel.getLayoutParams().height = (int) (screenH_half);
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // reuse the view built on the previous call for the same position
        if (prePos == position && convertView != null && convertView == preView) {
            // Resetting here means at most one repeated call reuses the view; holder stays null on
            // this path, and the view is returned unchanged.
            prePos = -1;
        } else {


            LayoutInflater mInflater = LayoutInflater.from(context.getApplicationContext());
            // Inflated with no parent, so the layout's root params are not resolved against the
            // list.
            convertView = mInflater.inflate(R.layout.view_template_thumbnail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            Template templateInfo = templateList.get(position);
            // A new ViewTemplate is built for the template at this position, sized to the cell.
            ViewTemplate rel_layout = new ViewTemplate(context, screenW_half, screenH_half, templateInfo);
            holder.center_rel.addView(rel_layout);
            prePos = position;
            preView = convertView;
        }

        return convertView;
    }

}
