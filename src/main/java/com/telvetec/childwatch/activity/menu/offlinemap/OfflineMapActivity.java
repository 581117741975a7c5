/*
 * Shows offline map cities on three pages of a ViewFlipper. Page 0 lists downloaded or queued
 * cities, page 1 holds the province list and search results, and page 2 shows a no-record message.
 * The two title tabs switch between the first two pages. Taps and long taps read a cityBean from
 * the row's tag or from provinceCities, and the city's status code decides whether to queue a
 * download or open a menu of stop, download, update and delete. Work is sent to OfflineMapService
 * as intents with an "operate" extra, and local broadcasts to mBroadCast bring results back before
 * refreshViews redraws the lists.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.SDCardUtil;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.EditDialog;
import com.telvetec.childwatch.view.dialog.MJDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 离线地图界面
 */
public class OfflineMapActivity extends ScrollerBaseUIActivity {

    /**
     * The tab that is currently selected. refreshViews compares it with rightTitle to pick the
     * page, so it must always hold leftTitle or rightTitle after initTitleBar.
     */
    private View curSeletedTitle;
    public TextView leftTitle, rightTitle;
    private ViewFlipper viewFlipper;
    // 查询结果
    private ListView searchListView;
    // 已下载结果
    private ListView downloadList;
    //可下载城市列表
    public ExpandableListView mExpandable;
    // 提示
    private TextView noRecord;
    private TextView promptTxt;
    // 搜索
    private EditText cityEdit;
    private CityAdapter cityAdapter;
    private DownCityAdapter downAdapter;
    private ExpandableAdapter expandableAdapter;
    /**
     * Group rows of the expandable list. provinceCities holds the cities of each province at the
     * same index, and the group and child click handlers index it by groupPosition.
     */
    public List<cityBean> provinces = new ArrayList<cityBean>();
    public List<List<cityBean>> provinceCities = new ArrayList<List<cityBean>>();
    /**
     * Cities shown on the downloaded page. downMap appends to it only when the city is not already
     * present, so the list holds no duplicates by equals.
     */
    public List<cityBean> alreadyDownMaps = new ArrayList<cityBean>();
    public List<cityBean> searchLists = new ArrayList<cityBean>();
    /**
     * Source for searchMap, which scans its values by name prefix; the keys are not read in this
     * class.
     */
    public HashMap<String, cityBean> mHashMap = new HashMap<String, cityBean>();
    public Context mContext;
    public OfflineMapManager offlineMapManager;
    /**
     * One-shot timer from startClearTimer; it is cancelled and replaced on each start and
     * cancelled in onDestroy.
     */
    public Timer mTimer;
    public Handler mHandler;
    private MJDialog mjDialog;
    public Thread idThread;
    /**
     * Holds the QueryMapThread started by offlineMapInit; stopQueryThread interrupts it and drops
     * it.
     */
    public Thread queryThread;
    private InputMethodManager mInputMethodManager;
    private View clearCacheMapLayout, clearMapLayout;


    /**
     * Replaces the centre of the title bar with the two tabs and marks the left tab selected, so
     * refreshViews first picks between the downloaded page and the empty page.
     */
    private void initTitleBar() {
        View titleCenterView = getLayoutInflater().inflate(
                R.layout.layout_offline_city_ext_title, null);
        leftTitle = (TextView) titleCenterView.findViewById(R.id.ext_title_left);
        leftTitle.setOnClickListener(titleBtnLisener);
        rightTitle = (TextView) titleCenterView.findViewById(R.id.ext_title_right);
        rightTitle.setOnClickListener(titleBtnLisener);
        mTitleBar.setTitleCenterView(titleCenterView);
        mTitleBar.titleHide();
        leftTitle.setSelected(true);
        curSeletedTitle = leftTitle;
    }

