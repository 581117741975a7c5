/*
 * Feeds phone-book entries into a list, one row per entry, showing a name, a number and two
 * optional tag icons driven by the entry's father and mother flags. Rows are reused through a
 * ViewHolder kept in each view's tag, so child views are looked up once per inflated row.
 * setPhoneBooks swaps the list.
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
import com.telvetec.childwatch.litepal.model.PhoneBook;

import java.util.List;

public class PhoneBookListAdapter extends BaseAdapter {

    private List<PhoneBook> phoneBooks;
    private Context context;

    public PhoneBookListAdapter(Context context, List<PhoneBook> phoneBooks) {
        this.phoneBooks = phoneBooks;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list draws no rows instead of failing.
        return phoneBooks != null ? phoneBooks.size() : 0;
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
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and searched for its child views; a recycled row hands its
        // holder back through getTag, which works because every inflated row is tagged with a
        // holder just below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_phonebook_item, null);
            viewHolder.tvPbname = (TextView) convertView.findViewById(R.id.tv_pbname);
            viewHolder.phonebookNumber = (TextView) convertView.findViewById(R.id.phonebook_number);
            viewHolder.phonebookTagDad = (ImageView) convertView.findViewById(R.id.phonebook_tag_dad);
            viewHolder.phonebookTagMom = (ImageView) convertView.findViewById(R.id.phonebook_tag_mom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both visibilities are set on every bind, since a recycled row may still show the tags of
        // the entry it held before.
        viewHolder.phonebookTagDad.setVisibility(phoneBooks.get(position).isFather() ? View.VISIBLE : View.GONE);
        viewHolder.phonebookTagMom.setVisibility(phoneBooks.get(position).isMother() ? View.VISIBLE : View.GONE);

        String nickName = phoneBooks.get(position).getNickName();
        // An empty or null nickname falls back to a placeholder string, so the name never shows
        // blank.
        if (TextUtils.isEmpty(nickName)) {
            nickName = context.getString(R.string.not_setting);
        }
        viewHolder.tvPbname.setText(nickName);
        String number = String.valueOf(phoneBooks.get(position).getNumber());
        // The number is turned into text first; a value of 0 gives "0" and is shown as "--", any
        // other value shows its digits.
        if (number.equals("0")) {
            number = "--";
        }
        viewHolder.phonebookNumber.setText(number);
        return convertView;
    }

    class ViewHolder {
        TextView tvPbname;
        TextView phonebookNumber;
        ImageView phonebookTagDad;
        ImageView phonebookTagMom;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so rows change only once
     * that is called.
     */
    public void setPhoneBooks(List<PhoneBook> phoneBooks) {
        this.phoneBooks = phoneBooks;
    }
}
