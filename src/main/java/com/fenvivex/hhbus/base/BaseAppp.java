/*
 * Application object that initializes the Baidu map SDK and requests a single location at startup.
 * The longitude, latitude and city are stored in public fields that screens read. Until the first
 * fix arrives, the coordinates stay 0 and the city stays empty.
 */
package com.fenvivex.hhbus.base;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

/**
 * 应用对象：初始化地图SDK，启动时定位一次
 */
public class BaseAppp extends Application {

	public double mLongitude;// 经度
	public double mLatitude;// 纬度
	public String mCity = "";
	private LocationClient mLocClient;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored and the client keeps running.
				if (location == null)
					return;
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				mCity = location.getCity();
				// Stopping after the first fix makes this a one-shot lookup.
				mLocClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		// Requests Baidu bd09ll coordinates, with address info so the fix can carry the city.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// The listener and options are both set before the client starts.
		mLocClient.start();
	}
}
