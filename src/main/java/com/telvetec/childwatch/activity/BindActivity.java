/*
 * Screen that offers two ways to bind a watch: scanning a QR code, which needs the camera
 * permission at runtime from Android M on, and an invitation route that only shows an instructions
 * dialog. The scanned string is sent as a registration or login protocol, with a wait dialog on
 * screen. The reply arrives later through onEventMainThread as a LoginEvent. On success the screen
 * moves to the bind-complete page or to home, depending on the static source value recorded by
 * openBindActivity. The network listener service is started at creation and again after a
 * successful bind.
 */
package com.telvetec.childwatch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.service.NetConnStateListenerService;
import com.telvetec.childwatch.ui3.BindCompleteActivity;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.zxing.CaptureActivity;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class BindActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    /**
     * Static, so it outlives the activity: once set to "menu" it stays "menu" for later launches
     * until a different non-null value is passed, because openBindActivity ignores null.
     */
    private static String source = "login";

    public static Intent openBindActivity(Context context, String from) {
        if (from!=null){
            source = from;
        }
        return new Intent(context, BindActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.setTitle("绑定手表");
        backListener();

        View view = mInflater.inflate(R.layout.activity_bind, null);
        addMainView(view);

        initView(view);

        startNetListenerService();
    }

    private void initView(View view) {

        view.findViewById(R.id.btn_qr_bind).setOnClickListener(this);
        view.findViewById(R.id.btn_invite).setOnClickListener(this);
        view.findViewById(R.id.iv_qr_bind_shuoming).setOnClickListener(this);
        view.findViewById(R.id.iv_invite_shuoming).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_qr_bind:
                tryQrcodeBind();
                break;
            case R.id.iv_qr_bind_shuoming:
                showDialog(R.string.shuoming_erweima,R.layout.layout_qrcode_shuoming);
                break;
            case R.id.btn_invite:
                waitInvite();
                break;
            case R.id.iv_invite_shuoming:
                showDialog(R.string.shuoming_yaoqing,R.layout.layout_yaoqing_shuoming);
                break;
        }
    }

    private void tryQrcodeBind(){
        // From M on, the camera request uses code 100. Its result comes back through
        // onRequestPermissionsResult to PermissionGen, which calls the method annotated for code
        // 100. Earlier versions grant permissions at install time, so the scanner opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermission(this, 100,Manifest.permission.CAMERA);
        }else{
            qrcodeBind();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The request code must match the 100 used in tryQrcodeBind, or this callback is never
     * reached.
     */
    @PermissionSuccess(requestCode=100)
    public void doSomething(){
        qrcodeBind();
    }

    @PermissionFail(requestCode=100)
    public void doFailSomething(){
        ToastUtils.showShortToast(mBaseActivity,getString(R.string.permission_deny));
    }

    private void qrcodeBind(){
        Intent intent = new Intent(mBaseActivity, CaptureActivity.class);
        // The scanner's result comes back to onActivityResult under QRCODE_REQUEST_CODE (1).
        startActivityForResult(intent,Constants.QRCODE_REQUEST_CODE);
        overridePendingTransition(R.anim.push_left_acc, 0);
    }

    /**
     * Opens the same instructions dialog as the invitation info icon.
     */
    private void  waitInvite(){
        showDialog(R.string.shuoming_yaoqing,R.layout.layout_yaoqing_shuoming);
    }

    private void showDialog(int resTitleId,int resContentId){
        Intent intent  = CommonDialogActivity.openCommonDialogActivity(mBaseActivity,resTitleId,resContentId);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only result code 0 with non-null data; the scanner's "resultString" extra is
        // read as the watch IMEI.
        if (requestCode == Constants.QRCODE_REQUEST_CODE && resultCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            String watchIMEI = (String) bundle.get("resultString");
            LogUtils.i("watchIMEI = " + watchIMEI);
            SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(true, 0, watchIMEI, 0, 0, 0);
            // The wait dialog stays visible until a LoginEvent arrives and hideWaitDialog runs in
            // onEventMainThread.
            MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.bind)));
        }
        // Always runs, so the base class still sees request codes this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventMainThread(Object event) {
        if (event instanceof LoginEvent){
            hideWaitDialog();
            LoginEvent loginEvent = (LoginEvent) event;
            if (loginEvent.isSucceed()) {
                startNetListenerService();
                // Any source other than "menu", including the default "login", leads to the
                // bind-complete page; "menu" returns straight to home.
                if (!source.equals("menu")){
                    enterActivity(BindCompleteActivity.class);
                }else {
                    enterHome();
                }
            }else{
                ToastUtils.showShortToast(mBaseActivity,loginEvent.getMsg());
            }
        }else if (event instanceof SubmitVerificationEvent){
            // Success goes home; failure shows the server message as a long toast, while a
            // LoginEvent failure uses a short toast.
            SubmitVerificationEvent queryResultEvent = (SubmitVerificationEvent) event;
            if (queryResultEvent.isSucceed()) {
                enterHome();
            }else{
                ToastUtils.showLongToast(mBaseActivity,queryResultEvent.getMsg());
            }
        }
    }

    private void startNetListenerService(){
        startService(NetConnStateListenerService.openNetConnStateListenerService(mBaseActivity));
    }
}
