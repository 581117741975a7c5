/*
 * Main screen after login. On creation it tells every fragment in mSpareArray to show its title
 * bar, registers itself with AppManager, sends a register-or-login request for the current watch
 * to fetch fresh data, and starts the network listener service. Pressing back sends the task to
 * the background instead of finishing the activity.
 */
package com.telvetec.childwatch.activity;

import android.os.Bundle;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.base.FragmentOper;
import com.telvetec.childwatch.base.HomeBaseUiActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.service.NetConnStateListenerService;
import com.telvetec.childwatch.utils.MyTextUtils;

public class HomeActivity extends HomeBaseUiActivity{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every entry in mSpareArray must implement FragmentOper; any other entry makes this cast
        // throw ClassCastException.
        for (int i = 0; i < mSpareArray.size(); i++) {
            FragmentOper fragment =  (FragmentOper) mSpareArray.get(i);
            fragment.showTitleBar(true);
        }

        AppManager.getAppManager().addActivity(this);//加入管理

        getLatestData();

        startNetListenerService();
    }


    //来到App时，发送注册或登录信息，为了返回更新后的手表及亲情号
    //来到地图功能，刷新手表信息。
    //无论是使用中的重新登陆或者是做推送都应发送注册登录信息，是为了拿到最新的绑定及亲情号信息。
    private void getLatestData(){

        String curWatchNum = LitePalHelper.getCurWatchNumber();
        // Skipped when no watch is selected; a stored number that is not all digits makes
        // Long.parseLong throw NumberFormatException.
        if (!MyTextUtils.isEmpty(curWatchNum)){
            SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(false, LitePalHelper.getCurWatchId(),null, Long.parseLong(curWatchNum), 0, 0);
            // Passes a null dialog, so no wait dialog is shown for this refresh.
            MobileClient.send(protocol,mBaseActivity,null);
        }

    }

    private void startNetListenerService(){
        startService(NetConnStateListenerService.openNetConnStateListenerService(mBaseActivity));
    }


    @Override
    public void onBackPressed() {
        // With false, the task moves back only when this activity is the root of its task.
        moveTaskToBack(false);
    }

}
