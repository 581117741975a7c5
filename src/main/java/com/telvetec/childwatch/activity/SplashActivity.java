/*
 * Sends each launch to the first setup step still missing, checked in this order: with no stored
 * phone id the two guide pages are shown and their enter button opens login; with no nickname "who
 * am I" opens; with no current watch and no stored watches binding opens; otherwise home opens.
 * Every route except the guide starts the next screen and finishes this one.
 */
package com.telvetec.childwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.view.GuidePageView0;
import com.telvetec.childwatch.view.GuidePageView1;

/**
 * Launcher: a new phone sees the two guide pages and then logs in; otherwise it goes on to "who am
 * I", binding a watch or home, whichever is still missing.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mobile id of 0 counts as no phone yet. Only this branch sets a layout; the others
        // finish before anything is drawn.
        if (LitePalHelper.getMobileId() == 0) {
            showGuide();
        } else if (TextUtils.isEmpty(LitePalHelper.getMobileNickName())) {
            enter(new Intent(this, WhoIamActivity.class));
        } else if (LitePalHelper.getCurWatchId() == 0 && LitePalHelper.findWatchs().isEmpty()) {
            enter(BindActivity.openBindActivity(this, null));
        } else {
            enter(new Intent(this, HomeActivity.class));
        }
    }

    private void enter(Intent intent) {
        // Finishing right after the start keeps the splash out of the back stack, so back from the
        // next screen does not return here.
        startActivity(intent);
        finish();
    }

    private void showGuide() {
        setContentView(R.layout.activity_splash);
        // Both pages are built once and reused: instantiateItem adds these same view objects and
        // destroyItem removes them again.
        final GuidePageView0 page0 = new GuidePageView0(this);
        final GuidePageView1 page1 = new GuidePageView1(this);
        final View enterButton = findViewById(R.id.btn_guide_enter);
        // The page listener shows this button only while the second page is selected.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter(LoginActivity.openNewLoginActivity(SplashActivity.this));
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so comparing by
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position == 0 ? page0 : page1;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the selected page animates; the other page's animation is cancelled so both
                // never run at once.
                if (position == 0) {
                    page1.cancelAnimation();
                    page0.startAnimation();
                } else {
                    page0.cancelAnimation();
                    page1.startAnimation();
                }
                enterButton.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }
        });
        // ViewPager does not report the first page through onPageSelected, so its animation is
        // started here.
        page0.startAnimation();
    }
}
