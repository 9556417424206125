/*
 * Shows one shuttle's details by reading eleven intent extras and writing each into its own
 * TextView of the banchemanager layout. Nothing is stored or fetched, and the back button only
 * finishes the screen.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;

/**
 * 班车详情：显示 BancheActivity 传来的线路、车辆、司机和时间
 */
public class Banche_infoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banchemanager);
		Intent intent = getIntent();
		// Each extra is read as a Serializable and then cast to String in show, so each one must
		// be a String or be absent (null).
		show(R.id.line, intent.getSerializableExtra("LINEID"));
		show(R.id.busNumber, intent.getSerializableExtra("busNumber"));
		show(R.id.busName, intent.getSerializableExtra("busName"));
		show(R.id.startArea, intent.getSerializableExtra("startArea"));
		show(R.id.endArea, intent.getSerializableExtra("endArea"));
		show(R.id.driverName, intent.getSerializableExtra("driverName"));
		show(R.id.driverPhone, intent.getSerializableExtra("driverPhone"));
		show(R.id.goStartTime, intent.getSerializableExtra("goStartTime"));
		show(R.id.goEndTime, intent.getSerializableExtra("goEndTime"));
		// The return-trip times go into the start_text and end_text views, not into views named
		// after those times.
		show(R.id.start_text, intent.getSerializableExtra("backStartTime"));
		show(R.id.end_text, intent.getSerializableExtra("backEndTime"));
	}

	/**
	 * Looks up the view on every call. The cast throws ClassCastException if an extra is not a
	 * String.
	 */
	private void show(int id, Object value) {
		((TextView) findViewById(id)).setText((String) value);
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
