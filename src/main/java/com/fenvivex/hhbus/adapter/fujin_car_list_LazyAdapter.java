/*
 * Nearby-shuttle rows in the bangcar_style layout, showing bus number, route and a selected mark.
 * Tapping a row broadcasts that row's line so it can be bound.
 */
package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.activity.shoudongcar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附近班车列表：车号、起点到终点、是否选中；点击把线路发给绑定界面
 */
public class fujin_car_list_LazyAdapter extends LazyAdapter {

	public fujin_car_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.bangcar_style);
	}

	@Override
	void bind(View vi, final HashMap<String, String> car) {
		((TextView) vi.findViewById(R.id.busNumber)).setText(car.get(shoudongcar.KEY_BUSNUMBER));
		((TextView) vi.findViewById(R.id.route)).setText(car.get(shoudongcar.KEY_STARTAREA) + " → "
				+ car.get(shoudongcar.KEY_ENDAREA));
		TextView xuan = (TextView) vi.findViewById(R.id.mycar_xuan);
		xuan.setText("已选");
		// Visibility is set on every bind, because a recycled row may have been shown as selected
		// before.
		xuan.setVisibility("yes".equals(car.get(shoudongcar.KEY_XUAN)) ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind and captures this row's map, so a recycled view
		// reports its current car.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sent on action com.fenvivex.hhbus with mudi=bangding_lineid. The line id comes
				// from KEY_ID and the line name from the bus number.
				Intent intent = new Intent("com.fenvivex.hhbus");
				intent.putExtra("mudi", "bangding_lineid");
				intent.putExtra("lineid", car.get(shoudongcar.KEY_ID));
				intent.putExtra("linename", car.get(shoudongcar.KEY_BUSNUMBER));
				activity.sendBroadcast(intent);
			}
		});
	}
}
