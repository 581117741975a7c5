// Stand-in for the Ximalaya open SDK (not served by any registry): an album's latest track.
package com.ximalaya.ting.android.opensdk.model.album;

public class UpdateBatch {
    private final long albumId;
    private final long trackId;
    private final String trackTitle;

    public UpdateBatch(long albumId, long trackId, String trackTitle) {
        this.albumId = albumId;
        this.trackId = trackId;
        this.trackTitle = trackTitle;
    }

    @Override
    public String toString() {
        return "UpdateBatch{albumId=" + albumId + ", trackId=" + trackId + ", trackTitle=" + trackTitle + "}";
    }
}
