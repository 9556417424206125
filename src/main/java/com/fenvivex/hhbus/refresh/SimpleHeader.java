/*
 * Pull-to-refresh header for ZrcListView. stateChange stores the state and a title, and draw
 * paints a circle plus that title in the visible band. During pull or release the circle fills in
 * with the pull distance, during loading it spins, and other states show only text. Sizes scale
 * with density: 50 dp high with 14 dp text.
 */
package com.fenvivex.hhbus.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

public class SimpleHeader implements Headable {
	/**
	 * Default titles, indexed directly by state number. Any state passed to stateChange without a
	 * title must therefore be 0 to 5.
	 */
	private static final String[] TEXTS = { "", "加载中", "", "", "下拉刷新", "松开刷新" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private int mTextColor = 0xff666666, mCircleColor = 0xff33bbee;
	private int mState = STATE_REST;
	private String mText = "";

	public SimpleHeader(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(14 * mDensity);
		mPaint.setStrokeWidth(2 * mDensity);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public int getHeight() {
		return (int) (50 * mDensity);
	}

	// top: top of the header area, height: full header height, y: height shown now
	@Override
	public boolean draw(Canvas canvas, int top, int height, int y, int state) {
		if (state == STATE_REST)
			return false;
		Rect clip = canvas.getClipBounds();
		// Centers the content in the lowest header-height of the shown band, so it slides down
		// with the pull. For example, top 0, y 60 and height 100 give cy 10.
		float cy = top + y - height / 2f;
		float r = 9 * mDensity;
		float textWidth = mPaint.measureText(mText);
		// The circle sits left of the centered text, with its center 2r before the point where the
		// text starts.
		float cx = clip.centerX() - textWidth / 2 - 2 * r;
		if (state == STATE_PULL || state == STATE_RELEASE || state == STATE_LOADING) {
			mPaint.setColor(mCircleColor);
			mPaint.setStyle(Paint.Style.STROKE);
			RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
			// Pull and release draw a clockwise arc from 12 o'clock that fills with the pull. For
			// example, y 50 of height 100 sweeps 180°, and the circle is full at or past the
			// height.
			if (state == STATE_LOADING)
				canvas.drawArc(oval, SystemClock.uptimeMillis() % 1000 * 360 / 1000f, 270, false, mPaint);
			else
				canvas.drawArc(oval, -90, 360f * Math.min(y, height) / height, false, mPaint);
		}
		mPaint.setColor(mTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		// The baseline is shifted so the text is vertically centered on cy.
		canvas.drawText(mText, clip.centerX() - textWidth / 2, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		// Only the loading state needs further frames.
		return state == STATE_LOADING;
	}

	@Override
	public void stateChange(int state, String title) {
		mState = state;
		// A given title takes precedence; otherwise the state's default title is used.
		mText = title != null ? title : TEXTS[state];
	}

	@Override
	public void toastResultInOtherWay(Context context, int state) {
	}
}
