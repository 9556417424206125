/*
 * Place-search result rows in the dizhi_style layout. Each row shows the values under
 * sousuoActivity.addrName and addrDetail, and no click handling is set here.
 */
package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.activity.sousuoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地点搜索结果：名称和详细地址（lei 由搜索界面自己带回）
 */
public class shousuo_cityadapter extends LazyAdapter {

	public shousuo_cityadapter(Activity a, ArrayList<HashMap<String, String>> d, String lei) {
		super(a, d, R.layout.dizhi_style);
	}

	@Override
	void bind(View vi, HashMap<String, String> place) {
		((TextView) vi.findViewById(R.id.dizhiname)).setText(place.get(sousuoActivity.addrName));
		((TextView) vi.findViewById(R.id.dizhiadress)).setText(place.get(sousuoActivity.addrDetail));
	}
}
