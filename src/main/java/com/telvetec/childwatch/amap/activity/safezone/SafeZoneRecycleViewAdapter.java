/*
 * Binds a list of Fence records to RecyclerView rows. Each row shows the fence name, a highlight
 * when it matches setSafe.selectedIndex, and an address found by AMap reverse geocoding. Each
 * row's address TextView is tagged with the fence it currently shows. A geocode listener remembers
 * that tag and drops its result if the row has since been rebound to another fence. isFirstScroll
 * and isSwitchSafeZone decide whether a bind starts a new lookup. Taps on a row, its edit button
 * or its delete button call back into SetSafeZoneActivity.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.utils.NetUtils;

import java.util.List;

public class SafeZoneRecycleViewAdapter extends RecyclerView.Adapter<SafeZoneRecycleViewAdapter.ViewHolder> {

    private List<Fence> fences;

    private SetSafeZoneActivity setSafe;

    /**
     * True until the last position has been bound once; while true, every bind starts a lookup.
     * With an empty list it never becomes false, since no row is bound.
     */
    private Boolean isFirstScroll;
    /**
     * Set when the user taps a different row, and reset by updateFences. While it is true (after
     * the first pass), rebinding a row to the fence it already shows skips the address lookup, so a
     * selection change does not start a new geocode for every row.
     */
    private Boolean isSwitchSafeZone = false;

    public SafeZoneRecycleViewAdapter(SetSafeZoneActivity setSafe, List<Fence> fences ) {
        this.setSafe = setSafe;           //获取当前的上下文
        this.fences = fences;      //获取传递过来的数组
        this.isFirstScroll = true;
    }
    //创建自己的ViewHolder
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(setSafe).inflate(R.layout.item_safezone_recycleview,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Fence fence = fences.get(position);
        holder.tvSafeZoneName.setText(fence.getName());
        setSelectedLight(holder, position);

        // 初次打开页面时，或者不是手动切换列表item时，或者该行复用后换了安全区时更新地址
        if(isFirstScroll || isSwitchSafeZone == false || holder.tvSafeZoneAddress.getTag() != fence){
            // The tag must be set before getAddressByLatLng, because the listener reads it in its
            // constructor as the fence it belongs to.
            holder.tvSafeZoneAddress.setTag(fence);   // 记录该行地址所属的安全区
            // 再次根据纬度获取地址
            if(NetUtils.isNetConnected(setSafe)){
                getAddressByLatLng(new LatLng(fence.getLat(), fence.getLon(), false), holder);
            }else{
                // Offline rows get the failure text at once, and no lookup is queued for them.
                holder.tvSafeZoneAddress.setText(setSafe.getString(R.string.location_failed));
            }
        }

        if((isFirstScroll) && (position == getItemCount() -1 )){
            isFirstScroll = false;
        }

    }

    private void setSelectedLight(final ViewHolder holder, int position) {

        if (isSelectedItem(position)) {
            setSelectStatus(holder, R.drawable.shape_safezone_name_bg_selected);
        } else {
            setSelectStatus(holder, R.drawable.shape_safezone_name_bg_normal);
        }

    }

    private void setSelectStatus(ViewHolder holder, int id) {
        holder.tvSafeZoneName.setBackgroundResource(id);
        // Padding is set after the background, since applying a background drawable can change the
        // view's padding.
        holder.tvSafeZoneName.setPadding(10, 10, 10, 10);
    }

    //获取item的数量
    @Override
    public int getItemCount() {
        return fences.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvSafeZoneName;
        public TextView tvSafeZoneAddress;
        public ImageButton imgSafeZoneEdit;
        public ImageButton imgSafeZoneDelete;
        /**
         * Copy of setSafe.selectedIndex taken just before a tap switches the selection.
         */
        public int preSelectedIndex = 0;  // 记录上一个被选中的小区的位置

        public ViewHolder(View itemView) {
            super(itemView);

            tvSafeZoneName = (TextView) itemView.findViewById(R.id.safezone_name);
            tvSafeZoneAddress = (TextView) itemView.findViewById(R.id.safezone_address);
            imgSafeZoneEdit = (ImageButton) itemView.findViewById(R.id.safezone_edit);
            imgSafeZoneDelete = (ImageButton) itemView.findViewById(R.id.safezone_delete);

            imgSafeZoneEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    setSafe.editSafeZone(position);
                    // Rebinds every row so the highlight and names reflect what editSafeZone
                    // changed.
                    notifyDataSetChanged();
                }
            });

            imgSafeZoneDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    Fence entity = fences.get(position);
                    setSafe.deleteGeo(entity, position);

                }
            });

            //判断点击的哪个安全小区并高亮显示
            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // A tap on the row that is already selected does nothing: no switch, no rebind
                    // and no lookups.
                    if (!isSelectedItem(position)) {
                        // Set before switchSafeZone and notifyDataSetChanged, so the rebind that
                        // follows skips lookups for rows that still show the same fence.
                        isSwitchSafeZone = true;
                        preSelectedIndex = setSafe.selectedIndex;
                        setSafe.switchSafeZone(position);
                        notifyDataSetChanged();
                    }
                }
            });


        }

    }

    private boolean isSelectedItem(int position) {
        if (position == setSafe.selectedIndex) {
            return true;
        }
        return false;
    }

    /**
     * Each call builds its own GeocodeSearch and listener, so several lookups can be in flight at
     * once, one per bound row.
     */
    protected synchronized void getAddressByLatLng(LatLng latLng, ViewHolder holder) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(setSafe);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearchListener(holder));
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 100 m of the point using the AMap coordinate system. The result is
        // written into the holder it was started for, unless that holder has since been recycled
        // to another fence.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private class GeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {

        private ViewHolder holder;
        private Object fence;           // 查询时该行所属的安全区
        public GeocodeSearchListener(ViewHolder holder){
            this.holder = holder;
            // Reads the tag set in onBindViewHolder; onRegeocodeSearched compares against it by
            // reference.
            this.fence = holder.tvSafeZoneAddress.getTag();
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // 获取安全区地址
            if (holder.tvSafeZoneAddress.getTag() != fence) {
                // 该行已复用给别的安全区，结果作废
            } else if (result == null
                    || result.getRegeocodeAddress() == null
                    || result.getRegeocodeAddress().getFormatAddress() == null) {
                // A null result, a null address object or a null formatted address all show the
                // failure text; rCode is not checked.
                holder.tvSafeZoneAddress.setText(setSafe.getString(R.string.location_failed));
            } else {
                String address = result.getRegeocodeAddress().getFormatAddress();
                // An empty address, like a missing one, shows the location-failed text.
                holder.tvSafeZoneAddress.setText(TextUtils.isEmpty(address) ?
                        setSafe.getString(R.string.location_failed) :address);


            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {}
    }

    /**
     * Clearing isSwitchSafeZone makes the next bind of every row look up its address again;
     * isFirstScroll is left as it is.
     */
    public void updateFences(List<Fence> fences) {
        this.isSwitchSafeZone = false;
        this.fences = fences;
        notifyDataSetChanged();
    }
}
