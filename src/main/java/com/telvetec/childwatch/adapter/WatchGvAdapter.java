/*
 * Fills a grid with group-chat members. Each cell's avatar and nickname are filled by
 * TabMsgFragment.setAvatarAndNickName, and a tag icon appears only for members that are watches.
 * setGroupChatMembers swaps the list.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.bean.GroupChatMember;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

import java.util.List;

public class WatchGvAdapter extends BaseAdapter {

    private List<GroupChatMember> groupChatMembers;
    private Context mContext;

    /**
     * Swaps the list without notifying the grid; the new members appear once notifyDataSetChanged
     * runs.
     */
    public void setGroupChatMembers(List<GroupChatMember> groupChatMembers) {
        this.groupChatMembers = groupChatMembers;
    }

    public WatchGvAdapter(Context context, List<GroupChatMember> groupChatMembers) {
        this.mContext = context;
        this.groupChatMembers = groupChatMembers;
    }

    @Override
    public int getCount() {
        return groupChatMembers.size();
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
        // A recycled cell is reused as it is, and since no holder is kept its child views are
        // looked up again on every bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_single_watch_item, null);
        }
        GroupChatMember member = groupChatMembers.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.riv_watch_avatar1);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_watch_nickname1);
        TabMsgFragment.setAvatarAndNickName(mContext, member, imageView, textView);
        ImageView ivSex = (ImageView) convertView.findViewById(R.id.iv_watch_tag);
        if (member.getSex() == 1) {
            ivSex.setImageResource(R.mipmap.watch_baby);
        } else {
            ivSex.setImageResource(R.mipmap.watch_baby);
        }
        // Visibility is set on every bind so a reused cell does not keep the icon from a watch it
        // showed before.
        ivSex.setVisibility(member.isWatch() ? View.VISIBLE : View.GONE);
        // The cell's tag holds the member itself, so code holding the view can read back which
        // member it shows.
        convertView.setTag(groupChatMembers.get(position));
        return convertView;
    }
}
