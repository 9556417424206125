/*
 * Custom-route screen that shows the current city and the home and office addresses. The city
 * comes from the CITYNAME preference. The addresses arrive only by broadcast on action
 * com.fenvivex.hhbus, which the activity listens for from onCreate until onDestroy. Tapping an
 * address row opens the search screen with lei set to jiating or bangong; that value names the row
 * a later shuaxin_dizhi broadcast fills.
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

/**
 * 定制线路：当前城市，家和公司的地址
 */
public class DingzhiActivity extends BaseActivity {

	private TextView city, jiating, bangong;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mudi selects what to do. Any other value is ignored, including the bangding_lineid
			// broadcast that the nearby-bus list sends on the same action.
			String mudi = intent.getStringExtra("mudi");
			if ("shuaxin_dizhi".equals(mudi)) {
				String lei = intent.getStringExtra("lei");
				// Any lei other than jiating fills the office row. The text is read from the extra
				// whose key is the lei value itself, so lei=jiating reads the extra named jiating.
				TextView row = "jiating".equals(lei) ? jiating : bangong;
				row.setText(intent.getStringExtra(lei));
			} else if ("shuaxin_chengshi".equals(mudi)) {
				loadchengshi();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingzhi);
		city = (TextView) findViewById(R.id.city);
		jiating = (TextView) findViewById(R.id.fuwudizhi1);
		bangong = (TextView) findViewById(R.id.fuwudizhi2);
		loadchengshi();
		// Registered after the views are found, because the receiver writes to them.
		registerReceiver(mReceiver, new IntentFilter("com.fenvivex.hhbus"));
	}

	private void loadchengshi() {
		city.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.CITYNAME, ""));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the register call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	public void btn_city(View v) {
		startActivity(new Intent(this, cityActivity.class));
	}

	public void btn_jiating(View v) {
		sousuo("jiating");
	}

	public void btn_bangong(View v) {
		sousuo("bangong");
	}

	private void sousuo(String lei) {
		Intent intent = new Intent(this, sousuoActivity.class);
		intent.putExtra("lei", lei);
		startActivity(intent);
	}

	public void btn_back(View v) {
		finish();
	}
}
