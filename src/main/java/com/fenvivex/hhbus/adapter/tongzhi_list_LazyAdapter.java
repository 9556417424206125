/*
 * Notice list rows that show a title and time; tapping a row opens tongzhi_info for that notice.
 */
package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.tongzhi.tongzhi_info;
import com.fenvivex.hhbus.tongzhi.tongzhi_main;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知列表：标题和日期，点击打开通知详情
 */
public class tongzhi_list_LazyAdapter extends LazyAdapter {

	public tongzhi_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.tongzhi_list_item);
	}

	@Override
	void bind(View vi, final HashMap<String, String> news) {
		((TextView) vi.findViewById(R.id.newslist_item_title)).setText(news.get(tongzhi_main.KEY_TIT));
		((TextView) vi.findViewById(R.id.newslist_item_datatime)).setText(news.get(tongzhi_main.KEY_TIME));
		// The listener is rebuilt on each bind, so a recycled row opens its current notice.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, tongzhi_info.class);
				// The detail screen receives the id, time, title and content as the extras ID,
				// TIME, TIT and TONGZ.
				intent.putExtra("ID", news.get(tongzhi_main.KEY_ID));
				intent.putExtra("TIME", news.get(tongzhi_main.KEY_TIME));
				intent.putExtra("TIT", news.get(tongzhi_main.KEY_TIT));
				intent.putExtra("TONGZ", news.get(tongzhi_main.KEY_CONTENT));
				activity.startActivity(intent);
			}
		});
	}
}
