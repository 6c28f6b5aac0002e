/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working replacement with
 * the members this app calls. The menu (behind view) lies under the content (above view); showing
 * the menu slides the content aside, leaving the behind offset of it on screen. Shadow, fade and
 * scroll scale are only kept.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private boolean mBehindShowing;
	private float mDownX;
	private float mDownY;
	private float mDownTranslation;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The content hides the menu while it is shut, and keeps the touches that fall on it.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackground(a.getDrawable(0));
		a.recycle();
		mAbove.setClickable(true);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		if (!enabled) {
			showAbove();
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
	}

	public boolean isBehindShowing() {
		return mBehindShowing;
	}

	public void showAbove() {
		mBehindShowing = false;
		// This also moves at once, with no slide back as the library animates it.
		mAbove.setTranslationX(0);
	}

	public void showBehind() {
		if (mSlidingEnabled) {
			mBehindShowing = true;
			// The content jumps straight to its open place here, whereas the library's showBehind
			// slides it there with an animation by default.
			mAbove.setTranslationX(openOffset());
		}
	}

	public void toggle() {
		if (mBehindShowing) {
			showAbove();
		} else {
			showBehind();
		}
	}

	private int openOffset() {
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	private boolean draggable() {
		return mSlidingEnabled && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!draggable()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTranslation = mAbove.getTranslationX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!draggable()) {
			return false;
		}
		float position = Math.min(Math.max(mDownTranslation + ev.getX() - mDownX, 0), openOffset());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			mAbove.setTranslationX(position);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// On release this stub only weighs the position against half the open offset, while
			// the library also takes the fling speed into account.
			if (position > openOffset() / 2f) {
				showBehind();
			} else {
				showAbove();
			}
			return true;
		}
		return false;
	}
}
