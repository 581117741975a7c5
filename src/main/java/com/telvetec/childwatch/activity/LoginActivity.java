/*
 * Handles phone-number login with an SMS verification code. The get-code button is enabled only
 * for an 11-character number. Tapping it sends a code request and starts a 60-second countdown on
 * mHandler; on API 23+ it first needs READ_PHONE_STATE. The login button sends the number and the
 * typed code. Server replies arrive in onEventMainThread: a successful code check leads to the
 * nickname screen, a watch login, or the bind screen, and a successful LoginEvent enters the home
 * screen. An SMSEvent carrying a 4-character code fills in the code field.
 */
package com.telvetec.childwatch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SMSEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.StatusBarUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登陆界面
 */
@ContentView(R.layout.activity_login_new)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone_number)
    private EditText etPhoneNumber;
    @ViewInject(R.id.et_yzm)
    private EditText etYzm;
    @ViewInject(R.id.btn_get_yzm)
    private Button btnGetYzm;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;

    /**
     * Returns an explicit intent for this screen; the caller decides how to start it.
     */
    public static Intent openNewLoginActivity(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        StatusBarUtils.setTranslucentStatus(true, this, R.color.white);
    }

    @Override
    protected void initView() {
        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled and selected state both follow a length of exactly 11 characters: 10
                // disables the button, 11 enables it, 12 disables it again.
                btnGetYzm.setEnabled(s.length() == 11);
                btnGetYzm.setSelected(s.length() == 11);
            }
        });
    }

    /**
     * 登陆界面的点击事件
     *
     * @param v
     */
    @Event({R.id.btn_get_yzm, R.id.btn_login})
    private void loginClick(View v) {
        // xUtils binds both buttons to this one handler through the @Event annotation, so it
        // branches on the clicked view's id.
        switch (v.getId()) {
            case R.id.btn_get_yzm:
                tryGetYZM();
                break;
            case R.id.btn_login:
                submitYZM();
                break;
            default:
                break;
        }
    }

    /**
     * 尝试获取验证码
     */
    private void tryGetYZM() {
        // On API 23+ the permission is requested under code 100, and the result comes back through
        // onRequestPermissionsResult. Older versions grant permissions at install time, so the
        // code is requested directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermission(this, 100, Manifest.permission.READ_PHONE_STATE);
        } else {
            getYZM();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding to PermissionGen is what invokes the methods annotated for code 100; without
        // it neither doSomething nor doFailSomething would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        getYZM();
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtils.showShortToast(mBaseContext, getString(R.string.permission_deny));
    }

    private void getYZM() {
        // The field text is parsed as a long. This path is reached only through the get-code
        // button, which is enabled only at 11 characters.
        SmartWatch.Protocols protocols = ProtocolHelper.getVerificationCode(Long.parseLong(etPhoneNumber.getText().toString()));
        // No wait dialog is passed, so nothing is shown while the request goes out.
        MobileClient.send(protocols, mBaseContext, null);
        ToastUtils.showLongToast(mBaseContext, R.string.chat_already_sent);
        // Sets the countdown before the first message so the handler starts at 60. The number
        // field and the button stay disabled until the count reaches 0, so the number cannot
        // change while the code is pending.
        time = 60;
        mHandler.sendEmptyMessage(1);
        btnGetYzm.setEnabled(false);
        btnGetYzm.setSelected(false);
        etPhoneNumber.setEnabled(false);
    }

    private void submitYZM() {

        // Both fields must be non-empty; otherwise nothing is sent and a toast asks for both.
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString()) && !TextUtils.isEmpty(etYzm.getText().toString())) {
            long number = Long.parseLong(etPhoneNumber.getText().toString());
            String code = etYzm.getText().toString();
            SmartWatch.Protocols protocols = ProtocolHelper.submitVerificationCode(number, code);
            // The wait dialog opened here is closed by hideWaitDialog in the
            // SubmitVerificationEvent branch.
            MobileClient.send(protocols, mBaseContext, creatWaitDialog(getString(R.string.text_hint_submitting)));
        } else {
            ToastUtils.showLongToast(mBaseContext, getString(R.string.phonenumber_and_verification_cannot_null));
        }
    }

    /**
     * Seconds left in the resend countdown, written by getYZM and read and decremented by
     * mHandler.
     */
    private int time = 0;
    /**
     * Each message either restores the button (time is 0) or shows the current value, decrements
     * it, and posts the next message a second later. With time 60, it shows 60 at once and 1 after
     * 59 s, then re-enables everything at 60 s.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (time == 0) {
                btnGetYzm.setEnabled(true);
                btnGetYzm.setSelected(true);
                etPhoneNumber.setEnabled(true);
                btnGetYzm.setText(R.string.get_yzm);
            } else {
                btnGetYzm.setText(getString(R.string.wait_verificationcode, time--));
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        mHandler.removeMessages(1);
    }

    /**
     * Dispatches the event by its type; all UI work here runs on the main thread.
     */
    @Override
    public void onEventMainThread(Object obj) {
        if (obj instanceof SubmitVerificationEvent) {
            hideWaitDialog();
            SubmitVerificationEvent submitVerificationEvent = (SubmitVerificationEvent) obj;
            if (!TextUtils.isEmpty(submitVerificationEvent.getMsg())) {
                ToastUtils.showLongToast(mBaseContext, submitVerificationEvent.getMsg());
            }
            if (submitVerificationEvent.isSucceed()) {
                // An empty stored nickname sends the user to WhoIamActivity to pick one before any
                // watch login or binding.
                if (LitePalHelper.getMobileNickName().equals("")) {
                    Intent intent = new Intent(mBaseContext, WhoIamActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // This takes the login branch when any watch is stored; without a current
                    // login watch the first stored watch is logged in to.
                    if (LitePalHelper.findWatchs().size() > 0 || LitePalHelper.getCurLoginWatch() != null) {
						Watch w = LitePalHelper.getCurLoginWatch();
						if (w == null) {
							w = LitePalHelper.findWatchs().get(0);
						}
						// Logs in with the chosen watch's id and number. The wait dialog it opens
						// is hidden by the LoginEvent branch below.
						SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(false, w.getWatchId(), null, w.getNumber(), 0, 0);
						MobileClient.send(protocol, mBaseContext, creatWaitDialog(getString(R.string.detected_has_bind_to_watch_is_login)));
                    } else {
                        // No watch is stored and none is current, so the user is sent to bind one
                        // and this screen closes.
                        startActivity(BindActivity.openBindActivity(mBaseContext, null));
                        overridePendingTransition(R.anim.push_left_acc, 0);
                        finish();
                    }
                }
            }
        } else if (obj instanceof LoginEvent) {// 监听到登录成功以后
            hideWaitDialog();
            if (((LoginEvent) obj).isSucceed()) {
                enterHome();
            } else {
                // A failed login only shows the message; the user stays on this screen.
                ToastUtils.showShortToast(mBaseContext, ((LoginEvent) obj).getMsg());
            }
        } else if (obj instanceof SMSEvent) {
            SMSEvent smsEvent = (SMSEvent) obj;
            setVerificationCode(smsEvent.getCode());
        }
    }

    private void setVerificationCode(String code) {
        // Only a non-null code of exactly 4 characters is accepted; for example, null or "123456"
        // leaves the field as it is.
        if (code != null && code.length() == 4) {
            etYzm.setText(code);
        }
    }

}
