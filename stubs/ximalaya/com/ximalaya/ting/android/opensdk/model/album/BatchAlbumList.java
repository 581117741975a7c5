// Stand-in for the Ximalaya open SDK (not served by any registry): the albums asked for by id.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class BatchAlbumList extends AlbumList {
    public BatchAlbumList(List<Album> albums) {
        super(albums);
    }
}
