package com.telvetec.childwatch.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.view.dialog.DialogHelper;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import org.xutils.x;

import de.greenrobot.event.EventBus;

/**
 * Base of the plain screens: xUtils sets the @ContentView layout and fills the @ViewInject fields
 * and @Event handlers; the screen is registered with EventBus while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mBaseContext;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContext = this;
        // This sets the layout and fills the injected fields, so subclasses can reach their views
        // only after super.onCreate returns.
        x.view().inject(this);
        // The screen is registered here and unregistered in onDestroy, so it keeps receiving
        // events while stopped in the back stack.
        EventBus.getDefault().register(this);
    }

    /**
     * Subclasses set up their injected views here; the base has none.
     */
    protected void initView() {
    }

    /**
     * Returned unshown: the caller (usually MobileClient.send) shows it.
     */
    public WaitDialog creatWaitDialog(String msg) {
        // Only the latest dialog is kept, so hideWaitDialog dismisses that one alone.
        waitDialog = DialogHelper.getWaitDialog(this, msg);
        waitDialog.setCancelable(true);
        return waitDialog;
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Cleared so that a second hide, such as the one in onDestroy, does nothing.
            waitDialog = null;
        }
    }

    /**
     * Brings the one home screen to the front (never a second one) and closes this screen.
     */
    public void enterHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Every posted event arrives here; subclasses override to handle the replies they wait for.
     */
    public void onEventMainThread(Object event) {
    }

    @Override
    protected void onDestroy() {
        // Events stop first, then the dialog is dismissed while its window still exists, and only
        // then does super.onDestroy run.
        EventBus.getDefault().unregister(this);
        hideWaitDialog();
        super.onDestroy();
    }
}
