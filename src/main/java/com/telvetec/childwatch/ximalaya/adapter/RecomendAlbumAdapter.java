/*
 * Uses AlbumAdapter's row filling with the recommended-grid cell layout. Any intro or play-count
 * view that layout lacks is skipped by the parent's null checks.
 */
package com.telvetec.childwatch.ximalaya.adapter;

import android.content.Context;

import com.telvetec.childwatch.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

/**
 * The recommended albums grid: cover and title cells.
 */
public class RecomendAlbumAdapter extends AlbumAdapter {

    public RecomendAlbumAdapter(Context context, List<Album> albums) {
        super(context, albums, R.layout.item_recomend_album);
    }
}
