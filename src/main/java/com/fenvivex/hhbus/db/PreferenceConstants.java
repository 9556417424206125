/*
 * Holds the key strings under which account, user profile, city, line, token, counter and version
 * values are stored and looked up; tongzhi_main, for one, reads UID and REALNAME through
 * PreferenceUtils.getPrefString. The fields are public static but not final, so readers see them
 * as ordinary static fields rather than compile-time constants. INFONUM is the key for the
 * notice-message count.
 */
package com.fenvivex.hhbus.db;

public class PreferenceConstants {
	
	public static String ACCOUNT = "account";// 存储的账户信息
	
	public static String PASSWORD = "password";// 存储的密码信息
	
	public static String UID = "uid";
	public static String REALNAME = "realname";
	public static String MOBILE = "mobile";
	public static String UIDDDD = "uidddd";
	public static String USERCITY = "usercity";
	public static String USERCITYNO = "usercityno";
	public static String TUISONG = "tuisong";
	
	public static String CITYID = "cityId";
	public static String CITYNAME = "cityName";
	public static String LINEID = "lineId";
	public static String LINENAME = "linename";
	public static String TOKEN = "token";
	
	public static String FACE = "face";
	public static String SEX = "sex";
	public static String ADDRESS = "address";
	public static String RANK = "rank";
	public static String STATUS = "status";
	public static String SALESMAN = "salesman";
	public static String USERID = "userid";
	public static String UPDATETIME = "updatetime";
	public static String CREATTIME = "createtime";
	public static String EXTENDS = "extends";
	public static String CAR = "car";
	public static String ABOUTUSID = "aboutusid";
	public static String INFONUM = "info_num";//通知消息数量
	public static String ORDERCARDNUM = "order_card_num";
	public static String CARDNUM = "card_num";
	public static String APP_VERSION = "app_version";//版本号
	public static String APP_SERVERDATE = "20141020";//服务器版本号
	public static String APP_V = "app_v";//版本号
	
}
