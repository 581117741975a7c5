/*
 * Wraps a PopupWindow whose content is a ScrollView holding a vertical LinearLayout, so one
 * caller-supplied view can be shown and scrolled if it is tall. The window is built once in the
 * constructor and reused. loadView swaps what it shows, and the show methods place it either at a
 * gravity offset or below an anchor. Failures while showing or dismissing are printed rather than
 * thrown.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

/**
 * 说明：自定义Popup封装
 * 
 */
public class Popup {
	private PopupWindow mPopup;

	private int mWidth;
	private int mHeight;

	private Context mContext;

	private LinearLayout mLinearLayout;

	private ScrollView mScroll;

	public Popup(Context context) {
		mContext = context;
		// Both sizes are WRAP_CONTENT, so the window takes the size of the loaded view.
		mWidth = LayoutParams.WRAP_CONTENT;
		mHeight = LayoutParams.WRAP_CONTENT;

		createPopup();
	}

	@SuppressWarnings("deprecation")
	private void createPopup() {
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);

		mScroll = new ScrollView(mContext);
		mScroll.addView(mLinearLayout);

		mPopup = new PopupWindow(mScroll, mWidth, mHeight);
		mPopup.setTouchable(true);
		mPopup.setFocusable(true);
		// Outside touches only dismiss the popup when a background drawable is set, which is why
		// an empty BitmapDrawable is installed here.
		mPopup.setOutsideTouchable(true);

		mPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	public void PopupDismiss() {
		try {
			mPopup.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setPopupAnimation(int id) {
		mPopup.setAnimationStyle(id);
	}

	public void loadView(View view) {
		// Removes any earlier view, so the popup holds at most one loaded view.
		mLinearLayout.removeAllViewsInLayout();
		mLinearLayout.addView(view);
	}

	public void showPopup(View parent, int gravity, int x, int y) {
		try {
			mPopup.showAtLocation(parent, gravity, x, y);
			// update() applies any flags or animation changed since the window was created to the
			// window now showing.
			mPopup.update();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showAsDropDown(View parentView, int x, int y, int style) {
		try {
			mPopup.showAsDropDown(parentView, x, y, style);
			mPopup.update();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void setPopupBackground(boolean isTouchOutside) {
		// Without a background, outside touches no longer dismiss the popup, so false keeps it
		// open until PopupDismiss is called.
		mPopup.setOutsideTouchable(isTouchOutside);
		if (isTouchOutside) {
			mPopup.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mPopup.setBackgroundDrawable(null);
		}
	}

	public PopupWindow getPopup() {
		return mPopup;
	}

	public boolean isPopupShowing() {
		return mPopup.isShowing();
	}

	public int getPopupMeasuredWidth() {
		// Measuring with UNSPECIFIED gives the content's natural size, which a caller can use to
		// place the popup before it is shown.
		mPopup.getContentView().measure(
				View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return mPopup.getContentView().getMeasuredWidth();
	}

	public int getPopupMeasuredHeight() {
		mPopup.getContentView().measure(
				View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return mPopup.getContentView().getMeasuredHeight();
	}

}
