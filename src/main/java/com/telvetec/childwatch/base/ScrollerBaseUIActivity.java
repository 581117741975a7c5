package com.telvetec.childwatch.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.base.lisetener.BackClickListener;
import com.telvetec.childwatch.view.BoundDragView;
import com.telvetec.childwatch.view.ParentScrollView;
import com.telvetec.childwatch.view.TitleBarView;
import com.telvetec.childwatch.view.dialog.DialogHelper;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import de.greenrobot.event.EventBus;

/**
 * A screen with a title bar over a scroll view; the subclass inflates its content with mInflater
 * and hands it to addMainView. Registered with EventBus and AppManager while it lives.
 */
public class ScrollerBaseUIActivity extends BaseUIActivity {

    protected TitleBarView mTitleBar;
    protected LayoutInflater mInflater;
    protected ParentScrollView parentScrollView;
    protected BoundDragView subview;
    protected WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets layout_scroller_base. The lookups below need its ids, so a subclass
        // that overrides getLayoutId must keep them or these fields are null.
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        mTitleBar = (TitleBarView) findViewById(R.id.scroller_title_bar);
        parentScrollView = (ParentScrollView) findViewById(R.id.scroller_parent_scroll);
        subview = (BoundDragView) findViewById(R.id.scroller_sub_view);
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_scroller_base;
    }

    public void addMainView(View view) {
        // Each call adds another child, and the content fills the width and height of the drag
        // view.
        subview.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The title bar's back button closes the screen.
     */
    public void backListener() {
        addBackListener(new BackClickListener(this));
    }

    public void addBackListener(View.OnClickListener listener) {
        // A new image is made on each call and handed to the title bar's left slot with the
        // listener.
        ImageView back = new ImageView(this);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setImageResource(R.mipmap.ic_back);
        mTitleBar.setLeftLayoutListener(back, listener);
    }

    /**
     * Activity.setTitle also shows the text in the title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Until onCreate has found the title bar, only the window title changes.
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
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
            // Cleared so that the hide in onDestroy does nothing if the dialog was already hidden.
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
     * Opens a screen of the given class, sliding it in with push_left_acc. This screen stays open
     * below it.
     */
    public void enterActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
        // The 0 leaves this screen's exit without any animation.
        overridePendingTransition(R.anim.push_left_acc, 0);
    }

    /**
     * Every posted event arrives here; subclasses override to handle the replies they wait for.
     */
    public void onEventMainThread(Object event) {
    }

    @Override
    protected void onDestroy() {
        // Events stop before the dialog is dismissed and before super.onDestroy runs.
        EventBus.getDefault().unregister(this);
        hideWaitDialog();
        super.onDestroy();
    }
}
