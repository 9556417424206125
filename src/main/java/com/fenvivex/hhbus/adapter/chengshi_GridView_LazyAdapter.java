package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.activity.cityActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已开通城市的格子
 */
public class chengshi_GridView_LazyAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;

	public chengshi_GridView_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = activity.getLayoutInflater().inflate(R.layout.citys_item, parent, false);
		((TextView) vi.findViewById(R.id.city)).setText(data.get(position).get(cityActivity.KEY_TITLE));
		return vi;
	}
}
