/*
 * Backs an AdapterView with a list of Tag objects, one centred TextView per tag showing its tag
 * name. getView builds a row only when no recycled view is handed back.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.util.List;

/**
 * The tag strip of the children's audio tab: one text item per tag name.
 */
public class TagAdapter extends BaseAdapter {

    private final Context context;
    private final List<Tag> tags;

    public TagAdapter(Context context, List<Tag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no items instead of failing.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Tag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Only a new TextView gets padding, gravity and text size; a recycled one keeps them and
        // only has its text replaced.
        if (view == null) {
            view = new TextView(context);
            // 12 dp converted to pixels for the screen's density, e.g. 24 px at density 2.0; the
            // vertical padding is half of that.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        view.setText(getItem(position).getTagName());
        return view;
    }
}
