/*
 * Lets the user change either the watch's number or the phone's own number, chosen by the type
 * extra that openModifyNumberActivity puts on the intent. Watch mode checks that the number has 11
 * characters and sends an update request. Phone mode adds a verification-code field: the code
 * button sends a code request and starts a 60-second countdown through mHandler, and OK sends the
 * number and code together. Replies arrive as events in onEventMainThread, which hides the wait
 * dialog handed to MobileClient.send and closes the screen on success.
 */
package com.telvetec.childwatch.activity.home;

import android.content.Context;
import android.content.Intent;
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
import com.telvetec.childwatch.base.BaseDialogActivity;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.SMSEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;

public class ModifyNumberActivity extends BaseDialogActivity implements View.OnClickListener {

    private static String EXTRA_TYPE = "type";
    public static final int TYPE_WATCH = 0;
    public static final int TYPE_PHONE = 1;
    private EditText etNumber;
    private EditText etYzm;
    private Button btnGetYzm;
    private int type;
    private int time = 0;
    /**
     * Each message shows the current time, then decrements it and reschedules itself a second
     * later; starting from 60, the button reads 60 down to 1 and is re-enabled about 60 seconds
     * after the request.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Reaching zero re-enables the code button and the number field that getYZM locked.
            if (time == 0) {
                btnGetYzm.setEnabled(true);
                btnGetYzm.setSelected(true);
                etNumber.setEnabled(true);
                btnGetYzm.setText(getString(R.string.get_yzm));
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

    public static Intent openModifyNumberActivity(Context context, int type) {
        Intent intent = new Intent(context, ModifyNumberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_watch_number);
        // A missing extra falls back to watch mode.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_WATCH);
        etNumber = (EditText) findViewById(R.id.et_number);

        // The code field and button are looked up only here, so in watch mode etYzm and btnGetYzm
        // stay null.
        if (type == TYPE_PHONE) {
            etNumber.setHint(getString(R.string.input_phone_number));
            etYzm = (EditText) findViewById(R.id.et_yzm);
            etYzm.setVisibility(View.VISIBLE);
            btnGetYzm = (Button) findViewById(R.id.btn_get_yzm);
            btnGetYzm.setVisibility(View.VISIBLE);
            btnGetYzm.setOnClickListener(this);

            etNumber.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The code button is enabled only while the number is exactly 11 characters
                    // long; for example, 10 characters leaves it disabled.
                    btnGetYzm.setEnabled(s.length() == 11);
                    btnGetYzm.setSelected(s.length() == 11);
                }
            });
        }

        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_cancel:
                finish();
                break;
            case R.id.iv_ok:
                if (type == TYPE_PHONE) {
                    submitYZM();
                } else if (type == TYPE_WATCH) {
                    String newWatchNumber = etNumber.getText().toString().trim();
                    // The trimmed number must have exactly 11 characters; anything else shows a
                    // format hint and sends nothing.
                    if (TextUtils.isEmpty(newWatchNumber) || newWatchNumber.length() != 11) {
                        ToastUtils.showLongToast(mBaseContext, getString(R.string.mobile_phone_number_format));
                        return;
                    }
                    modifyWatchNumber(newWatchNumber);
                }
                break;
            case R.id.btn_get_yzm:
                getYZM();
                break;
        }
    }

    private void getYZM() {
        // The number is parsed as a long; this is reached only through the button, which the text
        // watcher enables for an 11-character number.
        SmartWatch.Protocols protocols = ProtocolHelper.getVerificationCode(Long.parseLong(etNumber.getText().toString()));
        // No wait dialog is passed here, so the user gets only the sent toast.
        MobileClient.send(protocols, mBaseContext, null);
        ToastUtils.showLongToast(mBaseContext, getString(R.string.chat_already_sent));
        time = 60;
        mHandler.sendEmptyMessage(1);
        btnGetYzm.setEnabled(false);
        btnGetYzm.setSelected(false);
        // The number field stays locked until the countdown reaches zero.
        etNumber.setEnabled(false);
    }

    /**
     * 修改绑定号码
     *
     * @param newWatchNumber
     */
    private void modifyWatchNumber(String newWatchNumber) {
        SmartWatch.Protocols protocols = ProtocolHelper.updateWatchNumber(Long.parseLong(newWatchNumber));
        // The wait dialog made here is handed to MobileClient.send and hidden by onEventMainThread
        // when a WatchEvent arrives.
        MobileClient.send(protocols, mBaseContext, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    /**
     * 提交验证码
     */
    private void submitYZM() {
        // Only emptiness is checked here, not the 11-character length that the watch branch
        // requires.
        if (TextUtils.isEmpty(etNumber.getText().toString()) || TextUtils.isEmpty(etYzm.getText().toString())) {
            ToastUtils.showLongToast(mBaseContext, getString(R.string.phonenumber_and_verification_cannot_null));
        } else {
            long number = Long.parseLong(etNumber.getText().toString());
            String code = etYzm.getText().toString();
            SmartWatch.Protocols protocols = ProtocolHelper.initUpMobileInfo(LitePalHelper.getMobileNickName(), number, code);
            MobileClient.send(protocols, mBaseContext, creatWaitDialog(getString(R.string.text_hint_submitting)));
        }
    }


    /**
     * 处理提交结果和短信验证码事件
     *
     * @param obj
     */
    @Override
    public void onEventMainThread(Object obj) {
        // A WatchEvent closes the screen whatever its content.
        if (obj instanceof WatchEvent) {
            hideWaitDialog();
            finish();
        } else if (obj instanceof SubmitVerificationEvent) {
            hideWaitDialog();
            SubmitVerificationEvent submitVerificationEvent = (SubmitVerificationEvent) obj;

            // Both outcomes show the server message and leave the screen open.
            if (submitVerificationEvent.isSucceed()) {
                ToastUtils.showLongToast(mBaseContext, submitVerificationEvent.getMsg());
            } else {
                ToastUtils.showLongToast(mBaseContext, submitVerificationEvent.getMsg());
            }
        } else if (obj instanceof MobileEvent) {
            hideWaitDialog();
            MobileEvent mobileEvent = (MobileEvent) obj;
            // A successful MobileEvent closes the screen; a failure shows its message and keeps
            // the screen open.
            if (mobileEvent.isSucceed()) {

                finish();
            } else {
                ToastUtils.showLongToast(mBaseContext, mobileEvent.getMsg());
            }


        } else if (obj instanceof SMSEvent) {
            // An SMSEvent does not touch the wait dialog.
            SMSEvent smsEvent = (SMSEvent) obj;
            setVerificationCode(smsEvent.getCode());
        }
    }

    /**
     * 设置自动获取验证码
     *
     * @param code
     */
    private void setVerificationCode(String code) {
        // etYzm only exists in phone mode
        if (etYzm != null && code != null && code.length() == 4) {
            etYzm.setText(code);
        }
    }
}
