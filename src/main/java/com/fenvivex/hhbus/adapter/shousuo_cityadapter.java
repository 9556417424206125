package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.activity.sousuoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地点搜索结果：名称和详细地址（lei 由搜索界面自己带回）
 */
public class shousuo_cityadapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;

	public shousuo_cityadapter(Activity a, ArrayList<HashMap<String, String>> d, String lei) {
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
			vi = activity.getLayoutInflater().inflate(R.layout.dizhi_style, parent, false);
		HashMap<String, String> place = data.get(position);
		((TextView) vi.findViewById(R.id.dizhiname)).setText(place.get(sousuoActivity.addrName));
		((TextView) vi.findViewById(R.id.dizhiadress)).setText(place.get(sousuoActivity.addrDetail));
		return vi;
	}
}
