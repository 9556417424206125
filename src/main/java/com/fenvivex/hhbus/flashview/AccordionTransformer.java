package com.fenvivex.hhbus.flashview;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Accordion effect: a visible page shrinks horizontally toward the edge that faces its neighbour.
 */
public class AccordionTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// Pages outside [-1, 1] are reset to full width with a centred pivot, so a reused page is
		// not left squeezed.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(view, 1);
		} else if (position <= 0) { // [-1,0]
			// Squeeze the page horizontally towards its right edge.
			ViewHelper.setPivotX(view, view.getMeasuredWidth());
			ViewHelper.setPivotY(view, 0);
			// At position -0.5 the scale is 0.5; at -1 the page has zero width.
			ViewHelper.setScaleX(view, 1 + position);
		} else if (position <= 1) { // (0,1]
			// Squeeze the page horizontally towards its left edge.
			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, 0);
			ViewHelper.setScaleX(view, 1 - position);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(view, 1);
		}
	}

}
