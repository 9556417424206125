/*
 * Base for the list adapters. It holds the row maps and a row layout, and counts and returns rows
 * from that list. It inflates a row view or reuses a recycled one, then hands the view to the
 * subclass's bind.
 */
package com.fenvivex.hhbus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表适配器的共同部分：一行一个 HashMap，由子类填写行视图
 */
abstract class LazyAdapter extends BaseAdapter {

	protected final Activity activity;
	/**
	 * The caller's list is kept by reference; after changing it, call notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, String>> data;
	private final int layout;

	LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, int layout) {
		activity = a;
		data = d;
		this.layout = layout;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(layout, parent, false);
		// bind also runs for recycled rows, so it must set every field and listener it uses.
		bind(vi, data.get(position));
		return vi;
	}

	/** 把一行的数据填进行视图 */
	abstract void bind(View vi, HashMap<String, String> item);
}
