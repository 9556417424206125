/*
 * Shows the cities the server reports as opened and lets the user switch to the city the app is
 * currently in. onCreate reads the current city from mApplication.mCity, shows it, binds an empty
 * list to the grid and calls zijiarefresh. zijiarefresh runs getSpeCateNews on a background task.
 * getSpeCateNews posts an empty form to URLCITY, parses the JSON and collects every city whose
 * statusName is "已开通". During the same scan it records the id and status of the city named
 * cityname, and btn_dangqian later relies on those two fields.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.adapter.chengshi_GridView_LazyAdapter;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cityActivity extends BaseActivity {
	// 相关参数
	private chengshi_GridView_LazyAdapter chengshiAdapter;
	/**
	 * The adapter holds this same list. It is refilled only in onPostExecute, on the UI thread.
	 */
	private ArrayList<HashMap<String, String>> chengshiData;
	private TextView dangqian_chengshi;
	private GridView gridview = null;
	public static final String KEY_TITLE = "cityName";
	public static final String KEY_ID = "cityId";
	/**
	 * LOADOVER is false from the start of doInBackground until onPostExecute runs. PAGE is reset
	 * to 2 after every load.
	 */
	private Boolean LOADOVER = true;
	private int PAGE = 2;
	/**
	 * Result codes come in pairs from getSpeCateNews: first-load and later-load variants of
	 * success, non-"1" status, and exception. For example, firstTimes=true with an IOException
	 * gives REERROR (4).
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;
	private String cityname = "";
	/**
	 * cityid and citykaitong stay "" until a response holds a city whose name exactly equals
	 * cityname.
	 */
	private String cityid = "";
	private String citykaitong = "";
	static final String URLCITY = "http://bus-api.example/bus-app/v1/line/cityList.do";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuhauncity);
		dangqian_chengshi = (TextView) findViewById(R.id.dangqian_chengshi);
		gridview = (GridView) findViewById(R.id.gridview);
		cityname = mApplication.mCity;
		dangqian_chengshi.setText(cityname);
		chengshiData = new ArrayList<HashMap<String, String>>();
		chengshiAdapter = new chengshi_GridView_LazyAdapter(this, chengshiData);
		gridview.setAdapter(chengshiAdapter);
		zijiarefresh();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	public void zijiarefresh() {
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// Rows are gathered off the UI thread into this private list and copied into
			// chengshiData afterwards, so the adapter never sees a list being filled.
			private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				LOADOVER = false;
				int re = getSpeCateNews(0, rows, 1, true);
				PAGE = 2;
				return re;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The copy happens whatever the result code. After an exception the grid shows
				// whatever rows had been added before the throw, possibly none.
				chengshiData.clear();
				chengshiData.addAll(rows);
				chengshiAdapter.notifyDataSetChanged();
				LOADOVER = true;

			}
		});

	}

	private int getSpeCateNews(int cid,
			List<HashMap<String, String>> newsList, int startnid,
			Boolean firstTimes) {
		// Passing firstTimes=true clears the list first, so a refresh replaces entries rather than
		// appending to them.
		if (firstTimes) {
			newsList.clear();
		}
		try {
			URL url = new URL(URLCITY);
			System.out.println("url" + url);
			// 打开到此 URL 引用的资源的连接。
			URLConnection urlConnection = url.openConnection();
			// setDoOutput(true);以后就可以使用conn.getOutputStream().write()
			urlConnection.setDoOutput(true);
			// 设置使用标准编码格式编码参数的名-值对。
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			// Opening the output stream and closing it with nothing written sends an empty request
			// body. setDoOutput(true) makes the HTTP request a POST.
			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());
			out.flush();
			out.close();
			// 取回传值
			InputStream inputStream = urlConnection.getInputStream();
			String encoding = urlConnection.getContentEncoding();
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();
			JSONObject jsonObject = new JSONObject(retStr);
			String retCode = jsonObject.getString("status");
			Log.i("busapp", "retStr" + retStr);
			// Only status "1" is parsed. Any other status returns NONEWS or NOMORENEWS and leaves
			// the list empty.
			if ("1".equals(retCode)) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray dataList = dataObject.getJSONArray("dataList");
				// Expected shape is data.dataList[]. Each entry has a citys[] array, and each city
				// carries cityName, cityId, status and statusName.
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject newsObject = (JSONObject) dataList.opt(i);
					JSONArray citysList = newsObject.getJSONArray("citys");
					for (int ii = 0; ii < citysList.length(); ii++) {
						JSONObject cityObject = (JSONObject) citysList.opt(ii);
						// When several entries share the current city's name, the last one scanned
						// sets cityid and citykaitong.
						if (cityname.equals(cityObject.getString(KEY_TITLE))) {
							cityid = cityObject.getString(KEY_ID);
							citykaitong = cityObject.getString("status");
						}
						Log.i("busapp", "cityObject.getString(KEY_TITLE)="
								+ cityObject.getString(KEY_TITLE)
								+ cityObject.getString("statusName"));

						// Only cities whose statusName is "已开通" reach the grid. Others are still
						// checked above for the current-city match.
						if ("已开通".equals(cityObject.getString("statusName"))) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put(KEY_ID, cityObject.getString(KEY_ID));
							hashMap.put(KEY_TITLE,
									cityObject.getString(KEY_TITLE));

							newsList.add(hashMap);
						}
					}

				}

				return firstTimes ? RESUCCESS : MORESUCCESS;
			}
			return firstTimes ? NONEWS : NOMORENEWS;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any of the three exceptions returns an error code. Rows added before the failure stay in
		// the list.
		return firstTimes ? REERROR : MOREERROR;
	}

	protected void urlsuccess(Integer result) {

	}

	public void btn_dangqian(View v) {
		// citykaitong holds the matched city's "status" value, or "" before a match. Anything
		// other than "已开通" is refused with a toast.
		if (!"已开通".equals(citykaitong)) {
			showCustomToast("当前城市还未开通！");
		} else {
			// Saves the id and name, then broadcasts action "com.fenvivex.hhbus" with
			// mudi=shuaxin_chengshi before closing.
			PreferenceUtils.setPrefString(this, PreferenceConstants.CITYID,
					cityid);
			PreferenceUtils.setPrefString(this, PreferenceConstants.CITYNAME,
					cityname);
			showCustomToast("成功切换为：" + cityname + "。");
			Intent intent = new Intent();
			intent.putExtra("mudi", "shuaxin_chengshi");
			intent.setAction("com.fenvivex.hhbus");// 设置自定义广播action
			sendBroadcast(intent);
			finish();
		}
	}

	public void btn_back(View v) {
		finish();
	}
}
