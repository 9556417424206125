/*
 * About screen that shows the app's own versionName, taken from the package manager.
 */
package com.fenvivex.hhbus.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;

/**
 * 关于：显示应用版本
 */
public class guanyuActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// If the lookup throws, only the stack trace is printed and tv_banben keeps whatever text
		// the layout gave it.
		try {
			((TextView) findViewById(R.id.tv_banben)).setText(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	public void btn_back(View v) {
		finish();
	}
}
