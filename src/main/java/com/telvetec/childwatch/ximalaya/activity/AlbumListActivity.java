/*
 * Lists albums from one of three sources, chosen by the "source" extra. "bannerUid" loads the
 * albums of announcer aid, "columnId" loads column aid, and anything else loads the albums for
 * tagName through getAlbumList with the fixed arguments "6" and "20". The title shows tagName, or
 * "今日推荐" when tagName is empty. Replies reach mHandler, which hides the wait dialog and fills the
 * ListView through initListView, where tapping a row opens AlbumDetailActivity.
 */
package com.telvetec.childwatch.ximalaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.ximalaya.XiMaLaYaProxy;
import com.telvetec.childwatch.ximalaya.adapter.AlbumAdapter;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class AlbumListActivity extends ScrollerBaseUIActivity {

    private ListView lvAlbum;

    /**
     * aid is used only for the two non-tag sources. tagName serves both as the title and as the
     * query for the tag list.
     */
    public static void enterAlbumListActivity(Activity activity, String tagName, String source, String aid) {
        Intent intent = new Intent(activity, AlbumListActivity.class);
        intent.putExtra("tagName", tagName);
        intent.putExtra("source", source);
        intent.putExtra("aid", aid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backListener();
        View view = mInflater.inflate(R.layout.activity_album_list, null);
        addMainView(view);

        Intent intent = getIntent();
        String tagName = intent.getStringExtra("tagName");
        String source = intent.getStringExtra("source");
        String aid = intent.getStringExtra("aid");

        if (TextUtils.isEmpty(tagName)) {
            mTitleBar.setTitle("今日推荐");
        } else {
            mTitleBar.setTitle(tagName);
        }

        lvAlbum = (ListView) view.findViewById(R.id.lv_album);

        creatWaitDialog(getString(R.string.loading)).show();

        // The constant is written first, so a null source falls through to the tag branch without
        // throwing.
        if ("bannerUid".equals(source)) {
            XiMaLaYaProxy.getAlbumsByAnnouncer(mHandler, aid);
        } else if ("columnId".equals(source)) {
            XiMaLaYaProxy.getComlumnDetail(mHandler, aid);
        } else {
            XiMaLaYaProxy.getAlbumList(mHandler, "6", tagName, "20");
        }

    }

    /**
     * Code 2 is the tag album list, 9 the announcer's and 13 the column detail; each carries a
     * List of Album and fills the same list view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog shown in onCreate is dismissed for every reply, whatever its code.
            hideWaitDialog();
            switch (msg.what) {
                // album list loaded
                case XiMaLaYaProxy.TAG_ALBUMS:
                case XiMaLaYaProxy.TAG_GET_ALBUMS_BY_ANNOUNCER:
                    List<Album> albums = (List<Album>) msg.obj;
                    initListView(albums);
                    break;

                // column detail loaded
                case XiMaLaYaProxy.TAG_GET_COMLUMN_DETAIL:
                    List<Album> albumList = (List<Album>) msg.obj;
                    initListView(albumList);
                    break;
            }
        }
    };

    /**
     * albums is final so the click listener can capture it. Row positions index this same list, so
     * position 0 opens the first album the adapter shows.
     */
    private void initListView(final List<Album> albums) {
        lvAlbum.setAdapter(new AlbumAdapter(mBaseActivity, albums));
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = albums.get(position);
                AlbumDetailActivity.enterAlbumDetailActivity(mBaseActivity, album);
            }
        });
    }

}
