// Stand-in for the Ximalaya open SDK (not served by any registry): the page of an album's tracks that holds the track last played.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class LastPlayTrackList extends TrackList {
    public LastPlayTrackList(List<Track> tracks) {
        super(tracks);
    }
}
