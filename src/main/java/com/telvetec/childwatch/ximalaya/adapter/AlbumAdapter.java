/*
 * Feeds a list view with album rows. getView reuses the recycled row, or inflates the adapter's
 * layout when there is none. It then fills the cover through PicassoUtils, with a placeholder
 * image, and the title. Where the layout has them, it also fills the intro and a play-count label.
 * The album list is kept by reference, and a null list counts as empty.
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
import com.telvetec.childwatch.utils.PicassoUtils;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

/**
 * Album rows of an album list: cover, title, intro and play count.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    private final List<Album> albums;
    private final int layoutId;

    public AlbumAdapter(Context context, List<Album> albums) {
        this(context, albums, R.layout.item_album);
    }

    /** For layouts that show only some of the fields: the missing views are skipped. */
    protected AlbumAdapter(Context context, List<Album> albums, int layoutId) {
        this.context = context;
        this.albums = albums;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. getItem and getItemId call albums.get without a check, so
        // they must only get positions below this count.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return albums.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One adapter inflates only its own layoutId, so any recycled row already has that
        // layout's views.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        Album album = getItem(position);
        PicassoUtils.showImage(context, album.getCoverUrlMiddle(), R.mipmap.defalut_img,
                (ImageView) view.findViewById(R.id.album_cover));
        ((TextView) view.findViewById(R.id.album_name)).setText(album.getAlbumTitle());
        TextView intro = (TextView) view.findViewById(R.id.album_intro);
        // A layout without an intro view gets null here and skips the field. The title view is
        // looked up without a check, so every layout passed in needs album_name.
        if (intro != null) {
            intro.setText(album.getAlbumIntro());
        }
        TextView plays = (TextView) view.findViewById(R.id.album_plays);
        if (plays != null) {
            // For a play count of 1234 the label reads "播放 : 1234次".
            plays.setText("播放 : " + album.getPlayCount() + "次");
        }
        return view;
    }
}
