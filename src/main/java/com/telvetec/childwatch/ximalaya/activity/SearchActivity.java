/*
 * Lets the user type words and search the children's album category. The result list opens an
 * album's detail when an item is tapped. search checks the words, shows a wait dialog and starts
 * the request through XiMaLaYaProxy. The reply comes back on mHandler, which closes the dialog and
 * hands the albums to showAlbums.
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
import android.widget.EditText;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.ximalaya.XiMaLaYaProxy;
import com.telvetec.childwatch.ximalaya.adapter.AlbumAdapter;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

/**
 * Searches the children's category (6, as the album lists use) for albums by words; a found album
 * opens its detail.
 */
public class SearchActivity extends ScrollerBaseUIActivity {

    private EditText etSearch;
    private ListView lvAlbum;

    public static void enterSearchActivit(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
        // Slides the new screen in, with no animation for the screen being left.
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(R.string.search_album_title);
        backListener();
        View view = mInflater.inflate(R.layout.activity_search_album, null);
        addMainView(view);
        etSearch = (EditText) view.findViewById(R.id.et_search_word);
        lvAlbum = (ListView) view.findViewById(R.id.lv_search_album);
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Surrounding spaces are trimmed. Empty or all-space input only shows a hint toast and
        // sends no request.
        String words = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(words)) {
            ToastUtils.showShortToast(mBaseActivity, R.string.search_album_no_words);
            return;
        }
        hideSoftInputMethod();
        // The dialog is closed by mHandler when any message arrives, whatever its type.
        creatWaitDialog(getString(R.string.loading)).show();
        XiMaLaYaProxy.getSearchedAlbums(mHandler, "6", words);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideWaitDialog();
            // Only the search-result message shows albums; other message types just close the
            // dialog.
            if (msg.what == XiMaLaYaProxy.TAG_SEARCH_ALBUMS) {
                showAlbums((List<Album>) msg.obj);
            }
        }
    };

    private void showAlbums(final List<Album> albums) {
        // An empty or null result shows a toast, but the adapter below is still replaced, so any
        // earlier results disappear.
        if (albums == null || albums.isEmpty()) {
            ToastUtils.showShortToast(mBaseActivity, R.string.search_album_none);
        }
        lvAlbum.setAdapter(new AlbumAdapter(mBaseActivity, albums));
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was given, so each row opens its
                // own album.
                AlbumDetailActivity.enterAlbumDetailActivity(mBaseActivity, albums.get(position));
            }
        });
    }
}
