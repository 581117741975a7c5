/*
 * Feeds a list view with an album's track rows. It reuses the recycled row or inflates item_track,
 * then fills the small cover through PicassoUtils with a placeholder, the title, and the duration
 * as formatted by NumUtil.secToTime. A null track list counts as empty.
 */
package com.telvetec.childwatch.ximalaya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.NumUtil;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

/**
 * Track rows of an album: cover, title and duration.
 */
public class TrackAdapter extends BaseAdapter {

    private final Context context;
    private final List<Track> tracks;

    public TrackAdapter(Context context, List<Track> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. getItem and getItemId index the list directly, so they must
        // only get positions below this count.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Track getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the track's data id, not its position, so a row keeps its id when the list
        // order changes.
        return tracks.get(position).getDataId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
        Track track = getItem(position);
        // All three views are looked up without null checks, so item_track must contain
        // track_cover, track_name and track_time.
        PicassoUtils.showImage(context, track.getCoverUrlSmall(), R.mipmap.defalut_img,
                (ImageView) view.findViewById(R.id.track_cover));
        ((TextView) view.findViewById(R.id.track_name)).setText(track.getTrackTitle());
        ((TextView) view.findViewById(R.id.track_time)).setText(NumUtil.secToTime(track.getDuration()));
        return view;
    }
}
