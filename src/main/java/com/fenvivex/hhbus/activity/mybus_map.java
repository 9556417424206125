/*
 * Shows a Baidu map centred on the user's position. onCreate turns on the location layer and
 * starts a LocationClient with GPS and address details, requesting a fix every 1000 ms. The
 * listener accepts the first fix whose truncated longitude and latitude are both at least 3. It
 * draws the position marker, stores the coordinates, stops the client and centres the map there at
 * zoom 15. locClick re-centres on the stored coordinates, and the lifecycle overrides forward
 * pause, resume and destroy to the MapView.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;

public class mybus_map extends BaseActivity implements BaiduMap.OnMapClickListener,
		InfoWindow.OnInfoWindowClickListener, BaiduMap.OnMapTouchListener {
	// 相关参数
	public RelativeLayout chizacan; // 吃早餐浮动窗
	private ImageView chacha; // 关闭按钮
	static final String URL = "http://bus-api.example/bus-app/v1/bus/busDetail.do";

	MapView mMapView = null;
	BaiduMap mBaiduMap;
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.do_main_other_icon);
	String retStr;

	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	public double mLongitude;
	public double mLatitude;
	public String mProvince;
	public String mCity;
	public String mDistrict;
	public String maddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banche);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView_bus);
		// This floating panel is hidden by btn_qudiao.
		chizacan = (RelativeLayout) findViewById(R.id.chizacan_gone);

		chacha = (ImageView) findViewById(R.id.iv_searchbox_search_clean_IMG);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 开启定位
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		// Polling at 1000 ms goes on only until the listener accepts a fix and calls stop().
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms

		mLocClient.setLocOption(option);
		mLocClient.start();

		mBaiduMap
				.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
					@Override
					public boolean onMyLocationClick() {
						return false;
					}
				});
	}

	@Override
	protected void initViews() {

	}


	public void btn_back(View v) {

		finish();
	}

	public void btn_qudiao(View v) {
		chizacan.setVisibility(View.GONE);
	}

	/**
	 * Opens the settings screen and closes the map, so returning from settings does not come back
	 * here.
	 */
	public void btn_geren(View v) {
		Intent intent = new Intent(mybus_map.this, UserSetting.class);
		startActivity(intent);
		finish();
	}

	public void locClick(View v) {
		// mLatitude stays 0.0 until a fix is accepted. Accepted fixes have latitude of at least 3,
		// so zero means no position yet.
		if (mLatitude == 0) {
			showCustomToast("暂无定位结果！");
		} else {
			LatLng ll = new LatLng(mLatitude, mLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onDestroy() {
		// The location client is stopped before the map view is destroyed.
		mLocClient.stop();
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The casts truncate toward zero, so 2.9 becomes 2 and is rejected, while 3.0 passes.
			// Null, zero, small or negative coordinates are skipped, and the client keeps polling.
			if (location != null && (int) location.getLongitude() >= 3
					&& (int) location.getLatitude() >= 3) {
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.do_main_my_icon);
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, false, mCurrentMarker));

				// The accuracy radius and heading are passed straight from the fix to the map's
				// location layer.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				mProvince = location.getProvince();
				mCity = location.getCity();
				mDistrict = location.getDistrict();
				maddress = location.getAddrStr();
				Log.i("IndexActivity地理位置", "省份:" + mProvince + ",城市:" + mCity
						+ ",街道:" + mDistrict + ",地址:" + maddress);

				// Stopping after the first accepted fix means the marker and stored coordinates do
				// not follow later movement.
				mLocClient.stop();
				Log.i("IndexActivity地理位置", "经度:" + mLongitude + ",纬度:" + mLatitude);
				if (ll != null) {
					// The zoom level is set at once, and then the move to the fix is animated.
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
					mBaiduMap.setMapStatus(msu);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}

				PreferenceUtils.getPrefString(mybus_map.this, PreferenceConstants.TOKEN, "");
				PreferenceUtils.getPrefString(mybus_map.this, PreferenceConstants.LINEID, "");
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public void onTouch(MotionEvent arg0) {
	}

	@Override
	public void onInfoWindowClick() {

	}

}
