/*
 * Shows a list of buses near the device, marks the line the user is bound to, and lets the user
 * either bind a newly chosen line on the server or skip binding. onCreate loads the stored line id
 * into XUANID, sets up the pull-to-refresh list and registers a broadcast receiver. refresh and
 * loadMore run getSpeCateNews on a background thread; it fills a task-private list and writes the
 * shared fields retStr and shujukong, and onPostExecute then copies rows into mNewsData and sets
 * the button label and TIAOGUO. A "bangding_lineid" broadcast rebuilds the rows from the cached
 * retStr with the new selection. baocun_car then either skips through btn_tiaoguo or posts the
 * selection through baocun_task.
 */
package com.fenvivex.hhbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.adapter.fujin_car_list_LazyAdapter;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.http.SyncHttp;
import com.fenvivex.hhbus.refresh.SimpleFooter;
import com.fenvivex.hhbus.refresh.SimpleHeader;
import com.fenvivex.hhbus.refresh.ZrcListView;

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

public class shoudongcar extends BaseActivity {
	public static final String TOKEN = "";
	public static final String KEY_ID = "lineId";
	public static final String KEY_BUSNUMBER = "busNumber";
	public static final String KEY_ENDAREA = "endArea";
	public static final String KEY_STARTAREA = "startArea";
	public static final String KEY_XUAN = "xuan";
	/**
	 * Id of the selected line; empty means nothing is selected, and baocun_task refuses to bind in
	 * that case.
	 */
	public String XUANID = "";
	/**
	 * Line id carried by the latest selection broadcast, compared against XUANID to decide whether
	 * that broadcast selects or deselects a row.
	 */
	public String XUANID2 = "";
	public String LINEID = "";//绑定线路id
	public String XUANNAME = "";
  private ZrcListView mNewsList;	
  private fujin_car_list_LazyAdapter mNewsListAdapter;
  private ArrayList<HashMap<String,String>> mNewsData;
  private TextView right_btn_save_jump;//跳过按钮
  /**
   * Next page for loadMore; it starts at 2 because refresh always fetches page 1, and refresh sets
   * it back to 2.
   */
  private int PAGE = 2;
  /**
   * Busy flag: false while a fetch runs in the background and true again once its onPostExecute
   * has finished, so the pull-to-refresh listener does not start a second refresh meanwhile.
   */
  private Boolean LOADOVER = true;
  /**
   * Decides what baocun_car does: true skips binding, false posts the selection. It is set after
   * each fetch.
   */
  private Boolean TIAOGUO = true;
  private final int RESUCCESS = 0;
  private final int MORESUCCESS = 1;
  private final int NONEWS = 2;
  private final int NOMORENEWS = 3;
  private final int REERROR = 4;
  private final int MOREERROR = 5;
  /**
   * Raw body of the most recent bus query. The receiver re-parses it to redraw the list without
   * another request. It is reset to "" before each request, so it stays "" if that request throws.
   */
  private  String retStr = "";
  /**
   * True when the last successfully parsed "data" array had no entries; a failed fetch leaves it
   * unchanged.
   */
  private boolean shujukong=false;
  private MyBroadcastReciver receiver = new MyBroadcastReciver();
  static final String URL = "http://bus.example/transit-app/v1/bus/queryBuses.do";
  static final String URLBUS = "http://bus.example/transit-app/v1/bus/bindBus.do";
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoudongcar);
		// Relaxes the thread policy so that network or disk access on the calling thread is not
		// flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		LINEID = PreferenceUtils.getPrefString(this, PreferenceConstants.LINEID, "");
		// Starts the selection at the stored bound line, so that line's row is marked "yes" after
		// the first fetch.
		XUANID=LINEID ;
		XUANNAME = PreferenceUtils.getPrefString(this, PreferenceConstants.LINENAME, "");
		right_btn_save_jump = (TextView) findViewById(R.id.right_btn_save_jump);
		mNewsData = new ArrayList<HashMap<String,String>>();
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);
		mNewsListAdapter = new fujin_car_list_LazyAdapter(this, mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);
		
		final float density = getResources().getDisplayMetrics().density;
		
		mNewsList.setFirstTopOffset((int) (0 * density));
		
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);
		
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("busapp", "refresh()");
				// Skipped while another fetch is still running.
				if (LOADOVER)
				 {

					refresh();
				}
			}

		});
		
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("busapp", "loadMore()");
			}

		});
		
		mNewsList.setAdapter(mNewsListAdapter);
		// Starts a refresh as soon as the screen opens, so the list fills without a user pull.
		mNewsList.refresh();
		//接受从ACTIVITY传来的广播
		IntentFilter intentFilter1 = new IntentFilter();  
        intentFilter1.addAction("com.fenvivex.hhbus");  
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver, intentFilter1);  
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Fetches one page of nearby buses and appends one map per bus to newsList, tagging KEY_XUAN
	 * "yes" when the bus's lineId equals XUANID. firstTimes clears the list first and picks the
	 * refresh-style return code over the load-more one. A status of 1 gives RESUCCESS or
	 * MORESUCCESS; any other status, or any exception, gives REERROR or MOREERROR. Rows added
	 * before an exception remain in newsList.
	 */
	private int getSpeCateNews(int cid, List<HashMap<String,String>> newsList, int startnid, Boolean firstTimes) {
		if (firstTimes) 
			{
			newsList.clear();
			}
	    // Example query string: page 1 at longitude 120.1 and latitude 30.2 gives
	    // "page=1&longitude=120.1&latitude=30.2".
	    String params = "page=" + startnid + "&longitude=" + mApplication.mLongitude + "&latitude=" + mApplication.mLatitude;
		Log.i("busapp", "paramshttp://bus.example/transit-app/v1/bus/queryBuses.do" + params);
        SyncHttp syncHttp = new SyncHttp();
		try{
			retStr="";
			// Runs on the AsyncTask worker thread; retStr is read later on the UI thread by the
			// receiver.
			retStr = syncHttp.httpGet(URL, params);
			final JSONObject jsonObject = new JSONObject(retStr);
	        int retCode = jsonObject.getInt("status");
			if(1 == retCode){
                JSONArray newslist = jsonObject.getJSONArray("data");
                Log.i("retStr125125125", retStr);
                int i = 0;
				for(i=0; i< newslist.length(); i++ ){
					JSONObject newsObject = (JSONObject) newslist.opt(i);
					HashMap<String,String> hashMap=new HashMap<String, String>();
					hashMap.put(KEY_ID, newsObject.getString(KEY_ID));
					hashMap.put(KEY_ENDAREA, newsObject.getString(KEY_ENDAREA));
					hashMap.put(KEY_BUSNUMBER, newsObject.getString(KEY_BUSNUMBER));
					hashMap.put(KEY_STARTAREA, newsObject.getString(KEY_STARTAREA));
					if(XUANID.equals(newsObject.getString(KEY_ID))){
						hashMap.put(KEY_XUAN,"yes");
					}else{hashMap.put(KEY_XUAN,"no");}
					Log.i("newsObject", "XUANID"+XUANID);
					Log.i("newsObject", "KEY_ID"+newsObject.getString(KEY_ID));
					newsList.add(hashMap);
				}
				System.out.println("shujukong="+i);
				// The loop leaves i equal to the array length, so {"status":1,"data":[]} sets
				// shujukong to true and still counts as a success.
				if(i==0){shujukong=true;}
				else{shujukong=false;}
				return firstTimes ? RESUCCESS : MORESUCCESS;
			}
			else{
				return firstTimes ? REERROR : MOREERROR;
			}
		} catch (Exception e) {
			// A missing key, a non-JSON body or a network failure all land here and are reported
			// as an error code.
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		}
	}

	/**
	 * Reloads page 1 and replaces the whole list with it. Rows collect in the task's own list, so
	 * mNewsData, which backs the adapter, is only changed on the UI thread in onPostExecute.
	 */
	public void refresh() {
		new AsyncTask<Void, Void, Integer>() {
			private ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
			@Override
			protected Integer doInBackground(Void... params) {
				LOADOVER = false;
				int re = getSpeCateNews(0, rows, 1, true);
				return re;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// An empty result labels the button "跳过" and makes it skip; otherwise it is
				// labelled "保存" and binds.
				if(shujukong){ 
					System.out.println("shujukong=VISIBLE");
					right_btn_save_jump.setText("跳过");
					TIAOGUO = true;
				}
				else{
					System.out.println("shujukong=GONE");
					right_btn_save_jump.setText("保存");
					TIAOGUO = false;
				}
				// Replaces the rows instead of appending. On an error, rows holds only what was
				// parsed before the failure, possibly nothing.
				mNewsData.clear();
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE = 2;
				super.onPostExecute(result);
				// With firstTimes true, getSpeCateNews yields only RESUCCESS or REERROR here.
				switch (result) {
					case RESUCCESS:
						mNewsList.setRefreshSuccess("");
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
						default:
						break;
				}
				// Cleared only after the list and indicator are updated, so a pull during the
				// update is ignored.
				LOADOVER = true;
			}
		}.execute();
	}
	
	/**
	 * Fetches page PAGE and appends it below the existing rows. PAGE is incremented whatever the
	 * result, so after refresh the first call asks for page 2 and the next for page 3.
	 */
	public void loadMore() {
		new AsyncTask<Void, Void, Integer>() {
			private ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
			@Override
			protected Integer doInBackground(Void... params) {
				LOADOVER = false;
				// Passing false picks the MORESUCCESS or MOREERROR codes, which end the load-more
				// indicator instead of the refresh one.
				int re = getSpeCateNews(0, rows, PAGE, false);
				return re;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if(shujukong){ 
					System.out.println("shujukong=VISIBLE");
					right_btn_save_jump.setText("跳过");
					TIAOGUO = true;
				}else{
					System.out.println("shujukong=GONE");
					right_btn_save_jump.setText("保存");
					TIAOGUO = false;
				}
				// The button label and TIAOGUO above follow only this page, so an empty later page
				// switches the button to skip even when earlier rows are shown.
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE ++;
				super.onPostExecute(result);
				switch (result) {
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功,没有内容");
					mNewsList.startLoadMore();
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

				default:
					break;
				}
				LOADOVER = true;
			}
		}.execute();
	}
	//退出按钮
	public void btn_back(View v) {
		finish();
	}
	//跳过或保存线路绑定
	public void baocun_car(View v) {
		// TIAOGUO was set from the emptiness of the last fetched page.
		if(TIAOGUO){
			btn_tiaoguo();
		}else{
			baocun_task();
		}
	}
	//跳转按钮，不进行线路绑定，结束本页面
	public void btn_tiaoguo() {
		// Opens the main tab screen with the extra "TIAOGUO" set to "yes" and closes this screen,
		// leaving the stored line binding unchanged.
		Intent intent = new Intent();  
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("TIAOGUO", "yes");
		intent.putExtras(bundle);
		intent.setClass(shoudongcar.this,MainTabActivity.class);
		startActivity(intent);
		finish();
	}
	public void index_msg(View v) {
		// Opens a fresh copy of this screen and finishes the current one, which effectively
		// restarts it.
		Intent intent = new Intent(shoudongcar.this, shoudongcar.class);
		startActivity(intent);
		finish();
	}
	
	
    
	public void baocun_task() {

		// Guards against posting with no selection, for example after the user deselects the bound
		// line.
		if(XUANID!=null&&!XUANID.isEmpty()){
			final String TOKE = PreferenceUtils.getPrefString(this, PreferenceConstants.TOKEN, "");				  
			new AsyncTask<Void, Void, String>() {
				// Captures the id and name when the task is created, so selections made while the
				// request runs do not change what gets saved.
				private String lineId = XUANID, lineName = XUANNAME;
				@Override
				protected String doInBackground(Void... params) {
					URLConnection urlConnection = null;
					try {
						URL url = new URL(URLBUS);
						System.out.println("url" + url);
						urlConnection = url.openConnection();
						 urlConnection.setDoOutput(true);
				         urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
						OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
					   	// Form body is lineId=<id>&token=<stored token>, written unencoded and
					   	// sent with the form content type set above.
					   	out.write("lineId="+ lineId);
					   	out.write("&token="+TOKE);
					   	out.flush();
					   	out.close();
						InputStream inputStream = urlConnection.getInputStream();  
					
						String encoding = urlConnection.getContentEncoding();  
						String retStr = IOUtils.toString(inputStream, encoding); 
						inputStream.close();
						return retStr;
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// After a failure the empty string reaches onPostExecute, where new
					// JSONObject("") throws JSONException and the failure toast is shown.
					return "";
				}

				@Override
				protected void onPostExecute(String retStr) {
					try {
						JSONObject jsonObject = new JSONObject(retStr);
						Log.i("1111111111", retStr);
						// Only an exact "data" value of "绑定成功" counts as success. The id and name
						// are then stored, so the next onCreate marks this line, and the app moves
						// to the main tab screen. A missing "data" key throws and shows the
						// failure toast.
						if(jsonObject.getString("data").equals("绑定成功"))
							{
							PreferenceUtils.setPrefString(shoudongcar.this, PreferenceConstants.LINEID,lineId);
							PreferenceUtils.setPrefString(shoudongcar.this, PreferenceConstants.LINENAME,lineName);
							showCustomToast("绑定成功!");
							Intent intent = new Intent(shoudongcar.this, MainTabActivity.class);
							startActivity(intent);
							finish();
							}else{
						showCustomToast("网络故障！绑定失败...");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showCustomToast("网络故障！绑定失败...");
					} 
				}
			}.execute();
	
		}
		else{
			showCustomToast("请选择要绑定的线路");
		}
	}
	  
	//广播接受者  
	private class MyBroadcastReciver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	if (intent.getAction().equals("com.fenvivex.hhbus")) {
	    		String mudi = intent.getStringExtra("mudi");  

				// Only selection messages change the list; other "mudi" values are just logged.
				if("bangding_lineid".equals(mudi))
						{XUANID2= intent.getStringExtra("lineid");
						XUANNAME= intent.getStringExtra("linename");
						// The list is emptied before parsing, so if retStr cannot be parsed, for
						// example when it is "", the list stays empty.
						mNewsData.clear();
						try {
							// Rebuilds from the cached last response only, so after loadMore just
							// the most recently fetched page is shown.
							JSONObject jsonObject = new JSONObject(retStr);
                            JSONArray newslist = jsonObject.getJSONArray("data");
							for(int i=0; i< newslist.length(); i++ ){
								JSONObject newsObject = (JSONObject) newslist.opt(i);
								HashMap<String,String> hashMap=new HashMap<String, String>();
								hashMap.put(KEY_ID, newsObject.getString(KEY_ID));
								hashMap.put(KEY_ENDAREA, newsObject.getString(KEY_ENDAREA));
								hashMap.put(KEY_BUSNUMBER, newsObject.getString(KEY_BUSNUMBER));
								hashMap.put(KEY_STARTAREA, newsObject.getString(KEY_STARTAREA));
								// Toggle rule: choosing the already-selected line clears XUANID
								// and unmarks it, any other line becomes the selection. Example:
								// with XUANID "7", a broadcast of "7" leaves nothing selected, and
								// a later "9" selects 9.
								if(XUANID2.equals(newsObject.getString(KEY_ID))){
									if(XUANID2.equals(XUANID)){
										XUANID ="";
										hashMap.put(KEY_XUAN,"no");
									}else{
										hashMap.put(KEY_XUAN,"yes");
										XUANID = XUANID2;
									}
								}else{hashMap.put(KEY_XUAN,"no");}
							Log.i("newsObject", "XUANID"+XUANID);
							Log.i("newsObject", "KEY_ID"+newsObject.getString(KEY_ID));
							mNewsData.add(hashMap);
								}
							} catch (Exception e) {
							e.printStackTrace();
						} 
						// Redraws once after the rebuild, whether or not parsing succeeded.
						mNewsListAdapter.notifyDataSetChanged();						
						}
				Log.i("busapp", "mudi"+mudi);
	    		}
        }
	}
}
