/*
 * Grid adapter for opened cities. Each cell shows only the map's cityActivity.KEY_TITLE value in
 * citys_item's city text, and no click handling is set here.
 */
package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.activity.cityActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已开通城市的格子
 */
public class chengshi_GridView_LazyAdapter extends LazyAdapter {

	public chengshi_GridView_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.citys_item);
	}

	@Override
	void bind(View vi, HashMap<String, String> city) {
		((TextView) vi.findViewById(R.id.city)).setText(city.get(cityActivity.KEY_TITLE));
	}
}
