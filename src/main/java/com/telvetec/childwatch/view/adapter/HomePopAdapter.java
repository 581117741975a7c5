/*
 * Fills a popup list with watches. Each row shows the watch's avatar, loaded from a URL built from
 * its id, and its nickname, or the not_set string when the nickname is empty. The watch whose id
 * matches the current login watch from LitePalHelper gets the larger row layout and a visible
 * selected mark. updateWatchInfo swaps in a new list and redraws the rows.
 */
package com.telvetec.childwatch.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.List;

/**
 * 首页弹出界面适配器
 */
public class HomePopAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list read directly by getCount and getView, so it must not be null, and positions
     * index straight into it.
     */
    private List<Watch> mWatches;

    public HomePopAdapter(Context context, List<Watch> watches) {
        mContext = context;
        mWatches = watches;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mWatches.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Watch watch = mWatches.get(position);
        // Watches are matched by id, not by instance, so a reloaded Watch with the same id still
        // counts as selected; getCurLoginWatch must not return null here.
        boolean isSelect = watch.getWatchId() ==
                LitePalHelper.getCurLoginWatch().getWatchId();
        // 当前登录的设备使用较大的布局
        convertView =
                isSelect ? mInflater.inflate(R.layout.item_home_popup_large,
                        null) : mInflater.inflate(R.layout.item_home_popup, null);
        holder = new ViewHolder(convertView);
        // INVISIBLE rather than GONE keeps the space the mark takes in the row layout.
        holder.mImgSelected.setVisibility(isSelect ?
                View.VISIBLE : View.INVISIBLE); // 只有当前选中的手表显示选中标志
        String url = AvatarUrlUtil.getWatchAvatarUrl(watch.getWatchId());
        PicassoUtils.showImage(mContext,
                url,
                R.mipmap.defalut_baby,
                holder.mImage);
        String name = watch.getNickName();
        // An empty nickname, as MyTextUtils.isEmpty judges it, is replaced by the not_set string.
        holder.mTitle.setText(MyTextUtils.isEmpty(name) ?
                mContext.getString(R.string.not_set) : name);
        // The Watch is stored on the avatar view's tag, so code holding that view can read the
        // watch back from it.
        holder.mImage.setTag(watch);
        return convertView;
    }

    /**
     * Looks up the three row views by id, so both row layouts must contain all three ids or the
     * calls in getView fail on null.
     */
    private static class ViewHolder {
        private RoundedImageView mImage;
        private TextView mTitle;
        private ImageView mImgSelected;

        ViewHolder(View view) {
            mImage = (RoundedImageView) view.findViewById(R.id.more_account_headicon);
            mTitle = (TextView) view.findViewById(R.id.default_head_name);
            mImgSelected = (ImageView) view.findViewById(R.id.more_account_selected);
        }
    }

    /**
     * 更新手表数据
     */
    public void updateWatchInfo(List<Watch> watchInfos) {
        // The caller's list reference is kept as it is, so later changes the caller makes to it
        // show on the next redraw.
        mWatches = watchInfos;
        notifyDataSetChanged();
    }
}
