// Stand-in for the Baidu location SDK's BDLocation: one fix, filled by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius, direction;
	private final String province, city, district, addrStr;

	/**
	 * The SDK's BDLocation has a public no-argument constructor; here only code in the same
	 * package can build one.
	 */
	BDLocation(double latitude, double longitude, float radius, float direction,
			String province, String city, String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public float getDirection() { return direction; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getAddrStr() { return addrStr; }
}
