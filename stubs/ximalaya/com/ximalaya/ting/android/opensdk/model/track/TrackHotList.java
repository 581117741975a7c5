// Stand-in for the Ximalaya open SDK (not served by any registry): the most played tracks of a category.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackHotList extends TrackList {
    public TrackHotList(List<Track> tracks) {
        super(tracks);
    }
}
