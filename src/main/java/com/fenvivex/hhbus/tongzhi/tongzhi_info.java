/*
 * Shows one notice in detail. onCreate takes the ID, TIME, TIT and TONGZ string extras from the
 * launching Intent and shows TIT and TIME at once. getloadurl then fetches the record by id in an
 * AsyncTask. On the main thread, onPostExecute parses the JSON and either replaces the title, date
 * and body or shows an error toast.
 */
package com.fenvivex.hhbus.tongzhi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.http.SyncHttp;
import com.fenvivex.hhbus.tools.FlippingLoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class tongzhi_info extends BaseActivity {
	static final String URL = "http://api.transit.example/bus-app/v1/tongzhi_info.asp";

	private String ID = null;
	private String TIME = null;
	private String TIT = null;
	private String TONGZ = null;

	private TextView news_detail_scrollview_newstitle;
	private TextView news_detail_scrollview_newsdaytime;
	private TextView news_detail_scrollview_newszuozhe;
	private TextView news_detail_scrollview_layout_buttom_content;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_info);
		// Above Gingerbread the thread policy permits all operations, so StrictMode does not flag
		// disk or network work on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		news_detail_scrollview_newstitle = (TextView) findViewById(R.id.news_detail_scrollview_newstitle);
		news_detail_scrollview_newsdaytime = (TextView) findViewById(R.id.news_detail_scrollview_newsdaytime);
		news_detail_scrollview_newszuozhe = (TextView) findViewById(R.id.news_detail_scrollview_newszuozhe);
		news_detail_scrollview_layout_buttom_content = (TextView) findViewById(R.id.news_detail_scrollview_layout_buttom_content);
		Intent intent = getIntent();

		// An extra missing from the Intent comes back as null, and a null ID is then sent as
		// id=null.
		ID = (String) intent.getSerializableExtra("ID");
		TIME = (String) intent.getSerializableExtra("TIME");
		TIT = (String) intent.getSerializableExtra("TIT");
		TONGZ = (String) intent
				.getSerializableExtra("TONGZ");

		// The fetch is both delayed and asynchronous, so the setText calls below run first and
		// show the Intent's values until the reply replaces them.
		getloadurl();

		news_detail_scrollview_newstitle.setText(TIT);
		news_detail_scrollview_newsdaytime.setText(TIME);

	}

	/**
	 * The dialog appears at once, and the request starts 1500 ms later through a Handler on the
	 * main thread. Every path through onPostExecute dismisses the dialog.
	 */
	private void getloadurl() {
		final FlippingLoadingDialog mLoadingDialog = new FlippingLoadingDialog(
				tongzhi_info.this, "正在加载,请稍后...");
		mLoadingDialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// execute the task
				final String params = "id=" + ID;
				Log.i("fenvivex", "params" + URL + params);
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... p) {
						SyncHttp http = new SyncHttp();
						try {
							return http.httpGet(URL, params);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}

					@Override
					protected void onPostExecute(String retStr) {
						try {
							// JSONObject对象(请求失败时retStr为null,抛出异常)
							JSONObject jsonObject = new JSONObject(retStr);
							int retCode = jsonObject.getInt("ret");
							// The toast suffix tells the failing check apart: 1 for a zhuangtai
							// other than "0", 2 for a non-zero ret, 3 for any exception, including
							// a null or malformed reply.
							if (retCode == 0) {
								JSONObject mydata = jsonObject.getJSONObject("mydata");
								JSONArray newslist = mydata.getJSONArray("list");
								// For an empty list opt(0) yields null, so the getString below
								// throws and toast 3 is shown.
								JSONObject o = (JSONObject) newslist.opt(0);

								String zhuangtai = o.getString("zhuangtai");

								// Any zhuangtai other than "0" keeps the Intent's title and date
								// on screen.
								if ("0".equals(zhuangtai)) {
									news_detail_scrollview_newstitle.setText(o
											.getString("tit"));
									news_detail_scrollview_layout_buttom_content
											.setText(o.getString("content"));

									news_detail_scrollview_newsdaytime.setText(o
											.getString("date"));
								} else {
									showCustomToast("数据传输错误,请重试1");
								}

								mLoadingDialog.dismiss();

							} else {
								mLoadingDialog.dismiss();
								showCustomToast("数据传输错误,请重试2");
							}

						} catch (Exception e) {
							e.printStackTrace();
							mLoadingDialog.dismiss();
							showCustomToast("数据传输错误,请重试3");

						}
					}
				}.execute();

			}
		}, 1500);

	}

	/**
	 * Public and taking a View, which matches the click-handler signature; it closes this screen.
	 */
	public void btn_back(View v) {
		finish();
	}

	/**
	 * These BaseActivity hooks are left empty because onCreate does all the view lookup.
	 */
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

}
