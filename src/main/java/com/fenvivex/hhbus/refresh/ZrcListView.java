/*
 * ListView with pull-to-refresh at the top and load-more at the bottom, both drawn by pluggable
 * Headable and Footable painters. The header occupies mShow pixels of extra top padding. A
 * downward drag while the first row is at the top grows that padding. Releasing past the header's
 * height calls refresh, which notifies the refresh listener until the caller ends it with
 * setRefreshSuccess or setRefreshFail. Once startLoadMore is called, reaching the last row adds
 * bottom padding for the footer and notifies the load-more listener. setHeadable must be called
 * before refresh and the end calls, which use the header without checking it.
 */
package com.fenvivex.hhbus.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ZrcListView extends ListView {
	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private Headable mHeader;
	private Footable mFooter;
	private OnStartListener mRefreshListener, mLoadMoreListener;
	/**
	 * Fixed top padding under which the header is drawn, and the header height currently shown, in
	 * pixels.
	 */
	private int mFirstTopOffset, mShow;
	/**
	 * Y of the previous touch event, and the pull distance, which is half the finger's travel.
	 */
	private float mLastY, mPull;
	/**
	 * Whether a drag is in progress, whether load-more is enabled, and whether a load is running
	 * or about to start.
	 */
	private boolean mPulling, mLoadMoreOn, mLoadingMore;

	/**
	 * Returns the header to rest and collapses it once a result has been shown.
	 */
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			mHeader.stateChange(Headable.STATE_REST, null);
			setHeaderShow(0);
		}
	};

	public ZrcListView(Context context) {
		super(context);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFirstTopOffset(int offset) {
		mFirstTopOffset = offset;
		// Reapplies the padding using the current header height.
		setHeaderShow(mShow);
	}

	public void setHeadable(Headable header) {
		mHeader = header;
	}

	public void setFootable(Footable footer) {
		mFooter = footer;
	}

	public void setOnRefreshStartListener(OnStartListener l) {
		mRefreshListener = l;
	}

	public void setOnLoadMoreStartListener(OnStartListener l) {
		mLoadMoreListener = l;
	}

	/**
	 * Wraps the listener so that it receives this list typed as ZrcListView.
	 */
	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				l.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	public void refresh() {
		// Cancels any pending hide, so an earlier result cannot collapse this new load.
		removeCallbacks(mHide);
		mHeader.stateChange(Headable.STATE_LOADING, null);
		setHeaderShow(mHeader.getHeight());
		if (mRefreshListener != null)
			mRefreshListener.onStart();
	}

	public void setRefreshSuccess(String text) {
		endRefresh(Headable.STATE_SUCCESS, text);
	}

	public void setRefreshFail(String text) {
		endRefresh(Headable.STATE_FAIL, text);
	}

	/**
	 * Draws the result text now and hides it 800 ms later; a repeat call restarts that delay.
	 */
	private void endRefresh(int state, String text) {
		mHeader.stateChange(state, text);
		invalidate();
		removeCallbacks(mHide);
		postDelayed(mHide, 800);
	}

	// enables loading more; a load still running counts as done
	public void startLoadMore() {
		mLoadMoreOn = true;
		setLoadingMore(false);
		requestLayout();
	}

	public void setLoadMoreSuccess() {
		setLoadingMore(false);
		requestLayout();
	}

	public void stopLoadMore() {
		mLoadMoreOn = false;
		setLoadingMore(false);
	}

	private void setLoadingMore(boolean on) {
		mLoadingMore = on;
		// The bottom padding reserves room for the footer only while loading and only when a
		// footer is set.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), on && mFooter != null ? mFooter.getHeight() : 0);
	}

	// the header lives in the top padding; the rows move with it (before setPadding, which keeps rows where they are)
	private void setHeaderShow(int h) {
		// Rows move by the change in height: going from 30 to 50 moves them 20 down.
		offsetRows(h - mShow);
		mShow = h;
		setPadding(getPaddingLeft(), mFirstTopOffset + h, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	private void offsetRows(int dy) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).offsetTopAndBottom(dy);
	}

	// called after each layout and scroll
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A load starts only when load-more is enabled, no load is running, the list is non-empty
		// and the last row is visible.
		if (!mLoadMoreOn || mLoadingMore || getCount() == 0 || getLastVisiblePosition() != getCount() - 1)
			return;
		// Set before posting, so further scroll callbacks do not post a second start.
		mLoadingMore = true;
		post(new Runnable() {
			@Override
			public void run() {
				// A stop or reset issued before this runs cancels it.
				if (!mLoadingMore)
					return;
				View last = getChildAt(getChildCount() - 1);
				if (last != null && mFooter != null)
					offsetRows(Math.min(0, getHeight() - mFooter.getHeight() - last.getBottom()));
				setLoadingMore(true);
				if (mLoadMoreListener != null)
					mLoadMoreListener.onStart();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event passes through here even when a row handles the down, so mLastY starts at
		// the touch point.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mLastY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a header, the gesture is handled as plain ListView scrolling.
		if (mHeader == null)
			return super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// A pull begins only on a downward move while the header is at rest and the first row
			// is at or below the top padding.
			if (!mPulling && dy > 0 && mHeader.getState() == Headable.STATE_REST && getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())) {
				mPulling = true;
				mPull = 0;
				// Sending a cancel ends the ListView's own scroll and press handling for this
				// gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPulling) {
				// 120 px of finger travel gives a pull of 60, and the pull never goes below 0.
				mPull = Math.max(0, mPull + dy / 2);
				// Reaching the header height switches the state from pull to release.
				mHeader.stateChange(mPull < mHeader.getHeight() ? Headable.STATE_PULL : Headable.STATE_RELEASE, null);
				setHeaderShow((int) mPull);
				return true;
			}
		} else if (mPulling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			mPulling = false;
			// Only a lift past the threshold refreshes; a cancel or a short pull snaps the header
			// back.
			if (action == MotionEvent.ACTION_UP && mPull >= mHeader.getHeight()) {
				refresh();
			} else {
				mHeader.stateChange(Headable.STATE_REST, null);
				setHeaderShow(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		boolean more = false;
		if (mHeader != null && mShow > 0) {
			canvas.save();
			// Limits the header drawing to the band shown above the rows.
			canvas.clipRect(0, mFirstTopOffset, getWidth(), mFirstTopOffset + mShow);
			more = mHeader.draw(canvas, mFirstTopOffset, mHeader.getHeight(), mShow, mHeader.getState());
			canvas.restore();
		}
		if (mFooter != null && mLoadingMore) {
			int h = mFooter.getHeight();
			View last = getChildAt(getChildCount() - 1);
			// The footer sits under the last row, but never below the view's bottom edge.
			int top = last == null ? getHeight() - h : Math.min(last.getBottom(), getHeight() - h);
			canvas.save();
			canvas.clipRect(0, top, getWidth(), top + h);
			more |= mFooter.draw(canvas, top, h, h, Headable.STATE_LOADING);
			canvas.restore();
		}
		// Keeps redrawing while either painter is animating.
		if (more)
			invalidate();
	}
}
