// Stand-in for the Ximalaya open SDK (not served by any registry): the tracks asked for by id.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class BatchTrackList extends TrackList {
    public BatchTrackList(List<Track> tracks) {
        super(tracks);
    }
}
