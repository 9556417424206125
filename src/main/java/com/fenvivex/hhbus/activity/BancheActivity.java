/*
 * Shows the user's commute bus on a map and lets them set reminders for it. On creation it posts
 * the stored line id and token to a server, then places a bus marker at the returned current
 * position and centers on it. At the same time a one-shot location fix records where the user is.
 * The locate control plans a driving route from the bus to that fix, and the route time in minutes
 * is shown in a popup above the bus marker. Tapping the popup opens a details screen with the
 * fetched line fields. Reminder times come from a time dialog or are derived from the departure
 * time, and are posted to a second endpoint; the route and popup handlers read fields that
 * banche_task fills, so they depend on that fetch having succeeded.
 */
package com.fenvivex.hhbus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.base.ManageActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.tongzhi.Utils;
import com.fenvivex.hhbus.tools.SimpleListDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself in onCreate both for map clicks and for driving route results.
 */
public class BancheActivity extends BaseActivity implements
		BaiduMap.OnMapClickListener, SimpleListDialog.onSimpleListItemClickListener, OnGetRoutePlanResultListener{
	/**
	 * Time of the last back press; starting at 0 makes the first press always fall into the toast
	 * branch of onKeyDown.
	 */
	private long exitTime = 0;// 退出程序
	/**
	 * banche_task posts lineId and token here and parses the reply's data object into the fields
	 * below.
	 */
	static final String URLBANCHE = "http://bus.example/app/v1/bus/busDetail.do";//查询班车信息
	/**
	 * tixing_task posts lineId, remindTime and token here.
	 */
	static final String URLTX = "http://bus.example/app/v1/bus/addWorkRemind.do";//班车提醒
	private LayoutInflater inflater = null;
	BaiduMap mBaiduMap;
	public MyLocationListenner myListener = new MyLocationListenner();
	OverlayManager routeOverlay = null;
	/**
	 * Set from nowLatitude/nowLongitude when the fetch succeeds; locClick uses it as the route
	 * start and the route result recenters on it.
	 */
	LatLng BusLatLng = null;
	/**
	 * Route time in whole minutes; 0 makes both popups show "未知" instead of a number.
	 */
	int Duration = 0;
	/**
	 * Stays "" until a successful fetch, which onItemClick treats as "no departure time yet".
	 */
	public String goStartTime="";
	private float Radius = 0;
	/**
	 * A first fix whose accuracy radius exceeds this is not kept for locClick.
	 */
	private float PIANDIS = 30000;
	boolean isFirstLoc = true;// 是否首次定位标识
	/**
	 * Both stay 0 when there is no usable fix, and locClick tests lastlat against 0 to decide.
	 */
	private double lastlng=0;
	private double lastlat=0;
	/**
	 * Filled from the fetch reply and copied into the bundle for the details screen.
	 */
	public String lineid, goEndTime, backStartTime, backEndTime, busNumber,
			startArea, endArea, driverName, driverPhone, busName;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	MapView mMapView;
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;
	private RelativeLayout chizacan_gone;
	/**
	 * The bus marker; both popup builders anchor on its position rather than on the tapped marker.
	 */
	Marker mMarkerA;

	/**
	 * These location fields are written only on the first fix and only logged afterwards.
	 */
	public double mLatitude;// 纬度
	public double mLongitude;// 经度
	public String mProvince;
	public String mCity;
	public String mDistrict;
	public String maddress;
	RoutePlanSearch mSearch = null;
	/**
	 * While false, the route overlay draws no start or terminal icons.
	 */
	boolean useDefaultIcon = false;
	
	/**
	 * mHour, mMinute and calendar are set before initializeViews because its dialog handler uses
	 * them. The location client is started with a 1000 ms scan span, but the listener stops it
	 * after the first fix, so only one update is used. The bus fetch is queued before the route
	 * search is created; locClick's search needs both mSearch and the fetched BusLatLng.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banche);
		mHour = 7;
		mMinute = 0;
		calendar = Calendar.getInstance();
		initializeViews();
		initData();
		mMapView = (MapView) findViewById(R.id.bmapView_bus);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Defaults to ""; the first-fix handler and both request bodies use it as is.
		lineid = PreferenceUtils.getPrefString(BancheActivity.this,PreferenceConstants.LINEID, "");
		Log.i("lineid222222", lineid);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 按手机号为用户设置推送标签
		final List<String> tags = Utils.getTagsList(PreferenceUtils.getPrefString(
				BancheActivity.this, PreferenceConstants.MOBILE, ""));
		PushManager.setTags(getApplicationContext(), tags);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, false, mCurrentMarker));
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Requests coordinates in bd09ll, the system the map layer draws in, so the fix and the
		// server's points share one frame.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Starting zoom; a first fix without a line id resets it to 15.
		float zoomLevel = Float.parseFloat("16");
		MapStatusUpdate u = MapStatusUpdateFactory
				.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
		banche_task();
		mBaiduMap.setOnMapClickListener(BancheActivity.this);
		mSearch = RoutePlanSearch.newInstance();  
		mSearch.setOnGetRoutePlanResultListener(BancheActivity.this);  
	}
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	/**
	 * Runs after locClick's driving search. A null result only toasts. An ambiguous-address result
	 * stops there. On success it draws the first route line, stores its time and opens the bus
	 * popup with the route time shown.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {  
		// 获取驾车线路规划结果  
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
			// 抱歉，未找到结果  
			Toast.makeText(BancheActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();  
			if (result == null) {
				return;
			}
		}  
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {  
			// 搜索地址有歧义，需要选择起点/终点  
			return;  
		}  
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {  
			MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);  
			routeOverlay = overlay;  
			// Replaces the marker listener set in banche_task, so once a route is drawn, marker
			// taps go to the overlay's handler instead of opening the popup.
			mBaiduMap.setOnMarkerClickListener(overlay);
			// The line's duration is treated as seconds: 1250 / 60 gives 20 by integer division,
			// and anything under 60 gives 0, which shows "未知".
			Duration = result.getRouteLines().get(0).getDuration();
			Duration = Duration/60;
			overlay.setData(result.getRouteLines().get(0));  
			overlay.addToMap();  
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(BusLatLng);
			mBaiduMap.animateMapStatus(u);
			// mMarkerA exists only after a successful fetch, which also supplied the route's start
			// point.
			LatLng ll = mMarkerA.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y -= 67;
			mBaiduMap.getProjection().fromScreenLocation(p);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.common_pop, null);
			final TextView shijian_text = (TextView) vi.findViewById(R.id.shijian_text);
			final TextView chufa_text = (TextView) vi.findViewById(R.id.chufa_text);
			final TextView daoda_text = (TextView) vi.findViewById(R.id.daoda_text);
			if(Duration == 0){
				shijian_text.setText("未知");
			}else{
				shijian_text.setText(Duration + "分钟");
			}
			chufa_text.setText(startArea);
			daoda_text.setText(endArea);
			// The negative y offset lifts the popup above the marker icon instead of covering it.
			InfoWindow mInfoWindow = new InfoWindow(vi, ll, -87);
			mBaiduMap.showInfoWindow(mInfoWindow);
			// The popup is the way into the details screen; the bundle keys are what that screen
			// reads back.
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("LINEID", lineid);
					bundle.putSerializable("busNumber", busNumber);
					bundle.putSerializable("startArea", startArea);
					bundle.putSerializable("endArea", endArea);
					bundle.putSerializable("driverName", driverName);
					bundle.putSerializable("driverPhone", driverPhone);
					bundle.putSerializable("busName", busName);
					bundle.putSerializable("goStartTime", goStartTime);
					bundle.putSerializable("goEndTime", goEndTime);
					bundle.putSerializable("backStartTime", backStartTime);
					bundle.putSerializable("backEndTime", backEndTime);
					intent.putExtras(bundle);
					intent.setClass(BancheActivity.this, Banche_infoActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Lets the route draw only the line: with useDefaultIcon false both marker getters return
	 * null.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {  
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {  
			super(baiduMap);  
		}  
		@Override  
		public BitmapDescriptor getStartMarker() {  
			if (useDefaultIcon) {  
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);  
			}  
			return null;  
		}  
		@Override  
		public BitmapDescriptor getTerminalMarker() {  
			if (useDefaultIcon) {  
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);  
			}  
			return null;  
		}  
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}
	/**
	 * Finds the banner that btn_qudiao later hides.
	 */
	private void initData(){
		chizacan_gone = (RelativeLayout) findViewById(R.id.chizacan_gone);
	}
	/**
	 * The map view must follow the activity's pause and resume, so both calls are forwarded.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Stops location first and nulls mMapView, so any late fix returns early through the
	 * listener's null check. The route search is released last.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void initViews() {

	}
	public void btn_back(View v){
		finish();
	}
	/**
	 * Hides the banner found in initData.
	 */
	public void btn_qudiao(View v){
		chizacan_gone.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {

	}
	/**
	 * Opens user settings and closes this screen rather than keeping it underneath.
	 */
	public void btn_geren(View v){
		Intent intent = new Intent(BancheActivity.this, UserSetting.class);
		startActivity(intent);
		finish();
	}
	// 位置服务监听器
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Every fix updates the blue dot, but only the first one records position and address and
		 * then stops the client. A null fix, or one arriving after onDestroy cleared mMapView, is
		 * ignored.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("IndexActivity地理位置", "IndexActivity地理位置经度:" + mLongitude + ",纬度:"
					+ mLatitude);
			if (location == null || mMapView == null)
				return;
			// Direction is fixed at 100, so the dot's arrow does not follow the device.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				Radius = location.getRadius();
				// Example: a first fix with radius 40000 leaves lastlat at 0, so locClick later
				// reports no location.
				if(Radius>PIANDIS){
					lastlng = 0;
					lastlat = 0;
				}else{
					lastlng = location.getLongitude();
					lastlat = location.getLatitude();
				}
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				// With no line id there is no bus to center on, so the map centers on the user at
				// zoom 15. Otherwise banche_task's centering on the bus is left in place.
				if("".equals(lineid)||lineid==null||"null".equals(lineid)){
					Log.i("lineid44444", lineid);
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15F);
					mBaiduMap.setMapStatus(msu);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}else{
					Log.i("lineid5555", lineid);
				}
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				mProvince = location.getProvince();
				mCity = location.getCity();
				mDistrict = location.getDistrict();
				maddress = location.getAddrStr();
				Log.i("IndexActivity地理位置", "IndexActivity地理位置省份:" + mProvince
						+ ",城市:" + mCity + ",街道:" + mDistrict + ",地址:" + maddress);
				// Stopping here makes the 1000 ms scan span irrelevant after the first fix.
				mLocClient.stop();
				Log.i("IndexActivity地理位置", "IndexActivity地理位置经度:" + mLongitude
						+ ",纬度:" + mLatitude);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Needs a kept first fix. It recenters on the user, then asks for a driving route from the bus
	 * to the user. The answer arrives asynchronously in onGetDrivingRouteResult.
	 */
	public void locClick(View v) {
		if(lastlat==0){
			showCustomToast("暂无定位结果！");
		}else{
			LatLng ll = new LatLng(lastlat, lastlng);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			PlanNode stNode = PlanNode.withLocation(BusLatLng);  
			PlanNode enNode = PlanNode.withLocation(ll);
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		}
	}

	/**
	 * Any tap on empty map closes whichever popup is open.
	 */
	@Override
	public void onMapClick(LatLng point) {
		mBaiduMap.hideInfoWindow();
	}

	/**
	 * Returning false leaves POI taps unhandled.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	private SimpleListDialog mDialog;
	/**
	 * Last time picked in the dialog; 7:00 until then.
	 */
	private int mHour;
	private int mMinute;
	private Calendar calendar;
	TimePicker timePicker;
	private RelativeLayout pickTime = null;
	private RelativeLayout pickTimexiaban = null;
	/**
	 * Tapping the reminder row opens a 24-hour time dialog preset to 8:00. OK formats the choice
	 * and posts it as a reminder; cancel just closes the dialog.
	 */
	private void initializeViews(){
		pickTimexiaban = (RelativeLayout) findViewById(R.id.layout_tixing);
		pickTimexiaban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dlg = new AlertDialog.Builder(BancheActivity.this)
						.create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.common_showdialog_time);
				timePicker = (TimePicker) window.findViewById(R.id.time_picker11);
				calendar.setTimeInMillis(System.currentTimeMillis());
				timePicker.setIs24HourView(true);
				// The preset is always 8:00, not the last picked mHour/mMinute.
				timePicker.setCurrentHour(8);
				timePicker.setCurrentMinute(0);
				Button cancel = (Button) window.findViewById(R.id.exitBtn0);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				Button ok = (Button) window.findViewById(R.id.okBtn1);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHour = timePicker.getCurrentHour();
						mMinute = timePicker.getCurrentMinute();
						String dateOk = "";
						// Only minutes are zero-padded: 8 and 5 give "8:05", while 7 and 30 give
						// "7:30".
						if(mMinute<10){
							dateOk = mHour+":"+"0"+mMinute;
						}else {
							dateOk = mHour+":"+mMinute;
						}
						System.out.println(dateOk);
						tixing_task(dateOk);
						dlg.cancel();
					}
				});
			}
		});
	}
	/**
	 * List positions 0, 1 and 2 set a reminder 10, 20 or 30 minutes before goStartTime; any other
	 * position does nothing. Example: "07:30" at position 1 minus 1200000 ms gives "07:10".
	 * Parsing only HH:mm wraps across midnight, so "00:05" minus 10 minutes formats as "23:55". A
	 * parse failure leaves dateOk "" and still posts it.
	 */
	@Override
	public void onItemClick(int position) {
		if ("".equals(goStartTime)) {
			showCustomToast("尚未获得班车时间");
		} else {
			String dateOk = "";
			if (position == 0) {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				try {
					Date d1 = df.parse(goStartTime);
					Date newDate2 = new Date(d1.getTime() - 600000);
					dateOk = df.format(newDate2);
					System.out.println(dateOk);
				} catch (Exception ex) {
				}
				tixing_task(dateOk);
			}else if (position == 1) {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				try {
					Date d1 = df.parse(goStartTime);
					Date newDate2 = new Date(d1.getTime() - 1200000);
					dateOk = df.format(newDate2);
					System.out.println(dateOk);
				} catch (Exception ex) {
				}
				tixing_task(dateOk);
			}else if (position == 2) {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				try {
					Date d1 = df.parse(goStartTime);
					Date newDate2 = new Date(d1.getTime() - 1800000);
					dateOk = df.format(newDate2);
					System.out.println(dateOk);
				} catch (Exception ex) {
				}
				tixing_task(dateOk);
			}
		}
	}
	
	/**
	 * doInBackground posts the form body and stores the raw reply, returning 1 on any URL or I/O
	 * error and 0 otherwise. onPostExecute then runs on the UI thread. Status "1" fills the
	 * fields, draws and centers the bus marker and installs the popup listener. Any other status
	 * sends the user to login, and a parse exception only toasts.
	 */
	public void banche_task() {
		AsyncTask<Void, Void, Integer> banchetask = new AsyncTask<Void, Void, Integer>() {
			String retStr;
			@Override
			protected Integer doInBackground(Void... params) {
				// The token is read on the worker thread from preferences and sent alongside the
				// line id.
				final String TOKE = PreferenceUtils.getPrefString(BancheActivity.this, PreferenceConstants.TOKEN, ""); 
				int resultCode = 0; // 0表示请求成功
				try {
					URL url = new URL(URLBANCHE);
					System.out.println("url" + url);
					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",//设置发送数据的格式
							"application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					// 发送请求参数
					Log.i("lineId666666666666", lineid);
					out.write("lineId=" + lineid);
					out.write("&token="	+ TOKE);
					out.flush();
					out.close();

					// 获取网络返回数据
					InputStream inputStream = urlConnection.getInputStream();
					// The content-encoding header is passed to IOUtils as the charset for decoding
					// the body.
					String encoding = urlConnection.getContentEncoding();
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();

				} catch (MalformedURLException e) {
					resultCode = 1;
					e.printStackTrace();
				} catch (IOException e) {
					resultCode = 1;
					e.printStackTrace();
				}
				return resultCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					Log.i("banche22222222", "retStr=" + retStr);
					try {
						JSONObject jsonObject = new JSONObject(retStr);
						String retCode = jsonObject.getString("status");
						Log.i("banche", "retCode" + retCode);
						// "1" is the only status treated as success; every other value is handled
						// as an expired login.
						if ("1".equals(retCode)) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							startArea = dataObject.getString("startArea");
							endArea = dataObject.getString("endArea");
							busNumber = dataObject.getString("busNumber");
							driverName = dataObject.getString("driverName");
							driverPhone = dataObject.getString("driverPhone");
							busName = dataObject.getString("busName");
							goStartTime = dataObject.getString("goStartTime");
							goEndTime = dataObject.getString("goEndTime");
							backStartTime = dataObject.getString("backStartTime");
							backEndTime = dataObject.getString("backEndTime");
							// getString also returns numeric JSON values as text, so parseDouble
							// works either way. A non-numeric coordinate throws and lands in the
							// catch below.
							JSONArray newslist = dataObject.getJSONArray("lineStationVoList");
							List<LatLng> points = new ArrayList<LatLng>();
							for (int i = 0; i < newslist.length(); i++) {
								JSONObject newsObject = (JSONObject) newslist.opt(i);
								LatLng p1 = new LatLng(Double.parseDouble(newsObject.getString("latitude")),
										Double.parseDouble(newsObject.getString("longitude")));
								points.add(p1);
							}
							// A missing nowLatitude or nowLongitude throws here, so no marker or
							// popup listener is installed.
							BusLatLng = new LatLng(Double.parseDouble(dataObject.getString("nowLatitude")),
									Double.parseDouble(dataObject.getString("nowLongitude")));
								// 构建Marker图标
								BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_bus);
								// 构建MarkerOption，用于在地图上添加Marker
								OverlayOptions ooA = new MarkerOptions().position(BusLatLng).icon(bdA)
										.zIndex(16).draggable(false);
								// 在地图上添加Marker，并显示
								mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
								MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(BusLatLng);
								mBaiduMap.animateMapStatus(u);
							// The listener ignores which marker was tapped and always opens the
							// bus popup with the current Duration.
							mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
								@Override
								public boolean onMarkerClick(final Marker marker) {
									LatLng ll = mMarkerA.getPosition();
									Point p = mBaiduMap.getProjection().toScreenLocation(ll);
									p.y -= 67;
									mBaiduMap.getProjection().fromScreenLocation(p);
									inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View vi = inflater.inflate(R.layout.common_pop, null);
									final TextView shijian_text = (TextView) vi.findViewById(R.id.shijian_text);
									final TextView chufa_text = (TextView) vi.findViewById(R.id.chufa_text);
									final TextView daoda_text = (TextView) vi.findViewById(R.id.daoda_text);
									if(Duration == 0){
										shijian_text.setText("未知");
									}else{
										shijian_text.setText(Duration + "分钟");
									}
									chufa_text.setText(startArea);
									daoda_text.setText(endArea);
									InfoWindow mInfoWindow = new InfoWindow(vi, ll, -87);
									mBaiduMap.showInfoWindow(mInfoWindow);
									
									vi.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("LINEID", lineid);
											bundle.putSerializable("busNumber", busNumber);
											bundle.putSerializable("startArea", startArea);
											bundle.putSerializable("endArea", endArea);
											bundle.putSerializable("driverName", driverName);
											bundle.putSerializable("driverPhone", driverPhone);
											bundle.putSerializable("busName", busName);
											bundle.putSerializable("goStartTime", goStartTime);
											bundle.putSerializable("goEndTime", goEndTime);
											bundle.putSerializable("backStartTime", backStartTime);
											bundle.putSerializable("backEndTime", backEndTime);
											intent.putExtras(bundle);
											intent.setClass(BancheActivity.this, Banche_infoActivity.class);
											startActivity(intent);
										}
									});
									// Returning true marks the tap as handled.
									return true;
								}
							});
						} else {
							showCustomToast("登录过期，请重新登录");
							Intent intent = new Intent(BancheActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("解析错误,请重试！");
					}
				} else {
					showCustomToast("查询失败，网络通讯故障！");
				}
			}
		};
		 //schedule task
	    putAsyncTask(banchetask);
	}
	/**
	 * Posts rtime as remindTime with the line id and token. It toasts success on status "1", or
	 * the server's detail text otherwise. A reply without detail throws and shows the parse error
	 * toast.
	 */
	public void tixing_task(final String rtime) {
		AsyncTask<Void, Void, Integer> tixingtask = new AsyncTask<Void, Void, Integer>() {
			String retStr;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Void... params) {
				final String TOKE = PreferenceUtils.getPrefString(BancheActivity.this, PreferenceConstants.TOKEN, ""); 
				int resultCode = 0; // 0表示请求成功
				try {
					URL url = new URL(URLTX);
					System.out.println("url" + url);
					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",//设置发送数据的格式
							"application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					// 发送请求参数
					out.write("lineId=" + lineid);
					out.write("&remindTime=" + rtime);
					out.write("&token=" + TOKE);
					out.flush();
					out.close();
					// 获取网络返回数据
					InputStream inputStream = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();
				} catch (MalformedURLException e) {
					resultCode = 1;
					e.printStackTrace();
				} catch (IOException e) {
					resultCode = 1;
					e.printStackTrace();
				}
				return resultCode;
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					Log.i("banche", "retStr=" + retStr);
					try {
						JSONObject jsonObject = new JSONObject(retStr);
						String retCode = jsonObject.getString("status");
						Log.i("banche", "retCode" + retCode);
						if ("1".equals(retCode)) {
							showCustomToast("设置提醒成功！");
						} else {
							// getString throws when detail is absent, which the catch below turns
							// into the parse error toast.
							showCustomToast(jsonObject.getString("detail"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("同步失败,解析错误,请重试！");
					}
				} else {
					showCustomToast("同步失败，网络通讯故障！");
				}
			}
		};
		 //schedule task
	    putAsyncTask(tixingtask);
	}
	// 再按一次退出程序
	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press toasts and records the time. A second press within 2000 ms closes
		// MainActivity if it is registered, then this screen, and ends the process. Presses at t
		// and t+1500 exit, while t+2500 toasts again. Back is always consumed, and other keys go
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if (ManageActivity.getActivity("MainActivity") != null)
					ManageActivity.getActivity("MainActivity").finish();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
