package com.telvetec.childwatch.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the home screen and the scroller screens: sets the subclass's layout. It does not
 * register with EventBus; the subclasses that want events register themselves.
 */
public abstract class BaseUIActivity extends FragmentActivity {

    /**
     * When set, the back button (BackClickListener) slides the screen down instead of to the right.
     */
    public boolean isPushTodown = false;

    protected Activity mBaseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
        // The layout is set here, so a subclass can find its views right after super.onCreate.
        setContentView(getLayoutId());
    }

    /**
     * Called during this onCreate, before the subclass's own onCreate body runs.
     */
    protected abstract int getLayoutId();

    public void hideSoftInputMethod() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
