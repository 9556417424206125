package com.fenvivex.hhbus.flashview;

/**
 * Click callback for FlashView items; only the item position is passed.
 */
public interface FlashViewListener {
	/** callback based on position when you clicked on FlashView */
	void onClick(int position);
}
