/*
 * Lets the user pick one of four fixed cities and shows the city found by a single location fix.
 * onCreate starts a LocationClient that requests a fix every 3000 ms with address details. The
 * first non-null fix fills the public coordinate and address fields, stops the client and writes
 * the city, or a no-result message, into tv_dingwei. Each city button saves a name and a code to
 * preferences, broadcasts the choice, shows a toast and closes the screen.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;

public class chengshiActivity extends BaseActivity {
	private MyLocationConfiguration.LocationMode mCurrentMode;
	public MyLocationListenner myListener = new MyLocationListenner();
	public LocationClient mLocClient;

	public double mLongitude;
	public double mLatitude;
	public String mProvince;
	public String mCity;
	public String mDistrict;
	public String maddress;

	private TextView tv_dingwei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the layout is inflated and before the LocationClient is
		// built.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.chengshi);
		tv_dingwei = (TextView) findViewById(R.id.tv_dingwei);

		// 地理位置
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 是否打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Although the client would repeat requests every 3000 ms, the listener stops it after the
		// first non-null result, so only one fix is used per visit.
		option.setScanSpan(3000); // 设置发起定位请求的间隔时间为3000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
		Log.e("chengshiActivity", "st");

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Writes the city name under USERCITY and its code under USERCITYNO. The other three city
	 * handlers follow the same steps and differ only in these two strings.
	 */
	public void btn_suzhou(View v) {
		PreferenceUtils.setPrefString(this, PreferenceConstants.USERCITY, "苏州");
		PreferenceUtils
				.setPrefString(this, PreferenceConstants.USERCITYNO, "320500");

		// Receivers of action "com.fenvivex.zdcar" get mudi=loadchengshi plus the chosen city
		// name. finish() then closes the picker without waiting for any reply.
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");// 设置自定义广播action
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi", "苏州");
		Log.i("busapp", "sendbro");
		sendBroadcast(bro);
		showCustomToast("设置成功！");
		finish();

	}

	public void btn_wuxin(View v) {

		PreferenceUtils.setPrefString(this, PreferenceConstants.USERCITY, "无锡");
		PreferenceUtils
				.setPrefString(this, PreferenceConstants.USERCITYNO, "320200");

		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");// 设置自定义广播action
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi", "无锡");
		Log.i("busapp", "sendbro");
		sendBroadcast(bro);
		showCustomToast("设置成功！");
		finish();

	}

	public void btn_changzhou(View v) {

		PreferenceUtils.setPrefString(this, PreferenceConstants.USERCITY, "常州");
		PreferenceUtils
				.setPrefString(this, PreferenceConstants.USERCITYNO, "320400");
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");// 设置自定义广播action
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi", "常州");
		Log.i("busapp", "sendbro");
		sendBroadcast(bro);

		showCustomToast("设置成功！");
		finish();

	}

	public void btn_nanjing(View v) {
		PreferenceUtils.setPrefString(this, PreferenceConstants.USERCITY, "南京");
		PreferenceUtils
				.setPrefString(this, PreferenceConstants.USERCITYNO, "320100");
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");// 设置自定义广播action
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi", "南京");
		Log.i("busapp", "sendbro");
		sendBroadcast(bro);

		showCustomToast("设置成功！");

		finish();

	}

	public void btn_back(View v) {

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is consumed here. The up event and every other key
		// go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("chengshiActivity", "MyLocationListenner");
			// A null fix returns before stop(), so the client keeps polling until a real result
			// arrives.
			if (location == null)
				return;

			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			mProvince = location.getProvince();
			mCity = location.getCity();
			mDistrict = location.getDistrict();
			maddress = location.getAddrStr();

			// Stopping here makes the lookup one-shot. The later setText still runs because stop()
			// does not undo the values already read.
			mLocClient.stop();
			// Empty, the literal text "null" and a real null all count as no result. The literal
			// equals calls cannot throw, so testing null last is harmless.
			if ("".equals(mCity) || "null".equals(mCity) || mCity == null) {
				tv_dingwei.setText("GPS 暂无定位结果");
			} else {
				tv_dingwei.setText(mCity + "   GPS 定位");
			}

			Log.i("BaseApplication地理位置", "经度:" + mLongitude + ",纬度:"
					+ mLatitude);
			Log.i("BaseApplication地理位置", "省份:" + mProvince + ",城市:" + mCity + ",街道:"
					+ mDistrict + ",地址:" + maddress);

			Log.e("BaseApplication", "地理位置");

		}
	}

	@Override
	protected void onDestroy() {
		// This also stops the client when no fix ever arrived and the listener never stopped it.
		mLocClient.stop();
		super.onDestroy();
	}
}
