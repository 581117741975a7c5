/*
 * Lets the user choose their relation to the child and submits it as their nickname. A grid shows
 * names from the nicknames string array with icons from relativeResIds, paired by index. Picking
 * an entry copies its name into the hidden edit field. The last entry instead clears the field and
 * shows it for free typing. The title bar's next button sends the trimmed text through
 * MobileClient; a MobileEvent then either returns to the previous screen, if a watch is stored, or
 * opens the bind screen.
 */
package com.telvetec.childwatch.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * 输入昵称界面
 */
public class WhoIamActivity extends ScrollerBaseUIActivity {

    private EditText whoiam;
    /**
     * relativeNames and relativeResIds are read at the same index in getView, so the names array
     * cannot be longer than the nine icons. The last position is the free-input entry.
     */
    private String[] relativeNames;
    private int[] relativeResIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.relationship_with_baby));
        backListener();

        View view = mInflater.inflate(R.layout.activity_who_iam, null);
        addMainView(view);
        initData();
        initTitlebarRightView();
        initView();
    }

    private void initData() {
        relativeNames = getResources().getStringArray(R.array.nicknames);
        // The nine icons, in the order of the name array; the last one pairs with the free-input
        // entry.
        relativeResIds = new int[]{R.mipmap.relative_baba, R.mipmap.relative_mama, R.mipmap.relative_yeye, R.mipmap.relative_nainai,
                R.mipmap.relative_waigong, R.mipmap.relative_waipo, R.mipmap.relative_gege, R.mipmap.relative_jiejie, R.mipmap.relative_other};
    }

    private void initTitlebarRightView() {
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_next, null);
        mTitleBar.setRightLayoutListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a nickname of only spaces counts as empty and nothing is
                // sent.
                String nickName = whoiam.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showLongToast(mBaseActivity, getString(R.string.please_enter_your_nickname));
                } else {
                    SmartWatch.Protocols protocols = ProtocolHelper.initUpMobileInfo(nickName, -1L, null);
                    // Sends the nickname with a wait dialog; the reply is handled in
                    // onEventMainThread.
                    MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
                }

            }
        });
    }

    protected void initView() {
        whoiam = (EditText) findViewById(R.id.et_whoiam);
        GridView gvWhoiam = (GridView) findViewById(R.id.gv_whoiam);
        gvWhoiam.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The grid size comes from the names array.
                return relativeNames.length;
            }

            @Override
            public Object getItem(int position) {
                return relativeNames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new item view is inflated on every call instead of reusing convertView.
                convertView = View.inflate(mBaseActivity, R.layout.item_whoiam, null);
                TextView whoiam = (TextView) convertView.findViewById(R.id.tv_whoiam);
                ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                whoiam.setText((String) getItem(position));
                iv_avatar.setImageResource(relativeResIds[position]);
                return convertView;
            }

        });

        gvWhoiam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Hides the check mark on every child the grid currently holds, then shows it only
                // on the tapped item.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).findViewById(R.id.iv_select)
                            .setVisibility(View.GONE);
                }

                view.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);

                // The last entry is the free-input choice: it empties the field and shows it for
                // typing. Any other entry fills the field and hides it along with the keyboard.
                if (position == relativeNames.length - 1) {
                    whoiam.setText("");
                    whoiam.setVisibility(View.VISIBLE);
                } else {
                    whoiam.setText(relativeNames[position]);
                    whoiam.setVisibility(View.GONE);
                    hideSoftInputMethod();
                }


            }


        });
    }

    @Override
    public void onEventMainThread(Object obj) {
        // Any MobileEvent is handled the same way; its contents are not checked.
        if (obj instanceof MobileEvent) {
            // With at least one stored watch, the user goes back; with none, the bind screen opens
            // and this screen closes.
            if (LitePalHelper.findWatchs().size() > 0) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
                onBackPressed();
            } else {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.no_binding_watch));
                startActivity(BindActivity.openBindActivity(mBaseActivity, null));
                overridePendingTransition(R.anim.push_left_acc, 0);
                finish();
            }
        }
    }
}
