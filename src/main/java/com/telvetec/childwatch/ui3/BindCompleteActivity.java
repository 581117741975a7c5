/*
 * Shows the screen that ends watch binding. It sets the title, wires the back action, and inflates
 * the layout into the scroller's main area. Its button opens home and then closes BindActivity
 * through AppManager.
 */
package com.telvetec.childwatch.ui3;

import android.os.Bundle;
import android.view.View;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;

public class BindCompleteActivity extends ScrollerBaseUIActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.complement));
        backListener();
        View view = mInflater.inflate(R.layout.activity_bind_complete, null);
        addMainView(view);
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.enter_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterHome();
                // This runs after enterHome, so home is started before the bind screen is closed.
                AppManager.getAppManager().finishActivity(BindActivity.class);
            }
        });

    }


}
