/*
 * Feeds the search result list from activity.pois, read afresh on each call, so a null list shows
 * no rows. getView inflates a new row every time without reusing convertView. It fills in the
 * title and snippet and tags the row with its poi, so a click can read the chosen place. getItem
 * returns the position, not the poi.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvetec.childwatch.R;

@SuppressLint("ViewHolder")
public class lnAdapter extends BaseAdapter{
    SetSafeZoneActivity activity;
    public lnAdapter(SetSafeZoneActivity a){
               activity = a;
    }

    public int getCount() {
        return activity.pois == null ? 0 : activity.pois.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_safe_zone_search_address_list_item, null);
        ((TextView) view.findViewById(R.id.address)).setText(activity.pois.get(position).mTitle);
        ((TextView) view.findViewById(R.id.snippet)).setText(activity.pois.get(position).snippet);
        view.setTag(activity.pois.get(position));
        return view;
    }
}
