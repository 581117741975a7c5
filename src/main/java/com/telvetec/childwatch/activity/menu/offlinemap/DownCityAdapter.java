/*
 * Supplies rows for the already-downloaded cities in alreadyDownMaps, showing each city's name,
 * status text and formatted package size. The broadcast receiver removes a city from this list
 * when it is deleted.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvetec.childwatch.R;

public class DownCityAdapter extends BaseAdapter{

	OfflineMapActivity mOfflie = null;
	public DownCityAdapter(OfflineMapActivity offlie){
		this.mOfflie = offlie;
	}
	@Override
	public int getCount() {
		// A null downloaded list counts as zero rows.
		return mOfflie.alreadyDownMaps == null?0:mOfflie.alreadyDownMaps.size();
	}

	@Override
	public Object getItem(int position) {
		// Only the position is returned; the row's cityBean travels as the view tag set in
		// getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so no state from a previously shown city can remain on it.
		View view = mOfflie.getLayoutInflater().inflate(R.layout.layout_offline_city_list_item, null);
		TextView titile = (TextView) view.findViewById(R.id.title);
		TextView size = (TextView) view.findViewById(R.id.size);
		TextView info = (TextView) view.findViewById(R.id.info);

		cityBean tag = mOfflie.alreadyDownMaps.get(position);
		view.setTag(tag);
		titile.setText(tag.cName);
		// The status codes match the receiver's mapping: 1 after a delete, 2 update available, 3
		// downloaded, -1 downloading with live downloadInfo text, -2 paused, stopped or failed, -3
		// waiting and -4 unzipping.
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
		// A size of zero keeps the layout's own size text.
		if(tag.citysize != 0){
			size.setText(mapSize(tag.citysize));
		}
		
		return view;
	}
	/**
	 * 统计地图包所占空间
	 */
	public String mapSize(long size){
		String s;
		// Example: 2147483648 bytes reaches 1024^3, so it divides to 2.0 and prints "2.00G". %.2f
		// follows the default locale, so the decimal separator may be a comma.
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
