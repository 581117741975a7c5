/*
 * Opens PlayActivity on a track fetched through XiMaLaYaProxy and drives it with clicks, seek bar
 * drags and phone call states, checking the MediaPlayer shadows the screen creates. The setup
 * pauses the choreographer so the clock moves only through idleFor, makes every sound last LENGTH
 * through AppTestSupport, and records each ShadowMediaPlayer as it is made. stream() is the most
 * recent one, and the assertions check it. Every screen a test opens is kept in screens so that
 * close can destroy them afterwards.
 */
package com.telvetec.childwatch.ximalaya;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.ximalaya.activity.PlayActivity;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/** The player: the track's stream, progress, seeking, pause, previous and next, the play modes; a call pauses it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Every stream lasts a minute here. */
    private static final int LENGTH = 60000;

    /**
     * Holds every player shadow in creation order; the checks always read the last one.
     */
    private final List<ShadowMediaPlayer> streams = new ArrayList<ShadowMediaPlayer>();
    /**
     * Holds every controller a test opened, including the home screen from
     * ChildStoriesTest.kidsTab.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void streams() {
        // frames come only as the clock is idled forward: the turning cover does not move the clock on by itself
        ShadowChoreographer.setPaused(true);
        AppTestSupport.soundsPlay(LENGTH);
        // Robolectric calls this for each new MediaPlayer, including those made for the next or
        // previous track.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                streams.add(shadow);
            }
        });
    }

    /** Closed, so the screens stop their streams and leave the event bus. */
    @After
    public void close() {
        // Closes the newest screen first, so the player goes before the home screen it was opened
        // over.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player opened on a catalogue track, as the kids tab's track banner opens it. */
    private PlayActivity play(String trackId) {
        final List<Track> found = new ArrayList<Track>();
        XiMaLaYaProxy.getBatchTracks(new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                found.addAll((List<Track>) msg.obj);
            }
        }, trackId);
        idleFor(100);
        // If no track came back within the 100 ms, get(0) throws and the test fails there. The
        // track is stored before the screen is built, so the screen opens on it.
        MyApp.setCurPlayTrack(found.get(0));
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class).setup();
        screens.add(play);
        // Gives the screen 100 ms to set up and start its stream before the checks.
        idleFor(100);
        return play.get();
    }

    private ShadowMediaPlayer stream() {
        return streams.get(streams.size() - 1);
    }

    private static DataSource url(long trackId) {
        // The stream address the checks expect for a track id; it is compared with the player's
        // data source.
        return DataSource.toDataSource("http://localhost/ximalaya/track/" + trackId + ".mp3");
    }

    private void assertPlaying(PlayActivity play, long trackId, String title) {
        assertEquals(trackId, MyApp.getCurPlayTrack().getDataId());
        assertEquals(title, ChildStoriesTest.text(play, R.id.tv_track_title));
        assertEquals(url(trackId), stream().getDataSource());
        assertEquals(STARTED, stream().getState());
    }

    /** The user drags the seek bar to the given millisecond. */
    private static void seek(PlayActivity play, int millis) {
        SeekBar bar = (SeekBar) play.findViewById(R.id.seekbar);
        bar.setProgress(millis);
        // setProgress does not fire onStopTrackingTouch, so the listener is called by hand, as
        // when a finger lifts off the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void playsTheTrackWithProgressSeekingPauseAndSteps() {
        PlayActivity play = play("10101");
        assertPlaying(play, 10101, "小熊找妈妈");
        // The duration label comes from the track's own data: 312 s shows as 05:12. The seek bar's
        // maximum is the 60000 ms stream length.
        assertEquals("05:12", ChildStoriesTest.text(play, R.id.track_duration));
        assertEquals(LENGTH, ((SeekBar) play.findViewById(R.id.seekbar)).getMax());

        play.findViewById(R.id.track_play).performClick();
        assertEquals(PAUSED, stream().getState());
        seek(play, 6000);
        assertEquals("00:06", ChildStoriesTest.text(play, R.id.play_progress));
        idleFor(5000);
        assertEquals("00:06", ChildStoriesTest.text(play, R.id.play_progress));
        play.findViewById(R.id.track_play).performClick();
        idleFor(3000);
        // The drag put the progress at 6 s. The 5 s while paused add nothing, and the 3 s played
        // after add three, which gives 00:09.
        assertEquals("00:09", ChildStoriesTest.text(play, R.id.play_progress));
        assertEquals(STARTED, stream().getState());

        play.findViewById(R.id.track_next).performClick();
        idleFor(100);
        assertPlaying(play, 10102, "小熊过生日");
        play.findViewById(R.id.track_pre).performClick();
        idleFor(100);
        assertPlaying(play, 10101, "小熊找妈妈");
        play.findViewById(R.id.track_pre).performClick();
        // On the album's first track, previous shows a toast instead, and the stream is left
        // paused.
        assertEquals("此专辑前面没有啦", ShadowToast.getTextOfLatestToast());
        assertEquals(PAUSED, stream().getState());
    }

    /** The user pauses, drags the bar to a second before the end and plays on to the end. */
    private void playToTheEnd(PlayActivity play) {
        play.findViewById(R.id.track_play).performClick();
        // LENGTH - 1000 is 59000 ms, so the 1000 ms of play reach the end; the further 100 ms lets
        // the end of the track be handled.
        seek(play, LENGTH - 1000);
        idleFor(100);
        play.findViewById(R.id.track_play).performClick();
        idleFor(1000);
        idleFor(100);
    }

    @Test
    public void theEndOfATrackFollowsThePlayModeKeptInPreferences() {
        PlayActivity play = play("10103");
        View mode = play.findViewById(R.id.iv_play_mode);
        // One click stores mode 1. At the end in this mode the same track plays again from 00:00.
        mode.performClick();
        assertEquals(1, MyApp.getPreferences().getInt(PlayActivity.PLAY_MODE, 0));
        playToTheEnd(play);
        assertPlaying(play, 10103, "小熊和月亮");
        assertEquals("00:00", ChildStoriesTest.text(play, R.id.play_progress));

        mode.performClick();
        assertEquals(2, MyApp.getPreferences().getInt(PlayActivity.PLAY_MODE, 0));
        mode.performClick();
        // The modes cycle 1, 2, 0. In mode 0 the end of 10103 moves on to 10104, and the end of
        // 10104, the album's last track, gives a toast and keeps 10104.
        assertEquals(0, MyApp.getPreferences().getInt(PlayActivity.PLAY_MODE, 0));
        playToTheEnd(play);
        assertPlaying(play, 10104, "小熊学刷牙");
        playToTheEnd(play);
        assertEquals("此专辑后面没有啦", ShadowToast.getTextOfLatestToast());
        assertEquals(10104, MyApp.getCurPlayTrack().getDataId());
    }

    @Test
    public void aCallPausesTheStoryAndResumesItAfterAndThePlayBarFollows() {
        // The home screen is opened first, so its play bar's icon can be watched while the player
        // runs over it.
        screens.add(ChildStoriesTest.kidsTab(13800015002L));
        View playIcon = screens.get(0).get().findViewById(R.id.iv_play);
        PlayActivity play = play("10101");
        // While a story plays, the play bar's play icon is hidden.
        assertEquals(View.INVISIBLE, playIcon.getVisibility());

        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(100);
        assertEquals(PAUSED, stream().getState());
        assertEquals(View.VISIBLE, playIcon.getVisibility());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(100);
        assertPlaying(play, 10101, "小熊找妈妈");
        assertEquals(View.INVISIBLE, playIcon.getVisibility());
    }
}