    /**
     * Both tabs share one listener, which receives the activity.
     */
    private View.OnClickListener titleBtnLisener = new BtuSeletedListener(this);
    private View.OnClickListener showDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showClearDialog();
        }
    };


    /**
     * 下载地图
     */

    public void downMap(cityBean city) {
        // A null city is ignored without any message.
        if (city != null) {
            // The network check comes before the storage check, so with no network the user sees
            // only the network error.
            boolean flag = NetUtils.isNetConnected(OfflineMapActivity.this);
            if (!flag) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.error_code_10_));
                return;
            }
            // A result of -1 is treated as a storage error, and nothing is queued.
            long available = SDCardUtil.getAvailableCapacity();
            if (available == -1) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.update_content_error_sdcard_error));
            } else {
                // totalSize adds up citysize over every city already in the shared MyApp queue,
                // skipping null entries, and adds this city only if it is not yet queued, so a
                // repeated tap does not count it twice.
                long totalSize = 0;
                if (MyApp.getcitys().size() > 0) {
                    Iterator<cityBean> iter = MyApp.getcitys().iterator();
                    while (iter.hasNext()) {
                        cityBean currentcityitem = iter.next();
                        if (currentcityitem != null) {
                            totalSize = totalSize + currentcityitem.citysize;
                        }
                    }
                }
                if (!MyApp.getcitys().contains(city)) {
                    totalSize = totalSize + city.citysize;
                }
                // available is scaled by 1024*1024, so it is taken as megabytes, while totalSize
                // plus a 100 MB reserve is in bytes. For example, available 500 gives 524,288,000;
                // a 300 MB queue (314,572,800) plus 104,857,600 is 419,430,400, so the download
                // goes ahead.
                if (available * 1024 * 1024 < totalSize + 1024 * 1024 * 100) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.update_content_error_sdcard_no_space));
                    return;
                }
                // The city is added to the shared queue only after the space check passes, so a
                // refused city is never queued.
                if (!MyApp.getcitys().contains(city)) {
                    MyApp.getcitys().add(city);
                }
                // Status -3 marks the city as waiting, with a waiting text. The click handlers
                // accept -3 too, so tapping the city again calls downMap once more, and the
                // contains checks keep the lists from growing.
                city.status = -3;
                city.downloadInfo = mContext.getString(R.string.offline_map_city_info_waitting);
                if (!alreadyDownMaps.contains(city)) {
                    alreadyDownMaps.add(city);
                }
                refreshViews();
                // Operate 1 carries both code and name; the service downloads by name and falls
                // back to the code only when the name is null.
                Intent it = new Intent(mContext, OfflineMapService.class);
                it.putExtra("operate", 1);
                it.putExtra("code", city.code);
                it.putExtra("name", city.cName);
                startService(it);
            }
        }
    }

    /**
     * 根据城市状态显示操作菜单
     **/

    public void operateDialog(final cityBean city, final int type) {
        // type is the city's status. For -1 the dialog leaves stop and delete; for -2 it leaves
        // download and delete; for 2 it leaves update and delete; for 3, -3 and -4 it leaves
        // delete only. Any other value keeps all four, though the long-click handlers pass only
        // these six.
        if (city != null) {

            final EditDialog dialog = new EditDialog(this);
            View contentView = mInflater
                    .inflate(R.layout.layout_offline_city_dialog_menu, null);
            View viewStop = contentView.findViewById(R.id.view_stop);
            View viewDownload = contentView.findViewById(R.id.view_download);
            View viewUpdate = contentView.findViewById(R.id.view_update);
            View viewDelete = contentView.findViewById(R.id.view_delete);
            if (type == -1) {
                viewDownload.setVisibility(View.GONE);
                viewUpdate.setVisibility(View.GONE);
            } else if (type == -2) {
                viewStop.setVisibility(View.GONE);
                viewUpdate.setVisibility(View.GONE);
            } else if (type == 2) {
                viewDownload.setVisibility(View.GONE);
                viewStop.setVisibility(View.GONE);
            } else if (type == 3) {
                viewDownload.setVisibility(View.GONE);
                viewStop.setVisibility(View.GONE);
                viewUpdate.setVisibility(View.GONE);
            } else if (type == -3) {
                viewDownload.setVisibility(View.GONE);
                viewStop.setVisibility(View.GONE);
                viewUpdate.setVisibility(View.GONE);
            } else if (type == -4) {
                viewDownload.setVisibility(View.GONE);
                viewStop.setVisibility(View.GONE);
                viewUpdate.setVisibility(View.GONE);
            }

            // Each action listener receives the activity, the dialog and the city, so it can act
            // on the city and close this dialog.
            viewDownload.setOnClickListener(new viewdownload(this, dialog, city));

            viewStop.setOnClickListener(new viewstop(this, dialog, city));

            viewUpdate.setOnClickListener(new viewUpdate(this, dialog, city));

            viewDelete.setOnClickListener(new viewDelete(this, dialog, city));

            dialog.setTitle(R.string.prompt);
            dialog.setDialogBody(contentView);
            dialog.show();
        }
    }

    /**
     * Registered in onCreate with the local broadcast manager for the update, delete and download
     * actions, and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadCast = new BroadCast(this);

    /**
     * Operate 3. The service removes the city from the shared queue by name, broadcasts the delete
     * action and removes the map.
     */
    public void deleteCity(String cityname, String citycode) {
        Intent it = new Intent(mContext, OfflineMapService.class);
        it.putExtra("operate", 3);
        it.putExtra("code", citycode);
        it.putExtra("name", cityname);
        startService(it);
    }

    public void showDialog() {
        // Exceptions from showing the dialog are caught and dropped; the dialog is only shown when
        // it is not already on screen.
        try {
            if (mjDialog != null && !mjDialog.isShowing()) {
                mjDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 搜索地图
     */

    private void searchMap(String string) {

        // Searching always switches to page 1, whichever tab is selected.
        viewFlipper.setDisplayedChild(1);
        // A null or blank query hides both the result list and the no-match prompt.
        if (string == null) {
            searchListView.setVisibility(View.GONE);
            promptTxt.setVisibility(View.GONE);
        } else {
            String city = string.trim();
            if (city.length() == 0) {
                searchListView.setVisibility(View.GONE);
                promptTxt.setVisibility(View.GONE);
            } else {
                // The results are rebuilt on every text change from a prefix match on cName after
                // trimming, so " Ba " matches names starting with "Ba". Their order follows
                // HashMap iteration and is not sorted.
                searchLists.clear();
                Iterator iterator = mHashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    cityBean curcC = (cityBean) entry.getValue();
                    if (curcC.cName.startsWith(city)) {
                        searchLists.add(curcC);
                    }
                }
                if (searchLists.size() > 0) {
                    promptTxt.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    cityAdapter.notifyDataSetChanged();
                } else {
                    // With no matches the list view keeps its earlier visibility, now with no rows,
                    // and the prompt is shown.
                    promptTxt.setVisibility(View.VISIBLE);
                    cityAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Mirrors showDialog: it dismisses only a dialog that is showing and drops any exception.
     */
    public void dismissDialog() {
        try {
            if (mjDialog != null && mjDialog.isShowing()) {
                mjDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void selectTitle(boolean isLeft) {
        // The keyboard is hidden first, so switching tabs also closes it over the search box.
        mInputMethodManager.hideSoftInputFromWindow(cityEdit.getWindowToken(),
                0);
        if (isLeft) {
            if (curSeletedTitle != leftTitle) {
                if (curSeletedTitle != null) {
                    curSeletedTitle.setSelected(false);
                }
                leftTitle.setSelected(true);
                curSeletedTitle = leftTitle;
            }
            // The left tab shows page 0, or page 2 with the no-record text when nothing is
            // downloaded or queued.
            if (alreadyDownMaps.size() == 0) {
                noRecord.setText(R.string.offline_map_city_no_record);
                viewFlipper.setDisplayedChild(2);
            } else {
                viewFlipper.setDisplayedChild(0);
            }
        } else {
            if (curSeletedTitle != rightTitle) {
                if (curSeletedTitle != null) {
                    curSeletedTitle.setSelected(false);
                }
                rightTitle.setSelected(true);
                curSeletedTitle = rightTitle;
            }
            // The right tab shows page 2 with the loading text until provinces is filled;
            // otherwise it shows page 1 with the no-match prompt hidden.
            if (provinces.size() == 0) {
                noRecord.setText(R.string.offline_map_city_no_record_load);
                viewFlipper.setDisplayedChild(2);
            } else {
                viewFlipper.setDisplayedChild(1);
                promptTxt.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Operate 2 asks the service to update every downloaded city.
     */
    public void updateMaps() {
        Intent it = new Intent(mContext, OfflineMapService.class);
        it.putExtra("operate", 2);
        startService(it);
    }

    /**
     * Operate 5 pauses the service's map manager.
     */
    public void stopDown() {
        Intent it = new Intent(mContext, OfflineMapService.class);
        it.putExtra("operate", 5);
        startService(it);
    }

    private void stopQueryThread() {
        // interrupt only signals the thread, and the reference is cleared only when the thread is
        // still alive. A finished thread stays referenced until offlineMapInit replaces it.
        if (queryThread != null && queryThread.isAlive()) {
            queryThread.interrupt();
            queryThread = null;
        }
    }

    public void offlineMapInit() {
        // Any earlier query thread is interrupted before a new QueryMapThread starts, so at most
        // one is held in queryThread.
        stopQueryThread();
        queryThread = new Thread(new QueryMapThread(this));
        queryThread.start();
    }


    public void refreshViews() {
        // Nothing is redrawn once the activity is finishing.
        if (!isFinishing()) {
            downAdapter.notifyDataSetChanged();
            expandableAdapter.notifyDataSetChanged();
            // The search adapter is refreshed only when there are results; an empty result list
            // was already refreshed by searchMap.
            if (searchLists != null && searchLists.size() > 0) {
                cityAdapter.notifyDataSetChanged();
            }
            // Picks the page by the same rules as selectTitle, but does not touch the search
            // prompt.
            if (curSeletedTitle == rightTitle) {
                if (provinces.size() == 0) {
                    noRecord.setText(R.string.offline_map_city_no_record_load);
                    viewFlipper.setDisplayedChild(2);
                } else {
                    viewFlipper.setDisplayedChild(1);
                }
            } else {
                if (alreadyDownMaps.size() == 0) {
                    noRecord.setText(R.string.offline_map_city_no_record);
                    viewFlipper.setDisplayedChild(2);
                } else {
                    viewFlipper.setDisplayedChild(0);
                }
            }

        }
    }

    public void showClearDialog() {
        final EditDialog dialog = new EditDialog(this);
        dialog.setTitle(R.string.prompt);
        dialog.setBodyText(R.string.clear_cache_map_dialog_content);
        // Cancel and confirm each get the dialog so they can close it; the clearing is done by
        // RightButton.
        dialog.setMiddleButton(R.string.cancel, new MiddleButtonListener(this, dialog), R.style.button_default);
        dialog.setRightButton(R.string.clear_cache_map_dialog_button, new RightButton(this, dialog), R.style.button_default);
        dialog.show();
    }

    public void startClearTimer() {
        // The earlier timer is cancelled before a new one is made, so only one 60-second ClearTask
        // is pending.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new ClearTask(this), 60 * 1000);

        // An earlier IdThread still running is interrupted, and a new one is started in its place.
        if (idThread != null && idThread.isAlive()) {
            idThread.interrupt();
        }
        idThread = new Thread(new IdThread(this));
        idThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitle(R.string.offline_map_city_title);
        backListener();
        initTitleBar();

        mContext = OfflineMapActivity.this;
        mHandler = new Handler();
        mInputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // The shared offline map flag ends up true after this check.
        if (!MyApp.getOfflineMapFalg()) {
            MyApp.setOfflineMapFalg(true);
        }
        // This manager gets a null download listener, so download progress reaches the screen
        // through the service's broadcasts.
        offlineMapManager = new OfflineMapManager(this, null);

        // The dialog cannot be cancelled by the user; showDialog and dismissDialog control it.
        mjDialog = new MJDialog(this);
        mjDialog.setTipTxt(getString(R.string.loading_delete));
        mjDialog.setCancelable(false);
        View view = mInflater.inflate(R.layout.layout_offline_city, null);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        cityEdit = (EditText) view.findViewById(R.id.city_edit);
        // Each text change runs searchMap on the full current text.
        cityEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                searchMap(s.toString());

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Both the clear-cache view and its empty-state variant open the same confirm dialog.
        clearMapLayout = view.findViewById(R.id.clear_cache_map);
        clearMapLayout.setOnClickListener(showDialogListener);

        clearCacheMapLayout = view.findViewById(R.id.clear_cache_map_null);
        clearCacheMapLayout.setOnClickListener(showDialogListener);

        // 查询列表
        searchListView = (ListView) view.findViewById(R.id.search_list);

        // 下载列表
        downloadList = (ListView) view.findViewById(R.id.download_list);

        // 全部列表
        mExpandable = (ExpandableListView) view.findViewById(R.id.city_list);

        //提示
        noRecord = (TextView) view.findViewById(R.id.no_record);
        promptTxt = (TextView) view.findViewById(R.id.no_record_search);

        // The inflated layout is attached before the adapters are set on its lists.
        addMainView(view);

        cityAdapter = new CityAdapter(this);
        searchListView.setAdapter(cityAdapter);
        downAdapter = new DownCityAdapter(this);
        downloadList.setAdapter(downAdapter);
        expandableAdapter = new ExpandableAdapter(this);
        mExpandable.setAdapter(expandableAdapter);

        // A tap on a search row starts or resumes a download for status -3, -2, 1 or 2; other
        // statuses do nothing.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                cityBean temp = (cityBean) view.getTag();
                if (temp != null) {
                    switch (temp.status) {
                        case -3:
                        case -2:
                        case 1:
                        case 2:
                            downMap(temp);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // A long press opens the menu for status -1, -2, -3, -4, 2 or 3. It returns true whenever
        // the row has a tag, so the press is consumed even when no menu opens.
        downloadList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int arg2, long arg3) {
                cityBean temp = (cityBean) view.getTag();
                if (temp != null) {
                    switch (temp.status) {
                        case -1:
                        case -2:
                        case -3:
                        case -4:
                        case 2:
                        case 3:
                            operateDialog(temp, temp.status);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        // Taps on the downloaded page follow the same status rules as the search list.
        downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                cityBean temp = (cityBean) view.getTag();
                if (temp != null) {
                    switch (temp.status) {
                        case -3:
                        case -2:
                        case 1:
                        case 2:
                            downMap(temp);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Long presses on province or city rows follow the same rules as the downloaded list.
        mExpandable.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int arg2, long arg3) {
                cityBean temp = (cityBean) view.getTag();
                if (temp != null) {
                    switch (temp.status) {
                        case -1:
                        case -2:
                        case -3:
                        case -4:
                        case 2:
                        case 3:
                            operateDialog(temp, temp.status);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        mExpandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // A province with exactly one city acts as that city: the tap may start its
                // download, and returning true stops the group from expanding. Larger provinces
                // expand as usual.
                if (provinceCities.get(groupPosition).size() == 1) {
                    cityBean temp = provinceCities.get(groupPosition).get(0);
                    if (temp != null) {
                        switch (temp.status) {
                            case -3:
                            case -2:
                            case 1:
                            case 2:
                                downMap(temp);
                                break;
                            default:
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        mExpandable.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child taps are always consumed, even when the status leads to no action.
                cityBean temp = provinceCities.get(groupPosition).get(childPosition);
                if (temp != null) {
                    switch (temp.status) {
                        case -3:
                        case -2:
                        case 1:
                        case 2:
                            downMap(temp);
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });


        // The city query starts before the receiver is registered.
        offlineMapInit();

        // The receiver uses the application context's local broadcast manager, which is the one
        // the service and its receiver send to.
        IntentFilter filter = new IntentFilter(
                "com.ruanan.osc.ACTION_OFFLINE_MAP_UPDATE");
        filter.addAction("com.ruanan.osc.ACTION_OFFLINE_MAP_DELETE");
        filter.addAction("com.ruanan.osc.ACTION_OFFLINE_MAP_DOWNLOAD");
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(mBroadCast, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is closed and the query thread stopped before the receiver is
        // removed.
        dismissDialog();
        stopQueryThread();
        // A pending clear time-out has no screen to report to any more.
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {
            // Unregistering is wrapped in a try, and any failure is only printed.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
