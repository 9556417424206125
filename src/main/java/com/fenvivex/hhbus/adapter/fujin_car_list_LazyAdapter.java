package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.activity.shoudongcar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附近班车列表：车号、起点到终点、是否选中；点击把线路发给绑定界面
 */
public class fujin_car_list_LazyAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;

	public fujin_car_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(R.layout.bangcar_style, parent, false);
		final HashMap<String, String> car = data.get(position);
		((TextView) vi.findViewById(R.id.busNumber)).setText(car.get(shoudongcar.KEY_TIT));
		((TextView) vi.findViewById(R.id.route)).setText(car.get(shoudongcar.KEY_TIME) + " → "
				+ car.get(shoudongcar.KEY_CONTENT));
		TextView xuan = (TextView) vi.findViewById(R.id.mycar_xuan);
		xuan.setText("已选");
		xuan.setVisibility("yes".equals(car.get(shoudongcar.KEY_XUAN)) ? View.VISIBLE : View.GONE);
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.fenvivex.hhbus");
				intent.putExtra("mudi", "bangding_lineid");
				intent.putExtra("lineid", car.get(shoudongcar.KEY_ID));
				intent.putExtra("linename", car.get(shoudongcar.KEY_TIT));
				activity.sendBroadcast(intent);
			}
		});
		return vi;
	}
}
