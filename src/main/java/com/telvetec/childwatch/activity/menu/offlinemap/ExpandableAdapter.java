/*
 * Presents provinces and their cities as a two-level list, building each row from the same item
 * layout and status codes as the flat adapters. A province whose status is 0 works as a header
 * whose label tells the user to expand or collapse it. Child rows are indented by tripling the
 * layout's left padding.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * Two-level list: the groups come from provinces, and the children of group i come from
 * provinceCities.get(i).
 */
public class ExpandableAdapter extends BaseExpandableListAdapter{

	OfflineMapActivity mOfflineMap;
	public ExpandableAdapter(OfflineMapActivity mOfflineMap){
		this.mOfflineMap = mOfflineMap;
	}
	@Override
	public int getGroupCount() {
		// provinces and provinceCities must be non-null and index-aligned, because counts and lookups
		// use the same group position.
		return mOfflineMap.provinces.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mOfflineMap.provinceCities.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mOfflineMap.provinces.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mOfflineMap.provinceCities.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are the position inside the group, so children of different groups share ids; the
	 * group position is needed to tell them apart.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = mOfflineMap.getLayoutInflater().inflate(R.layout.layout_offline_city_list_item, null);
		TextView titile = (TextView) view.findViewById(R.id.title);
		TextView size = (TextView) view.findViewById(R.id.size);
		TextView info = (TextView) view.findViewById(R.id.info);

		cityBean tag = mOfflineMap.provinces.get(groupPosition);
		view.setTag(tag);
		titile.setText(tag.cName);
		// This is the same code table as the flat lists: -1 alone shows the live downloadInfo
		// text, and -2 covers paused, stopped and failed downloads.
		if (tag.status == 1) {
			info.setText(R.string.offline_map_city_info_download);
		} else if (tag.status == 2) {
			info.setText(R.string.offline_map_city_info_update);
		} else if (tag.status == 3) {
			info.setText(R.string.offline_map_city_info_downloaded);
		} else if (tag.status == -1) {
			info.setText(tag.downloadInfo);
		} else if (tag.status == -2) {
			info.setText(R.string.offline_map_city_info_paused);
		} else if (tag.status == -3) {
			info.setText(R.string.offline_map_city_info_waitting);
		} else if (tag.status == -4) {
			info.setText(R.string.offline_map_city_info_unzip);
		}
		// A zero size leaves the size field as the layout inflated it.
		if(tag.citysize != 0){
			size.setText(mapSize(tag.citysize));
		}
		
		// Status 0 matches none of the branches above, so only this block fills the info text. An
		// expanded group gets the ex_off label and a collapsed one gets ex_on, read from
		// mExpandable when the row is drawn.
		if(tag.status == 0){
			if(!mOfflineMap.mExpandable.isGroupExpanded(groupPosition)){
				info.setText(R.string.offline_map_city_ex_on);
			}else{
				info.setText(R.string.offline_map_city_ex_off);
			}
		}
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = mOfflineMap.getLayoutInflater().inflate(R.layout.layout_offline_city_list_item, null);
		TextView titile = (TextView) view.findViewById(R.id.title);
		TextView size = (TextView) view.findViewById(R.id.size);
		TextView info = (TextView) view.findViewById(R.id.info);

		cityBean tag = mOfflineMap.provinceCities.get(groupPosition).get(childPosition);
		view.setTag(tag);
		// Tripling works because the row was just inflated: a left padding of 10 px becomes 30 px
		// once, never 90 on a later redraw.
		view.setPadding(view.getPaddingLeft()*3, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		titile.setText(tag.cName);
		if (tag.status == 1) {
			info.setText(R.string.offline_map_city_info_download);
		} else if (tag.status == 2) {
			info.setText(R.string.offline_map_city_info_update);
		} else if (tag.status == 3) {
			info.setText(R.string.offline_map_city_info_downloaded);
		} else if (tag.status == -1) {
			info.setText(tag.downloadInfo);
		} else if (tag.status == -2) {
			info.setText(R.string.offline_map_city_info_paused);
		} else if (tag.status == -3) {
			info.setText(R.string.offline_map_city_info_waitting);
		} else if (tag.status == -4) {
			info.setText(R.string.offline_map_city_info_unzip);
		}
		if(tag.citysize != 0){
			size.setText(mapSize(tag.citysize));
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so a click on any city row can be handled.
		return true;
	}
	/**
	 * 统计地图包所占空间
	 */
	public String mapSize(long size){
		String s;
		// The thresholds are the same as in the other adapters: 3221225472 bytes reaches 1024^3,
		// divides to 3.0 and prints "3.00G".
		if(size < 1024){
			s = size+"B";
		}else if(size<1024*1024){
			float m = (float)size/1024;
			s = String.format("%.2f", m)+"K";
		}else if(size< 1024*1024*1024){
			float m = (float)size/(1024*1024);
			s = String.format("%.2f", m)+"M";
		}else{
			float m = (float)size/(1024*1024*1024);
			s = String.format("%.2f", m)+"G";
		}
		return s;
	}
}
