/*
 * Shrinks and spins pages away from the center: for p in [-1,1] scale is 1-|p| and rotation is
 * 360*p degrees, so p=-0.25 gives 0.75 and -90. Pages beyond are left untouched.
 */
package com.fenvivex.hhbus.flashview;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		if(position < -1){
		}else if(position <= 0){
			ViewHelper.setScaleX(view, 1+position);
			ViewHelper.setScaleY(view, 1+position);
			ViewHelper.setRotation(view, 360*position);
		}else if(position <= 1){
			ViewHelper.setScaleX(view, 1-position);
			ViewHelper.setScaleY(view, 1-position);
			ViewHelper.setRotation(view, 360*position);

		}
	}

}
