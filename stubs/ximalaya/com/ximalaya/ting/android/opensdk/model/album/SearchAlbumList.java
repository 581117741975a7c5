// Stand-in for the Ximalaya open SDK (not served by any registry): the albums found by search words.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class SearchAlbumList extends AlbumList {
    public SearchAlbumList(List<Album> albums) {
        super(albums);
    }
}
