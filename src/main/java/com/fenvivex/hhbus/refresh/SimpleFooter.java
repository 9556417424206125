/*
 * Footer for ZrcListView that draws a spinning blue arc while more rows load. Sizes scale with
 * screen density: 40 dp high, 9 dp radius and 2 dp stroke.
 */
package com.fenvivex.hhbus.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

public class SimpleFooter implements Footable {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public SimpleFooter(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(0xff33bbee);
	}

	public void setCircleColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	public int getHeight() {
		return (int) (40 * mDensity);
	}

	// top: top of the footer area, height: footer height
	@Override
	public boolean draw(Canvas canvas, int top, int height, int y, int state) {
		// Outside the loading state nothing is drawn, and returning false tells the list no redraw
		// is needed.
		if (state != Headable.STATE_LOADING)
			return false;
		float cx = canvas.getClipBounds().centerX(), cy = top + height / 2f, r = 9 * mDensity;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		// The start angle turns once per second: 250 ms into a second gives 90°. The arc always
		// spans 270°.
		canvas.drawArc(oval, SystemClock.uptimeMillis() % 1000 * 360 / 1000f, 270, false, mPaint);
		// Returning true makes the list invalidate again, which keeps the spin going.
		return true;
	}
}
