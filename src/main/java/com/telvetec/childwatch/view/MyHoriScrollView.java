/*
 * Shows up to three watch avatars side by side, with the selected watch in the middle and its
 * neighbours in the list on either side, and routes taps on them to two caller-supplied listeners.
 * Callers set the watch list, the count and both listeners, then call refresh with the selected
 * watch id. Refresh picks which watch goes in each slot, loads each avatar, tags each shown slot
 * with its Watch for click handlers, and then re-attaches the listeners. The view expects exactly
 * three ImageView children, at indices 0, 1 and 2, for left, middle and right.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PicassoUtils;

import java.util.List;

public class MyHoriScrollView extends RelativeLayout {
	private Context mContext;
	/**
	 * Number of watches to lay out, set by the caller; refresh trusts it rather than the list
	 * size, so it must not exceed watches.size().
	 */
	private int child;
	private List<Watch> watches;

	private View.OnClickListener updateAvatarClickListener;
	private View.OnClickListener switchClickListener;

	public MyHoriScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyHoriScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyHoriScrollView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

	}

	/**
	 * The middle slot opens avatar update and both side slots switch watch; this runs at the end
	 * of every refresh, so listeners set later take effect on the next refresh.
	 */
	private void addClickListener() {
		getChildAt(1).setOnClickListener(this.updateAvatarClickListener);

		this.getChildAt(0).setOnClickListener(switchClickListener);
		this.getChildAt(2).setOnClickListener(switchClickListener);
		invalidate();
	}

	public void refresh(long curSelectWatchId) {
		int childCount = this.getChild();
		List<Watch> watches = this.getWatches();

		Watch leftWatch;
		Watch curLoginWatch = null;
		Watch rightWatch = null;
		int index = 0;
		// One watch fills only the middle slot. Two watches put the selected one in the middle and
		// the other on the right. Three or more treat the list as a ring, so both sides are always
		// filled.
		switch (childCount) {
		case 1:
			curLoginWatch = watches.get(0);

			this.getChildAt(0).setVisibility(View.INVISIBLE);

			setImage(curLoginWatch, (ImageView) this.getChildAt(1));

			this.getChildAt(2).setVisibility(View.INVISIBLE);
			break;
		case 2:
			// Each watch whose id differs from the selected one overwrites rightWatch, so with two
			// watches the right slot gets the one that is not selected.
			for (Watch watch : watches) {
				if (watch.getWatchId() == curSelectWatchId) {
					curLoginWatch = watch;
				} else {
					rightWatch = watch;
				}
			}

			this.getChildAt(0).setVisibility(View.INVISIBLE);

			setImage(curLoginWatch, (ImageView) this.getChildAt(1));
			this.getChildAt(1).setTag(curLoginWatch);

			setImage(rightWatch, (ImageView) this.getChildAt(2));
			this.getChildAt(2).setTag(rightWatch);
			this.getChildAt(2).setVisibility(View.VISIBLE);

			break;
		default:

			// If the id matches more than once, the last match wins.
			for (int i = 0; i < childCount; i++) {
				if (watches.get(i).getWatchId() == curSelectWatchId) {
					index = i;
					curLoginWatch = watches.get(i);
				}
			}

			// Wraps around the list: with 3 watches and the selection at index 0, the left slot
			// shows watches[2] and the right slot shows watches[1].
			if (index == 0) {
				leftWatch = watches.get(childCount - 1);
			} else {
				leftWatch = watches.get(index - 1);
			}

			if (index == childCount - 1) {
				rightWatch = watches.get(0);
			} else {
				rightWatch = watches.get(index + 1);
			}

			setImage(leftWatch, (ImageView) this.getChildAt(0));
			this.getChildAt(0).setTag(leftWatch);
			this.getChildAt(0).setVisibility(View.VISIBLE);

			setImage(curLoginWatch, (ImageView) this.getChildAt(1));
			this.getChildAt(1).setTag(curLoginWatch);

			setImage(rightWatch, (ImageView) this.getChildAt(2));
			this.getChildAt(2).setTag(rightWatch);
			this.getChildAt(2).setVisibility(View.VISIBLE);
		}

		addClickListener();
		this.invalidate();

	}

	private void setImage(Watch watch, ImageView imageView) {
		PicassoUtils.showImage(mContext,
				AvatarUrlUtil.getWatchAvatarUrl(watch.getWatchId()), imageView);
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	public List<Watch> getWatches() {
		return watches;
	}

	public void setWatches(List<Watch> watches) {
		this.watches = watches;
	}

	public void setUpdateAvatarClickListener(
			View.OnClickListener updateAvatarClickListener) {
		this.updateAvatarClickListener = updateAvatarClickListener;
	}

	public void setSwitchClickListener(View.OnClickListener switchClickListener) {
		this.switchClickListener = switchClickListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asks every ancestor not to intercept this gesture, so a scrolling container around this
		// view cannot take over touches that start here; normal handling then continues.
		this.getParent().requestDisallowInterceptTouchEvent(true);

		return super.onInterceptTouchEvent(ev);
	}
}
