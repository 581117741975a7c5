/*
 * Drives OfflineMapActivity under Robolectric and checks its city lists, search, queued downloads,
 * long-press menu, loss of network and cache clearing. open() creates and resumes the activity
 * without laying it out, then waits until its query thread has ended and the main looper is idle.
 * After that, taps and long presses go straight to the list and dialog views. Every wait goes
 * through waitUntil, which passes each service intent the screen starts to a single
 * OfflineMapService, so queued downloads really run. Progress is read from the activity's mHashMap
 * statuses, the rows of the downloaded list, the DataSetObserver that record() adds, and the files
 * in the map folder.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.SDCardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline-map screen: the lists, downloads through OfflineMapService, the long-press menu, no network, clearing. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until open() runs, and close() checks for null before tearing it down.
     */
    private ActivityController<OfflineMapActivity> screen;
    private OfflineMapActivity map;
    /**
     * Built from the first started intent inside waitUntil; null in tests that never start the
     * service.
     */
    private ServiceController<OfflineMapService> service;
    /**
     * The folder the downloads write to; emptyQueue() reads it only after resetting
     * MapsInitializer.sdcardDir, so it follows that reset.
     */
    private File maps;
    /** Each state the downloaded list showed, in turn. */
    private final StringBuilder seen = new StringBuilder();
    /**
     * Keyed by city, it holds the last row text recorded for that city, so seen gains an entry
     * only when that city's row changes.
     */
    private final Map<String, String> last = new HashMap<String, String>();

    @Before
    public void emptyQueue() {
        // Static state outlives a test: the queue, and the folder other map screens set.
        MyApp.getcitys().clear();
        MapsInitializer.sdcardDir = "";
        // getMapPath is called after the reset above, so maps points at the folder the screen will
        // use in this test.
        maps = PathUtils.getInstance(app).getMapPath(app);
    }

    @After
    public void close() {
        new OfflineMapManager(app, null).stop(); // the stand-in's downloads outlive a test
        // Lifecycle calls run in Android's order, pause then stop then destroy, and only when
        // open() actually built the screen.
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    /** Opened without laying the window out: Robolectric takes seconds per layout of these lists, longer than a download. */
    private void open() {
        // No visible() call, so the lists are never measured or laid out; the helpers below build
        // row views through their adapters instead.
        screen = Robolectric.buildActivity(OfflineMapActivity.class).create().start().resume();
        map = screen.get();
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Both conditions are needed: the thread must have finished, and whatever it
                // posted to the main looper must have run, before the tests read the lists.
                return !map.queryThread.isAlive() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Notes each state the downloaded list shows, as it is redrawn (slow: only where nothing races the downloads). */
    private void record() {
        // The observer fires on every notifyDataSetChanged and rebuilds every row through getView,
        // which is why record() is kept out of tests that race downloads.
        downloadList().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < downloadList().getAdapter().getCount(); i++) {
                    String row = row(downloadList().getAdapter().getView(i, null, downloadList()));
                    // row() joins title, size and info with single spaces, so the text before the
                    // first space is the city's title.
                    String city = row.substring(0, row.indexOf(' '));
                    // If "北京市 55.14M 下载中 40%" arrives twice in a row, only the first is appended;
                    // a change to 41% is appended as a new entry.
                    if (!row.equals(last.get(city))) {
                        last.put(city, row);
                        seen.append(row).append('|');
                    }
                }
            }
        });
    }

    /** Runs the main looper (AppTestSupport) and hands each started service intent to the one OfflineMapService, as Android would. */
    private void waitUntil(final AppTestSupport.Condition condition) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() throws Exception {
                Intent started;
                // getNextStartedService removes the intent it returns, so the loop drains every
                // intent started since the previous pass.
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    // The service is created once, from the first intent; later intents go to
                    // onStartCommand on the same instance, as they would for a service that is
                    // already running.
                    if (service == null) service = Robolectric.buildService(OfflineMapService.class, started).create();
                    service.get().onStartCommand(started, 0, 1);
                }
                // The caller's condition is tested only after the pending intents have been
                // delivered.
                return condition.holds();
            }
        });
    }

    private void runFor(long millis) {
        // The end time is fixed once, so the looper keeps running and intents keep being delivered
        // for at least millis.
        final long end = System.currentTimeMillis() + millis;
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** Waits for one of the cities to be downloading (read from its state, quicker than its row) and names it. */
    private String waitLoading(final String... cities) {
        final String[] found = new String[1];
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                for (String city : cities) {
                    // A status of -1 is taken to mean downloading. If several cities match, the
                    // last one in argument order wins, and every named city must be a key of
                    // mHashMap.
                    if (map.mHashMap.get(city).status == -1) found[0] = city;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private void waitShown(final String city, final String info) {
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                String row = downloaded(city);
                // info is part of a regex: waitShown("广州市", "已下载") matches "广州市 41.00M 已下载", and
                // the \S+ stands for any size.
                return row != null && row.matches(city + " \\S+ " + info);
            }
        });
    }

    /** The map folder's files, once their sizes stay the same for a while: no download runs. */
    private String stillFiles() {
        // The first 150 ms lets already-queued work settle; the sizes taken before and after a
        // further 300 ms must then be equal, otherwise a file is still growing.
        runFor(150);
        long size = sizes();
        runFor(300);
        assertEquals(size, sizes());
        String[] names = maps.list();
        // A missing folder gives null here and is reported the same way as an empty folder.
        if (names == null) return "[]";
        // Sorted so that the result compares against a fixed string whatever order the file system
        // lists names in.
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    private long sizes() {
        long sum = 0;
        File[] files = maps.listFiles();
        // The files != null guard makes a missing folder sum to 0.
        for (int i = 0; files != null && i < files.length; i++) sum += files[i].length();
        return sum;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String row(View row) {
        // An empty size leaves two spaces, as in the group row "广东省  展开".
        return text(row, R.id.title) + " " + text(row, R.id.size) + " " + text(row, R.id.info);
    }

    private ListView downloadList() {
        return (ListView) map.findViewById(R.id.download_list);
    }

    private View downloadedRow(String city) {
        ListView list = downloadList();
        // Each row is rebuilt through getView because the unlaid-out ListView has no child views
        // to read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (city.equals(text(row, R.id.title))) return row;
        }
        return null;
    }

    /** What the downloaded list shows for the city ("name size state"), or null. */
    private String downloaded(String city) {
        View row = downloadedRow(city);
        return row == null ? null : row(row);
    }

    /** A tap on the all-cities list at that flat position. */
    private void tapCity(int position) {
        // The flat position counts expanded children: once group 4 (广东省) is open, position 5 is
        // its first city.
        map.mExpandable.performItemClick(null, position, position);
    }

    /** A long press on the city's row of the downloaded list; gives the menu's visible entries. */
    private List<String> longPress(String city) {
        View row = downloadedRow(city);
        // The row view from downloadedRow is passed with position and id 0; if the city is not
        // listed, the row is null.
        downloadList().getOnItemLongClickListener().onItemLongClick(downloadList(), row, 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<String>();
        // The order of this array fixes the order of the returned entries: pause, download,
        // update, delete.
        for (int id : new int[]{R.id.view_stop, R.id.view_download, R.id.view_update, R.id.view_delete}) {
            if (menu.findViewById(id).getVisibility() == View.VISIBLE) shown.add(text(menu.getWindow().getDecorView(), id));
        }
        return shown;
    }

    private void choose(int id) {
        // Acts on the latest dialog, so it must follow the longPress that opened the menu.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private ViewFlipper flipper() {
        return (ViewFlipper) map.findViewById(R.id.viewFlipper);
    }

    @Test
    public void listsCitiesByProvinceMunicipalitiesFirstAndFindsByTheStartOfAName() {
        // A city queued earlier that the city list no longer holds is passed over.
        cityBean gone = new cityBean();
        gone.cName = "旧城市";
        MyApp.getcitys().add(gone);
        open();
        // Nothing downloaded: the screen opens on all cities.
        assertEquals(1, flipper().getDisplayedChild());
        ExpandableListView all = map.mExpandable;
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < all.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(row(all.getExpandableListAdapter().getGroupView(i, false, null, all)));
        }
        // The four single-city groups come first and carry a size and a download action; the
        // province groups have an empty size.
        assertEquals(Arrays.asList("北京市 55.14M 下载", "上海市 47.08M 下载", "天津市 30.00M 下载", "重庆市 36.50M 下载",
                "广东省  展开", "江苏省  展开", "浙江省  展开"), groups);
        tapCity(4);
        // After the tap, group 4 is drawn as expanded, and its child at index 2 is a city row with
        // its own size.
        assertEquals("广东省  收起", row(all.getExpandableListAdapter().getGroupView(4, true, null, all)));
        assertEquals("珠海市 12.00M 下载", row(all.getExpandableListAdapter().getChildView(4, 2, false, null, all)));

        EditText search = (EditText) map.findViewById(R.id.city_edit);
        ListView found = (ListView) map.findViewById(R.id.search_list);
        search.setText("南");
        // The text-change handling runs on the looper, so the looper is run briefly before the
        // results are read.
        runFor(50);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("南京市 29.00M 下载", row(found.getAdapter().getView(0, null, found)));
        // 北京市 and 南京市 hold 京, but neither starts with it.
        search.setText("京");
        runFor(50);
        assertEquals(View.VISIBLE, map.findViewById(R.id.no_record_search).getVisibility());
        assertEquals("没有找到该城市", text(map.getWindow().getDecorView(), R.id.no_record_search));
        assertEquals(0, found.getCount());
        search.setText("");
        runFor(50);
        assertEquals(View.GONE, found.getVisibility());

        map.leftTitle.performClick();
        assertEquals(2, flipper().getDisplayedChild());
        assertEquals("还没有下载离线地图", text(map.getWindow().getDecorView(), R.id.no_record));
    }

    @Test
    public void queuedCitiesDownloadOneAfterAnotherShowingProgressAndTooBigIsRefused() {
        open();
        // Sets 重庆市's size to the available capacity multiplied by 1024 × 1024, so the tap at
        // position 3 is refused before anything is queued or a service is started.
        map.mHashMap.get("重庆市").citysize = SDCardUtil.getAvailableCapacity() * 1024 * 1024;
        tapCity(3);
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApp.getcitys().isEmpty());
        assertNull(shadowOf(app).peekNextStartedService());

        // Recording starts after the refusal, so seen holds only the two accepted downloads.
        record();
        tapCity(0);      // 北京市: a province of one city downloads at once
        tapCity(4);      // opens 广东省
        tapCity(5);      // 广州市
        waitShown("广州市", "已下载");
        String bj = "北京市 55.14M ", gz = "广州市 41.00M ";
        // Both cities are shown waiting first; then 北京市 runs through progress, 100%, unpacking and
        // done before 广州市 starts, which proves downloads run one at a time in queue order.
        assertTrue(seen.toString(), seen.toString().matches(bj + "等待中\\|" + gz + "等待中\\|"
                + "(" + bj + "下载中 \\d+%\\|)+" + bj + "下载中 100%\\|" + bj + "解压中\\|" + bj + "已下载\\|"
                + "(" + gz + "下载中 \\d+%\\|)+" + gz + "下载中 100%\\|" + gz + "解压中\\|" + gz + "已下载\\|"));
        assertTrue(new File(maps, "010.dat").exists());
        assertTrue(new File(maps, "020.dat").exists());
        // The queue empties once both downloads are done.
        assertTrue(MyApp.getcitys().isEmpty());
    }

    @Test
    public void longPressMenuPausesGoesOnUpdatesAndDeletes() throws Exception {
        // A 上海市 map of an older version is on the phone.
        FileWriter old = new FileWriter(new File(maps, "021.dat"));
        old.write("AMAP-OFFLINE 021 20140101\n");
        old.close();
        open();
        // The older file on disk puts 上海市 into the downloaded list already marked as having an
        // update.
        waitShown("上海市", "有更新");
        assertEquals(Arrays.asList("更新", "删除"), longPress("上海市"));
        choose(R.id.view_update);
        waitShown("上海市", "已下载");
        // The update replaces the old file with a full-size map.
        assertEquals(49371136, new File(maps, "021.dat").length());

        // Three cities queued; the one downloading is paused, and with it the queue.
        map.rightTitle.performClick();
        tapCity(0);
        tapCity(2);
        tapCity(3);
        // Any of the three queued cities may be the first to start, so the helper returns
        // whichever it was.
        String city = waitLoading("北京市", "天津市", "重庆市");
        assertEquals(Arrays.asList("暂停", "删除"), longPress(city));
        choose(R.id.view_stop);
        waitShown(city, "已暂停");
        // Once paused, the folder stops changing and the partial .tmp file is kept.
        assertTrue(stillFiles().contains(".tmp"));
        assertEquals(Arrays.asList("下载", "删除"), longPress(city));
        // Resuming restarts that city, and the rest of the queue follows until all three are done.
        choose(R.id.view_download);
        waitShown("北京市", "已下载");
        waitShown("天津市", "已下载");
        waitShown("重庆市", "已下载");
        assertEquals("[010.dat, 021.dat, 022.dat, 023.dat]", stillFiles());

        // A finished, current map offers only delete.
        assertEquals(Arrays.asList("删除"), longPress("上海市"));
        choose(R.id.view_delete);
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return downloaded("上海市") == null;
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[010.dat, 022.dat, 023.dat]", stillFiles());
    }

    @Test
    public void losingTheNetworkStopsTheDownload() {
        open();
        tapCity(0);
        waitLoading("北京市");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast reaches the screen as the system's
        // would.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitShown("北京市", "已暂停");
        // Only the partial download remains, and its size no longer changes.
        assertEquals("[010.tmp]", stillFiles());
        tapCity(0);
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheStopsDownloadsAndEmptiesQueueAndFolderOrTimesOut() {
        open();
        tapCity(0);
        // 北京市 finishes first, so the clearing has a downloaded map to deal with while 上海市 and 天津市
        // are queued.
        waitShown("北京市", "已下载");
        tapCity(1);
        tapCity(2);
        waitLoading("上海市");
        // leftTitle switches to the downloaded view, which holds the clear button.
        map.leftTitle.performClick();
        map.findViewById(R.id.clear_cache_map).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定清除所有离线地图吗？", text(ask.getWindow().getDecorView(), R.id.dialog_message));
        ask.findViewById(R.id.dialog_positive).performClick();
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && "正在删除…".equals(text(d.getWindow().getDecorView(), R.id.mj_tip));
            }
        });
        // With a map downloaded the clearing waits 5 s; here its 60 s time-out comes first.
        new ClearTask(map).run();
        // ClearTask.run() opens a new dialog, so the dialog to wait on is taken after that call.
        final Dialog deleting = ShadowDialog.getLatestDialog();
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return !deleting.isShowing() && !map.idThread.isAlive();
            }
        });
        assertEquals("清除超时，请重试", ShadowToast.getTextOfLatestToast());
        // The timed-out clearing still empties the queue but leaves 010.dat on disk.
        assertTrue(MyApp.getcitys().isEmpty());
        assertTrue(stillFiles().contains("010.dat"));

        // The second attempt finds no download running, empties the folder and leaves no timer
        // behind.
        map.findViewById(R.id.clear_cache_map).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return !map.idThread.isAlive() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("[]", stillFiles());
        assertTrue(MyApp.getcitys().isEmpty());
        assertNull(map.mTimer);
    }
}
