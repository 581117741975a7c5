/*
 * Shows the about screen inside the scrolling base activity's frame. It sets the title and back
 * handling, puts the about layout in the main area, and shows a version line that opens the app's
 * market page when tapped.
 */
package com.telvetec.childwatch.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.ApkUtils;
import com.telvetec.childwatch.utils.AppUtils;

public class AboutusActivity extends ScrollerBaseUIActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.aboutus));
        backListener();
        View view = mInflater.inflate(R.layout.activity_aboutus, null);
        addMainView(view);
        initView(view);
    }

    private void initView(View view) {
        TextView versionInfo = (TextView) view.findViewById(R.id.tv_version);
        // The version_info string receives the version name first and the version code second as
        // format arguments.
        versionInfo.setText(getString(R.string.version_info, AppUtils.getVersionName(mBaseActivity), AppUtils.getVersionCode(mBaseActivity)));
        versionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the version text is the screen's only route to the app's market listing.
                ApkUtils.openAppInMarket(mBaseActivity);
            }
        });
    }
}
