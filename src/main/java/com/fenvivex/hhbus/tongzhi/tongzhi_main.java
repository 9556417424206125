/*
 * Lists notices in a pull-to-refresh ZrcListView backed by mNewsData, a list of string maps shown
 * through tongzhi_list_LazyAdapter. A pull runs refresh, which fetches page 1 and replaces the
 * list. Reaching the end runs loadMore, which fetches page PAGE and appends it. Both call
 * getSpeCateNews in an AsyncTask, and its result code picks the list's success, fail or
 * stop-load-more call. LOADOVER is false while a load runs, so a second load is not started.
 */
package com.fenvivex.hhbus.tongzhi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.adapter.tongzhi_list_LazyAdapter;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.http.SyncHttp;
import com.fenvivex.hhbus.refresh.SimpleFooter;
import com.fenvivex.hhbus.refresh.SimpleHeader;
import com.fenvivex.hhbus.refresh.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class tongzhi_main extends BaseActivity {
	static final String URL = "http://api.transit.example/bus-app/v1/tongzhi_main_list.asp";

	// JSON keys
	public static final String KEY_ID = "id";
	public static final String KEY_TIME = "adddate";
	public static final String KEY_TIT = "tit";
	public static final String KEY_CONTENT = "content";

	private TextView tv_searchbox_history_search;
	private ZrcListView mNewsList;
	private tongzhi_list_LazyAdapter mNewsListAdapter;
	private ArrayList<HashMap<String, String>> mNewsData;
	private String uid = null;
	private String uname = null;
	private TextView app_update_shortcut_number = null;
	/**
	 * Holds the next page for loadMore and starts at 2 because refresh always loads page 1. Any
	 * refresh result except REERROR resets it to 2, and every load-more completion adds one,
	 * whatever its result.
	 */
	private int PAGE = 2;
	/**
	 * Set false when refresh or loadMore starts and back to true at the end of its onPostExecute.
	 */
	private Boolean LOADOVER = true;
	/**
	 * Result codes come in refresh/load-more pairs: RESUCCESS/MORESUCCESS, NONEWS/NOMORENEWS,
	 * REERROR/MOREERROR.
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_main_list);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// 实例化用户配置
		uid = PreferenceUtils.getPrefString(tongzhi_main.this,
				PreferenceConstants.UID, "");
		uname = PreferenceUtils.getPrefString(tongzhi_main.this,
				PreferenceConstants.REALNAME, "");

		tv_searchbox_history_search = (TextView) findViewById(R.id.tv_searchbox_history_search);
		app_update_shortcut_number = (TextView) findViewById(R.id.app_update_shortcut_number);

		mNewsData = new ArrayList<HashMap<String, String>>();
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);

		// 初始化新闻内容列表
		mNewsListAdapter = new tongzhi_list_LazyAdapter(this, mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);


		 // Because the factor is 0, the top offset works out to 0 px whatever the density.
		 float density = this.getResources().getDisplayMetrics().density;
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		 mNewsList.setFirstTopOffset((int) (0 * density));

		 SimpleHeader header = new SimpleHeader(this);
		 header.setTextColor(0xff0066aa);
		 header.setCircleColor(0xff33bbee);
		 mNewsList.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(this);
		 footer.setCircleColor(0xff33bbee);
		 mNewsList.setFootable(footer);

		// 设置下拉刷新的监听
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "refresh()");
				// A pull made while a load is running ends at once in the fail state, with no
				// message.
				if (LOADOVER) {
					refresh();
				} else {
					mNewsList.setRefreshFail(null);
				}
			}
		});

		// 设置加载更多的监听
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "loadMore()");
				// A load-more request is ignored while another load runs.
				if (LOADOVER) {
					loadMore();
				}
			}
		});

		// 重新绑定适配器
		mNewsList.setAdapter(mNewsListAdapter);
		// 自动刷新
		mNewsList.refresh(); // 主动下拉刷新

	}

	/**
	 * Runs on the background thread. It fetches one page and appends each item of data.newslist to
	 * newsList as a map of id, content, tit and adddate. When firstTimes is true it returns
	 * RESUCCESS, NONEWS or REERROR; otherwise it returns the load-more twin of each.
	 */
	private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList,
			int startnid, Boolean firstTimes) {
		// 如果第一次加载就清空所有
		int result;
		if (firstTimes) {
			newsList.clear();
		}
		if (firstTimes) {
			result = RESUCCESS;
		} else {
			result = MORESUCCESS;
		}

		// Without a stored UID the parameter is empty, e.g. page=1&uid=.
		String params = "page=" + startnid + "&uid=" + uid;
		Log.i("fenvivex", "params" + URL + params);
		SyncHttp http = new SyncHttp();
		try {
			String retStr = http.httpGet(URL, params);
			// JSONObject对象
			JSONObject jsonObject = new JSONObject(retStr);
			int retCode = jsonObject.getInt("ret");

			// JSONArray是一个对象数组，解析jsonobject并放入Arraylist

			if (retCode == 0) {
				JSONObject responseObject = jsonObject.getJSONObject("data");

				int totalnum = responseObject.getInt("totalnum");

				if (totalnum > 0) {

					JSONArray newslist = responseObject.getJSONArray("newslist");

					// Items parsed before an exception stay in newsList even though the result
					// becomes an error code.
					for (int i = 0; i < newslist.length(); i++) {
						JSONObject o = (JSONObject) newslist.opt(i);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(KEY_ID, o.getString("id"));
						map.put(KEY_CONTENT, o.getString("content"));
						map.put(KEY_TIT, o.getString("tit"));
						map.put(KEY_TIME, o.getString("adddate"));

						newsList.add(map);
					}

				} else {
					if (firstTimes) {
						result = NONEWS;
					} else {
						result = NOMORENEWS;
					}
				}

			} else {
				if (firstTimes) {
					result = REERROR;
				} else {
					result = MOREERROR;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (firstTimes) {
				result = REERROR;
			} else {
				result = MOREERROR;
			}

		}
		return result;
	}

	/**
	 * 刷新的异步类
	 */
	public void refresh() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected void onPostExecute(Integer result) {
				// Every result except REERROR replaces the shown rows, so NONEWS empties the list.
				// PAGE returns to 2 because page 1 was just loaded.
				if (result != REERROR) {
					mNewsData.clear();
					mNewsData.addAll(rows);
					mNewsListAdapter.notifyDataSetChanged();
					PAGE = 2;
				}
				super.onPostExecute(result);
				// Only RESUCCESS, NONEWS and REERROR can reach here. On success, startLoadMore
				// turns loading more back on.
				switch (result) {
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功"); // 通知加载成功
					mNewsList.startLoadMore(); // 开启LoadingMore功能
					break;
				case MORESUCCESS:
					mNewsList.setLoadMoreSuccess();
					break;
				case NONEWS:
					mNewsList.setRefreshFail("没有内容");
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					break;
				case REERROR:
					mNewsList.setRefreshFail("没有内容");
					break;
				case MOREERROR:
					mNewsList.stopLoadMore();
					break;
				}
				LOADOVER = true;
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int re = getSpeCateNews(0, rows, 1, true);
				return re;
			}
		}.execute();
	}

	/**
	 * 加载更多异步类
	 */
	public void loadMore() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected void onPostExecute(Integer result) {
				// Rows are appended whatever the result, so on MOREERROR any rows parsed before
				// the failure still show.
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE++;
				super.onPostExecute(result);
				switch (result) {
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功"); // 通知加载成功
					mNewsList.startLoadMore(); // 开启LoadingMore功能
					break;
				case MORESUCCESS:
					mNewsList.setLoadMoreSuccess();
					break;
				case NONEWS:
					mNewsList.setRefreshFail("没有内容");
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					break;
				case REERROR:
					mNewsList.setRefreshFail("没有内容");
					break;
				case MOREERROR:
					mNewsList.stopLoadMore();
					break;
				}
				LOADOVER = true;
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// PAGE is read when the task runs: after a refresh it is 2, and once this load
				// completes it becomes 3.
				int re = getSpeCateNews(0, rows, PAGE, false);
				return re;
			}
		}.execute();
	}
	
	public void btn_back(View v) {
		finish();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Starts a new instance of this screen and finishes the current one, so the list reloads from
	 * page 1.
	 */
	public void index_msg(View v) {
    	Intent intent = new Intent(tongzhi_main.this, tongzhi_main.class);
		startActivity(intent);
		finish();
	}
}
