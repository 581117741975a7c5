/*
 * Drives the kids tab, the album list, album detail and search screens under Robolectric, clicking
 * as a parent would and checking which activity each click starts and which ids its lists hold.
 * Each check pulls the next started intent with next, then builds that screen from it with open
 * and idles the main looper so posted replies reach its views. MyApp's current track is static
 * state shared by every test: it decides whether the play bar opens the album list or the player,
 * so nothingPlays clears it before each test. PlayerTest reuses kidsTab and text.
 */
package com.telvetec.childwatch.ximalaya;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.view.TitleBarView;
import com.telvetec.childwatch.view.tab.TabChildFragment;
import com.telvetec.childwatch.ximalaya.activity.AlbumDetailActivity;
import com.telvetec.childwatch.ximalaya.activity.AlbumListActivity;
import com.telvetec.childwatch.ximalaya.activity.PlayActivity;
import com.telvetec.childwatch.ximalaya.activity.SearchActivity;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The kids tab, the album lists, an album's detail and the search, as a parent taps through them. */
@RunWith(RobolectricTestRunner.class)
public class ChildStoriesTest {

    /**
     * Runs the tasks already due on the main looper without moving the clock, so replies that were
     * posted reach the views before they are read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen of a phone logged in with its watch, the kids tab chosen and its three replies shown. */
    static ActivityController<HomeActivity> kidsTab(long phone) {
        // Each test logs in its own phone number; PlayerTest uses a different one with the same
        // watch.
        AppTestSupport.login(phone, "CW2001A");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_child_tabview).performClick();
        // Unlike idle, this moves the clock on 200 ms and runs everything due in that time, so the
        // tab's delayed work finishes too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    /** The screen started next, checked to be the expected one. */
    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls see
        // the started screens in order. If nothing was started it gives null, and getComponent
        // fails the test with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume before idle lets its requests
        // answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static List<Long> ids(Activity screen, int listId) {
        Adapter list = ((AdapterView<?>) screen.findViewById(listId)).getAdapter();
        List<Long> ids = new ArrayList<Long>();
        // An adapter that is not set yet counts as empty, so a list whose data never came back
        // gives an empty list rather than an exception.
        for (int i = 0; list != null && i < list.getCount(); i++) ids.add(list.getItemId(i));
        return ids;
    }

    private static void tap(Activity screen, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // No row view is passed; the click listener gets only the position and the adapter's id
        // for it.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private static long albumOf(Intent intent) {
        return ((Album) intent.getParcelableExtra("album")).getId();
    }

    private static AlbumListActivity albumList(String tagName, String source, String aid) {
        // A bare Activity calls the static starter, so the intent checked is exactly the one
        // enterAlbumListActivity builds from the three strings.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumListActivity.enterAlbumListActivity(host, tagName, source, aid);
        return open(AlbumListActivity.class, next(host, AlbumListActivity.class));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Before
    public void nothingPlays() {
        // Without this, a track set by an earlier test would make the play bar open the player
        // instead of the album list.
        MyApp.setCurPlayTrack(null);
    }

    @Test
    public void kidsTabShowsBannersTagsAlbumsAndOpensThem() {
        ActivityController<HomeActivity> screen = kidsTab(13800015001L);
        HomeActivity home = screen.get();

        // the play bar with nothing played opens the album list, the search icon the search
        home.findViewById(R.id.play_bar).performClick();
        next(home, AlbumListActivity.class);
        View kids = home.getFragmentOper(2).getFragment().getView();
        ViewGroup titleBar = (ViewGroup) kids.findViewById(R.id.layout_titlebar);
        titleBar.getChildAt(1).performClick();
        next(home, SearchActivity.class);

        // banners of types 1, 2, 3 and 9 (not 4): announcer, album, track, column
        ViewPager pages = (ViewPager) ((XBanner) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(4, pages.getAdapter().getCount());
        ((View) pages.getAdapter().instantiateItem(pages, 0)).performClick();
        Intent announcer = next(home, AlbumListActivity.class);
        assertEquals(Arrays.asList("小鹿姐姐讲故事", "bannerUid", "501"), Arrays.asList(announcer.getStringExtra("tagName"),
                announcer.getStringExtra("source"), announcer.getStringExtra("aid")));
        ((View) pages.getAdapter().instantiateItem(pages, 1)).performClick();
        // The album banner's screen is checked only after idle has run the queued work; the detail
        // intent carries album 102.
        idle();
        assertEquals(102, albumOf(next(home, AlbumDetailActivity.class)));
        ((View) pages.getAdapter().instantiateItem(pages, 2)).performClick();
        idle();
        next(home, PlayActivity.class);
        // The track banner stores track 10101 as the current track, and that is why the play bar
        // later opens the player.
        assertEquals(10101, MyApp.getCurPlayTrack().getDataId());
        ((View) pages.getAdapter().instantiateItem(pages, 3)).performClick();
        Intent column = next(home, AlbumListActivity.class);
        assertEquals("columnId", column.getStringExtra("source"));
        assertEquals("901", column.getStringExtra("aid"));

        // now a track is set, the play bar opens the player
        home.findViewById(R.id.play_bar).performClick();
        next(home, PlayActivity.class);

        // six tags; a tag opens its album list
        Adapter tags = ((AdapterView<?>) home.findViewById(R.id.hlv_tags)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tags.getCount(); i++) names.add(((Tag) tags.getItem(i)).getTagName());
        assertEquals(Arrays.asList("爱听故事", "儿歌大全", "国学历史", "英文磨耳朵", "家教", "科普涨知识"), names);
        // Position 3 is the fourth name in the list above, so its album list carries that tag's
        // name.
        tap(home, R.id.hlv_tags, 3);
        assertEquals("英文磨耳朵", next(home, AlbumListActivity.class).getStringExtra("tagName"));

        // the recommended albums of the children's category, most played first; one opens its detail
        assertEquals(Arrays.asList(101L, 102L, 106L, 103L, 104L, 107L, 105L), ids(home, R.id.gv));
        tap(home, R.id.gv, 2);
        // Position 2 is the third id in the grid's order, 106.
        assertEquals(106, albumOf(next(home, AlbumDetailActivity.class)));
        home.findViewById(R.id.tv_more).performClick();
        next(home, AlbumListActivity.class);

        // a refresh whose replies come after the screen closed does no harm
        ((TabChildFragment) home.getFragmentOper(2).getFragment()).onRefresh();
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void albumListsByAnnouncerColumnAndTag() {
        // These are the same three extras the announcer banner sent in the first test.
        AlbumListActivity announcer = albumList("小鹿姐姐讲故事", "bannerUid", "501");
        assertEquals("小鹿姐姐讲故事", ((TitleBarView) announcer.findViewById(R.id.scroller_title_bar)).getTitleView().getText());
        assertEquals(Arrays.asList(101L, 106L), ids(announcer, R.id.lv_album));
        tap(announcer, R.id.lv_album, 1);
        assertEquals(106, albumOf(next(announcer, AlbumDetailActivity.class)));

        assertEquals(Arrays.asList(101L, 104L, 106L), ids(albumList("暑假必听", "columnId", "901"), R.id.lv_album));
        // Empty source and aid list the tag's albums. With an empty tag name as well, the default
        // title shows and all seven recommended albums from the kids tab are listed.
        assertEquals(Arrays.asList(101L, 107L), ids(albumList("爱听故事", "", ""), R.id.lv_album));
        AlbumListActivity all = albumList("", "", "");
        assertEquals("今日推荐", ((TitleBarView) all.findViewById(R.id.scroller_title_bar)).getTitleView().getText());
        assertEquals(7, ids(all, R.id.lv_album).size());
    }

    @Test
    public void albumDetailShowsTheAlbumAndATrackOpensThePlayer() {
        AlbumListActivity stories = albumList("爱听故事", "", "");
        tap(stories, R.id.lv_album, 0);
        // Row 0 of that tag's list is album 101, so the detail shows that album.
        AlbumDetailActivity detail = open(AlbumDetailActivity.class, next(stories, AlbumDetailActivity.class));

        assertEquals("小熊的睡前故事", text(detail, R.id.album_title));
        assertEquals("主播 : 小鹿姐姐", text(detail, R.id.announer));
        assertEquals("播放 : 1520000次", text(detail, R.id.album_play_count));
        // The count in brackets matches the four track ids below it.
        assertEquals("节目(4)", text(detail, R.id.tracks));
        assertEquals(Arrays.asList(10101L, 10102L, 10103L, 10104L), ids(detail, R.id.lv_track));
        // The detail button swaps the track list out for the album's introduction.
        detail.findViewById(R.id.detail).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_track_intro).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lv_track).getVisibility());
        assertEquals("每晚一个温暖的小故事，陪宝宝安心入睡。", text(detail, R.id.tv_track_intro));

        // Row 1 is track 10102; tapping it makes that the current track and starts the player.
        tap(detail, R.id.lv_track, 1);
        next(detail, PlayActivity.class);
        assertEquals(10102, MyApp.getCurPlayTrack().getDataId());
    }

    @Test
    public void searchFindsAlbumsByWords() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText words = (EditText) search.findViewById(R.id.et_search_word);

        search.findViewById(R.id.btn_search).performClick();
        // With the box empty the toast appears at once and no idle is needed, since no search
        // reply is awaited.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        words.setText("故事");
        search.findViewById(R.id.btn_search).performClick();
        idle();
        assertEquals(Arrays.asList(101L, 103L, 107L), ids(search, R.id.lv_search_album));
        tap(search, R.id.lv_search_album, 2);
        assertEquals(107, albumOf(next(search, AlbumDetailActivity.class)));

        words.setText("恐龙");
        search.findViewById(R.id.btn_search).performClick();
        idle();
        assertEquals("没有找到相关专辑", ShadowToast.getTextOfLatestToast());
        // A search with no results leaves the list with no items, so the three albums from the
        // search before are no longer shown.
        assertEquals(0, ids(search, R.id.lv_search_album).size());
    }
}
