// Stand-in for the Ximalaya open SDK (not served by any registry): the albums related to one album.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class RelativeAlbums {
    private final List<Album> relativeAlbumList;

    public RelativeAlbums(List<Album> relativeAlbumList) {
        this.relativeAlbumList = relativeAlbumList;
    }

    public List<Album> getRelativeAlbumList() {
        return relativeAlbumList;
    }
}
