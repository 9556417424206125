/*
 * Discovery screen that opens the notice list or the city picker and shows the city stored under
 * USERCITY. The city is reloaded whenever a broadcast on action com.fenvivex.zdcar carries
 * mudi=loadchengshi. The activity listens from onCreate until onDestroy. Both the preference key
 * and the action differ from the custom-route screen's CITYNAME and com.fenvivex.hhbus.
 */
package com.fenvivex.hhbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.tongzhi.tongzhi_main;

/**
 * 发现：通知和用户选的城市
 */
public class FaxianActivity extends BaseActivity {

	private TextView chengshi;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other mudi value is ignored.
			if ("loadchengshi".equals(intent.getStringExtra("mudi"))) {
				loadchengshi();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faxian);
		chengshi = (TextView) findViewById(R.id.chengshi);
		loadchengshi();
		registerReceiver(mReceiver, new IntentFilter("com.fenvivex.zdcar"));
	}

	private void loadchengshi() {
		// Shows an empty string when no city has been saved.
		chengshi.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.USERCITY, ""));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	public void btn_tongzhi(View v) {
		startActivity(new Intent(this, tongzhi_main.class));
	}

	public void btn_chengshi(View v) {
		startActivity(new Intent(this, chengshiActivity.class));
	}

	public void btn_back(View v) {
		finish();
	}
}
