/*
 * Untitled dialog that shows the given text in the common_flipping_loading_diloag layout. Touching
 * outside does not close it. BaseActivity creates a new one on every showLoadingDialog call.
 */
package com.fenvivex.hhbus.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.fenvivex.hhbus.R;

/**
 * 带文字的加载框
 */
public class FlippingLoadingDialog extends Dialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_flipping_loading_diloag);
		((HandyTextView) findViewById(R.id.loadingdialog_htv_text)).setText(text);
		setCanceledOnTouchOutside(false);
	}
}
