/*
 * Shows family members as contact rows with an admin badge, father and mother tags, a nickname, an
 * avatar and a number. An empty nickname is replaced by a placeholder string. The avatar comes
 * from DefaultAvatarHelper and uses a URL built from the member's mobile id. A number of 0 is
 * shown as "--". Rows are recycled through a ViewHolder kept in the view's tag. setFamilyMembers
 * only swaps the list reference, so the caller has to call notifyDataSetChanged.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.DefaultAvatarHelper;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private List<FamilyMember> familyMembers;
    private Context context;

    public ContactListAdapter(Context context, List<FamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return familyMembers != null ? familyMembers.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the FamilyMember.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row gets its view lookups cached in a ViewHolder; a recycled row reads them back
        // from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_contact_item, null);
            holder.rivAvatar = (RoundedImageView) view.findViewById(R.id.riv_avatar);
            holder.name = (TextView) view.findViewById(R.id.tv_fmname);
            holder.familymember_number = (TextView) view.findViewById(R.id.familymember_number);
            holder.admin = (ImageView) view.findViewById(R.id.iv_admin);
            holder.familyTagDad = (ImageView) view.findViewById(R.id.family_tag_dad);
            holder.familyTagMom = (ImageView) view.findViewById(R.id.family_tag_mom);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FamilyMember familyMember = familyMembers.get(i);

        // INVISIBLE keeps the admin badge's layout space; the parent tags use GONE and take no
        // space when hidden.
        holder.admin.setVisibility(familyMember.isAdmin() ? View.VISIBLE : View.INVISIBLE);
        holder.familyTagDad.setVisibility(familyMember.isFather() ? View.VISIBLE : View.GONE);
        holder.familyTagMom.setVisibility(familyMember.isMother() ? View.VISIBLE : View.GONE);
        String nickName = familyMember.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            nickName = context.getString(R.string.not_setting);
        }
        holder.name.setText(nickName);
        // When no nickname is set, the avatar helper receives the placeholder string as the name.
        DefaultAvatarHelper.showDefaultAvatar(context,nickName, holder.rivAvatar, AvatarUrlUtil.getMobileAvatarUrl(familyMember.getMobileId()), false);

        // The number is compared as text: 0 becomes "--", and any other value, such as 42, is
        // shown unchanged as "42".
        String num = String.valueOf(familyMember.getNumber());
        if(num.equals("0")){
            num="--";
        }
        holder.familymember_number.setText(num);

        return view;
    }


    public void setFamilyMembers(List<FamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }

    private class ViewHolder {
        RoundedImageView rivAvatar;
        ImageView admin;
        ImageView familyTagDad;
        ImageView familyTagMom;
        TextView  familymember_number;
        TextView name;
    }
}
