/*
 * Personal page that shows the stored phone number and the bound line name, with buttons to the
 * settings, line-binding and password screens. Both values are read once in onCreate from the
 * default preferences and are empty when unset.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;

/**
 * 个人中心：手机号、绑定的线路，进入设置、绑定线路、修改密码
 */
public class UserSetting extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersettting);
		((TextView) findViewById(R.id.myphone)).setText(PreferenceUtils
				.getPrefString(this, PreferenceConstants.MOBILE, ""));
		((TextView) findViewById(R.id.my_line)).setText(PreferenceUtils
				.getPrefString(this, PreferenceConstants.LINENAME, ""));
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Unlike the other buttons, this one also finishes the page, so pressing back in settings does
	 * not return here.
	 */
	public void btn_shezhi(View v) {
		startActivity(new Intent(this, bus_shezhi.class));
		finish();
	}

	public void btn_bangding(View v) {
		startActivity(new Intent(this, shoudongcar.class));
	}

	public void btn_xiugai(View v) {
		startActivity(new Intent(this, changepassActivity.class));
	}

	public void btn_back(View v) {
		finish();
	}
}
