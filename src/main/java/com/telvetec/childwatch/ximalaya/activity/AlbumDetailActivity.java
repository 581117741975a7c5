/*
 * Shows one album handed over in the launching intent, then loads that album's tracks for a second
 * tab. onCreate builds the page, fills the header from the album through setData, shows a wait
 * dialog and asks XiMaLaYaProxy.getTracks for the track list. The reply comes back to mHandler,
 * which hides the dialog, fills the list and opens PlayActivity when a track is tapped. onClick
 * switches the two tabs, detail and tracks, by flipping their selected state, underlines and which
 * panel is visible.
 */
package com.telvetec.childwatch.ximalaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;
import com.telvetec.childwatch.ximalaya.XiMaLaYaProxy;
import com.telvetec.childwatch.ximalaya.adapter.TrackAdapter;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumDetailActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    private Album album;

    private RoundedImageView coverUrlMiddle;
    private TextView albumTitle;
    private TextView announer;
    private TextView albumPlayCount;
    private TextView detail;
    private TextView tracks;
    private ImageView detailUnderline;
    private ImageView tracksUnderline;
    private RelativeLayout llTrackIntro;
    private TextView tvTrackIntro;
    private ListView lvTrack;
    private List<Track> trackList;

    /**
     * Static launcher that puts the album into the intent under "album", the same key onCreate
     * reads with getParcelableExtra, so the Album must travel as a Parcelable. The new screen
     * slides in with push_left_acc, and the old one has no exit animation.
     */
    public static void enterAlbumDetailActivity(Activity activity, Album album) {
        Intent intent = new Intent(activity, AlbumDetailActivity.class);
        intent.putExtra("album", album);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so replies are
     * handled on the UI thread. Every message hides the wait dialog, including messages with an
     * unmatched what.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideWaitDialog();
            switch (msg.what) {
                // track list loaded
                case XiMaLaYaProxy.TAG_TRACKS:
                    // trackList is kept in a field so the click listener indexes the same list the
                    // adapter shows; positions map one to one.
                    trackList = (List<Track>) msg.obj;
                    // The tab label carries the count, so 12 tracks give "节目(12)".
                    tracks.setText("节目(" + trackList.size() + ")");
                    lvTrack.setAdapter(new TrackAdapter(mBaseActivity, trackList));
                    lvTrack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Track track = trackList.get(position);
                            // The track is stored in MyApp after startActivity returns. This still
                            // works because PlayActivity reads MyApp.getCurPlayTrack() in
                            // onResume, which runs on this same main thread only after this
                            // listener has finished.
                            PlayActivity.enterTracksActivity(mBaseActivity);
                            MyApp.setCurPlayTrack(track);
                        }
                    });
                    break;
            }
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backListener();
        View view = mInflater.inflate(R.layout.activity_track, null);
        addMainView(view);
        mTitleBar.setTitle("专辑详情");

        initView(view);

        // The album must be present: setData and the getTracks call below dereference it with no
        // null check. It is read after initView because setData writes into the views found there.
        album = getIntent().getParcelableExtra("album");

        LogUtils.i("AlbumDetailActivity.album = " + album.toString());

        setData();

        // The dialog is shown before the request is sent, so mHandler's hideWaitDialog always has
        // a dialog to close.
        creatWaitDialog(getString(R.string.loading)).show();

        // The numeric id is turned into a string by concatenation, so id 123 is sent as "123".
        XiMaLaYaProxy.getTracks(mHandler, album.getId() + "");

    }

    private void initView(View view) {
        coverUrlMiddle = (RoundedImageView) view.findViewById(R.id.cover_url_middle);
        albumTitle = (TextView) view.findViewById(R.id.album_title);
        announer = (TextView) view.findViewById(R.id.announer);
        albumPlayCount = (TextView) view.findViewById(R.id.album_play_count);
        detail = (TextView) view.findViewById(R.id.detail);
        detail.setOnClickListener(this);
        tracks = (TextView) view.findViewById(R.id.tracks);
        tracks.setOnClickListener(this);
        tracks.setSelected(true);
        detailUnderline = (ImageView) view.findViewById(R.id.detail_underline);
        tracksUnderline = (ImageView) view.findViewById(R.id.tracks_underline);
        llTrackIntro = (RelativeLayout) view.findViewById(R.id.ll_track_intro);
        tvTrackIntro = (TextView) view.findViewById(R.id.tv_track_intro);
        lvTrack = (ListView) view.findViewById(R.id.lv_track);
    }

    private void setData() {
        PicassoUtils.showImage(mBaseActivity, album.getCoverUrlMiddle(), coverUrlMiddle);
        albumTitle.setText(album.getAlbumTitle());
        tvTrackIntro.setText(album.getAlbumIntro());
        Announcer announcer = album.getAnnouncer();
        // A missing announcer leaves the label as "主播 : " with an empty nickname, instead of
        // throwing.
        this.announer.setText("主播 : " + (announcer == null ? "" : announcer.getNickname()));
        albumPlayCount.setText("播放 : " + album.getPlayCount() + "次");
    }

    /**
     * The two tabs exclude each other, and each branch sets all six views. The underline uses
     * INVISIBLE so it keeps its space, while the hidden panel uses GONE so the shown panel fills
     * the area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail:
                detail.setSelected(true);
                tracks.setSelected(false);
                detailUnderline.setVisibility(View.VISIBLE);
                tracksUnderline.setVisibility(View.INVISIBLE);
                llTrackIntro.setVisibility(View.VISIBLE);
                lvTrack.setVisibility(View.GONE);
                break;
            case R.id.tracks:
                detail.setSelected(false);
                tracks.setSelected(true);
                detailUnderline.setVisibility(View.INVISIBLE);
                tracksUnderline.setVisibility(View.VISIBLE);
                llTrackIntro.setVisibility(View.GONE);
                lvTrack.setVisibility(View.VISIBLE);
                break;
        }
    }


}
