// Stand-in for the Ximalaya open SDK (not served by any registry): the album a track belongs to.
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
    private final long albumId;

    public SubordinatedAlbum(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }
}
