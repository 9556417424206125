/*
 * Fades pages while sliding them vertically: for position p in [-1,1] alpha is 1-|p| and
 * translationY is height*p. Pages farther out are reset to alpha 1 and no offset.
 */
package com.fenvivex.hhbus.flashview;

import android.support.v4.view.ViewPager;
import android.view.View;

public class InRightDownTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {  
        int pageHeight = page.getHeight();  
        if(position < -1){
        	page.setAlpha(1);
            page.setTranslationY(0);
        }else if(position <= 0){
        	
        	page.setTranslationY(pageHeight*position);
        	page.setAlpha(1+position);
        }else if(position <= 1){
        	page.setTranslationY(page.getHeight()*position);
        	page.setAlpha(1 - position);
        }else{
        	page.setTranslationY(0);  
        	page.setAlpha(1);  
        }
       
    }

}
