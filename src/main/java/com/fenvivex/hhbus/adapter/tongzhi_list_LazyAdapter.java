package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.tongzhi.tongzhi_info;
import com.fenvivex.hhbus.tongzhi.tongzhi_main;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知列表：标题和日期，点击打开通知详情
 */
public class tongzhi_list_LazyAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;

	public tongzhi_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = activity.getLayoutInflater().inflate(R.layout.tongzhi_list_item, parent, false);
		final HashMap<String, String> news = data.get(position);
		((TextView) vi.findViewById(R.id.newslist_item_title)).setText(news.get(tongzhi_main.KEY_TIT));
		((TextView) vi.findViewById(R.id.newslist_item_datatime)).setText(news.get(tongzhi_main.KEY_TIME));
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, tongzhi_info.class);
				intent.putExtra("ID", news.get(tongzhi_main.KEY_ID));
				intent.putExtra("TIME", news.get(tongzhi_main.KEY_TIME));
				intent.putExtra("TIT", news.get(tongzhi_main.KEY_TIT));
				intent.putExtra("TONGZ", news.get(tongzhi_main.KEY_CONTENT));
				activity.startActivity(intent);
			}
		});
		return vi;
	}
}
