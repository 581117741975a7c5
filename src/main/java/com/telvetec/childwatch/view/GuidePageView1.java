/*
 * Second guide page: inflates its layout into itself, and on startAnimation shows both images and
 * drops one of them in from above with a 2-second bounce, while the other simply appears.
 * cancelAnimation hides both and stops the drop.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;

public class GuidePageView1 extends LinearLayout{
	
	private Context mContext;
	private ImageView mWifi, mom;
	private TranslateAnimation mTranslate;
	
	
	public GuidePageView1(Context context) {
		super(context);
		mContext = context;
		CustomLayout();
	}
	
	public GuidePageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		CustomLayout();
	}
	
	public void CustomLayout() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.layout_guidepageview1,this);
		mWifi = (ImageView)findViewById(R.id.wifi);
		mom = (ImageView)mView.findViewById(R.id.mom);
		// As on the first page, the starting offset is half the decoded bitmap's height, in the
		// pixels that decoding produces.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.guide_view_x_m);
		int Height = bmp.getHeight();
		mTranslate = new TranslateAnimation(0, 0, -0.5f * Height, 0);
		mTranslate.setDuration(2000);
		mTranslate.setInterpolator(new BounceInterpolator());
		mom.setAnimation(mTranslate);
		// Hidden from the start so it becomes visible only once startAnimation runs.
		mWifi.setVisibility(View.INVISIBLE);
	}
	
	
	public void startAnimation() {
		mWifi.setVisibility(View.VISIBLE);
		mom.setVisibility(View.VISIBLE);
		// Attached again on each start because cancelAnimation detaches it.
		mom.setAnimation(mTranslate);
		mTranslate.start();
	}
	
	
	public void cancelAnimation() {
		mWifi.setVisibility(View.INVISIBLE);
		mom.setVisibility(View.INVISIBLE);
		mom.setAnimation(null);
		mTranslate.cancel();
	}
	
	
	
}
