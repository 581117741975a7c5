/*
 * Guide page that inflates its layout into itself and plays two 2-second entry animations: one
 * image drops in from above and bounces into place while a text image fades in. Both animations
 * are built once in CustomLayout. startAnimation re-attaches, shows and restarts them, and
 * cancelAnimation detaches, hides and cancels them, so the two can alternate as the page is shown
 * and left.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;

public class GuidePageView0 extends LinearLayout{

	private Context mContext;
	private ImageView mbaby,mText; 
	private TranslateAnimation mTranslate;
	private AlphaAnimation mAlpha;
	
	public GuidePageView0(Context context) {
		super(context);
		mContext = context;
		CustomLayout();
	}
	
	public GuidePageView0(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		CustomLayout();
	}
	
	public void CustomLayout() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.layout_guidepageview0, this);
		mbaby = (ImageView) mView.findViewById(R.id.baby);
		mText = (ImageView) mView.findViewById(R.id.top0_text);
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.guide_view_x_b);
		int Height = bmp.getHeight();
		// The drop distance comes from a bitmap decoded only to read its height: a 200-pixel
		// bitmap makes the image start 100 pixels above its place and slide down to 0.
		mTranslate = new TranslateAnimation(0, 0, -0.5f * Height, 0);
		mTranslate.setDuration(2000);
		mTranslate.setInterpolator(new BounceInterpolator());
		mbaby.setAnimation(mTranslate);
		mAlpha = new AlphaAnimation(0.f, 1.0f);
		mAlpha.setDuration(2000);
		mText.setAnimation(mAlpha);
	}
	
	
	/**
	 * 开放的方法，启动动画
	 */
	public void startAnimation() {
		mbaby.setAnimation(mTranslate);
		mText.setAnimation(mAlpha);
		mbaby.setVisibility(View.VISIBLE);
		mText.setVisibility(View.VISIBLE);
		mTranslate.start();
		mAlpha.start();
	}
	
	
	/**
	 * 取消动画
	 */
	public void cancelAnimation() {
		mbaby.setAnimation(null);
		mText.setAnimation(null);
		mbaby.setVisibility(View.INVISIBLE);
		mText.setVisibility(View.INVISIBLE);
		mTranslate.cancel();
		mAlpha.cancel();
	}
	
	
	
}
