/*
 * Runs a sign-in screen that uses a phone number and an SMS code. Requesting a code posts the
 * number to the code endpoint on a background task and locks the code label behind a one-minute
 * countdown. Logging in posts the number and the code to the login endpoint. In both tasks the
 * background step only returns 0 (body read) or 1 (error), and JSON is parsed afterwards on the UI
 * thread. A successful login stores the response fields in the preference store, opens the next
 * screen and closes this one. Baidu statistics are configured at creation, and the resume and
 * pause hooks forward to StatWrapper.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.http.SyncHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText login_user_edit;
	private EditText login_pass_edit;
	private ImageView iv_clear_username;
	private TextView login_yzm;
	private Button login;
	/**
	 * One timer is shared by every code request; its onFinish is the only code that makes the code
	 * label clickable again.
	 */
	private MyCount mc;
	/**
	 * Code-request endpoint; the form posts the URL-encoded phone number and type=1.
	 */
	static final String URLYZM = "http://api.citybus.example/bus-app/v1/user/getPhoneVerifyCode.do";
	static final String URLLOGIN = "http://api.citybus.example/bus-app/v1/user/login.do";
	static final String URL = "http://api.citybus.example/bus-app/v1/bus/queryBuses.do";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_pass_edit = (EditText) findViewById(R.id.login_pass_edit);
		iv_clear_username = (ImageView) findViewById(R.id.iv_clear_username);
		login_yzm = (TextView) findViewById(R.id.login_yzm);
		login = (Button) findViewById(R.id.login_btn_login);
		// 60000 ms in total with a tick every 1000 ms; the timer is built here on the UI thread,
		// so its callbacks may touch the views.
		mc = new MyCount(60000, 1000);// 初始化CountDownTimer,一分钟
		StatService.setAppChannel(LoginActivity.this, "RepleceWithYourChannel",
				true);// 设置app渠道, 随应用安装包一起打入包中
		StatService.setSessionTimeOut(30);
		StatService.setOn(LoginActivity.this, 1);
		StatService.setLogSenderDelayed(0); // 设置发送延迟
		StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);// 按时间间隔发送
		StatService.setDebugOn(true); // 开启debug
	}

	public void btn_clear(View v) {
		login_user_edit.setText("");// 清空用户
	}

	/**
	 * Validates the phone number before asking for a code; an empty number and a malformed number
	 * get different messages, and only a number that passes isMobileNO starts yzm_task.
	 */
	public void btn_yzm(View v) {
		String username = this.login_user_edit.getText().toString();
		if ("".equals(username)) {
			this.showCustomToast("手机号必须填写哦！");
		} else if (!isMobileNO(username)) {
			this.showCustomToast("手机号格式不正确！");
		} else {
			yzm_task();
		}
	}

	// 验证手机号码
	public static boolean isMobileNO(String mobiles) {
		// matches() must match the whole string, so exactly 11 digits are needed: 13812345678
		// passes, 12812345678 fails on its second digit, and a 12-digit number fails on length.
		String telRegex = "[1][34578]\\d{9}";// 以1开头，第二位为3、4、5、7、8之一，后面是9位数字
		// Null or empty input returns false before matches() is called.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * Only checks that both fields are non-empty; the phone format is checked in btn_yzm alone.
	 */
	public void login_main(View v) {
		String username = login_user_edit.getText().toString();
		String pwd = login_pass_edit.getText().toString();
		if ("".equals(username)) {
			this.showCustomToast("手机号必须填写哦！");
		} else if ("".equals(pwd)) {
			this.showCustomToast("验证码必须填写哦！");
		} else {
			login_task();
		}
	}

	public void btn_back(View v) {
		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		startActivity(intent);
	}

	public void success_showshezhi(View v) {
		Intent intent = new Intent(LoginActivity.this, mybus_map.class);
		startActivity(intent);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void yzm_task() {
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {

			// The number is read once, when the task object is built on the UI thread, so edits
			// made while the request runs do not change what is sent.
			String username = login_user_edit.getText().toString();
			String retStr;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The label is greyed and disabled, and the countdown started, before the request
				// runs; a failed request still leaves the label locked until MyCount.onFinish.
				login_yzm.setTextColor(getResources().getColor(R.color.gray));
				login_yzm.setClickable(false);
				mc.start();// 开始计时
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// 0 means the response body was read into retStr; 1 means a URL or I/O error.
				int retCode;
				try {
					URL url = new URL(URLYZM);
					System.out.println("url" + url);
					URLConnection connection = url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(
							connection.getOutputStream());
					// 向对方发送信息：
					out.write("phone=" + URLEncoder.encode(username, "UTF-8"));
					out.write("&type=1");
					out.flush();
					out.close();
					// 读取返回的信息：
					InputStream input = connection.getInputStream();
					// Content-Encoding may be absent, giving null, and IOUtils then decodes with
					// the platform default charset.
					String encoding = connection.getContentEncoding();
					retStr = IOUtils.toString(input, encoding);
					input.close();
					retCode = 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					retCode = 1;
				} catch (IOException e) {
					e.printStackTrace();
					retCode = 1;
				}
				return retCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Success is status "1" compared as a string; any other status shows the server's
				// msg. A body that is not JSON, or that lacks the keys, falls into the catch and
				// is reported as a bad phone number.
				if (result == 0) {
					Log.i("hhbus", "retStr=" + retStr);
					try {
						JSONObject objecto = new JSONObject(retStr);
						String retCode = objecto.getString("status");
						Log.i("hhbus", "retCode" + retCode);
						if ("1".equals(retCode)) {
							showCustomToast("获取验证码成功！");
						} else {
							showCustomToast(objecto.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("手机号填写错误，请输入正确手机号！");
					}
				} else {
					showCustomToast("获取验证码失败，网络通讯故障！");
				}
			}
		});
	}

	/***
	 * 手机号和验证码登录
	 */

	public void login_task() {
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {

			// Phone and code are captured when the task is built, just as in yzm_task.
			String username = login_user_edit.getText().toString();
			String pwd = login_pass_edit.getText().toString();
			String retStr;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在登录,请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int retCode;
				try {
					URL url = new URL(URLLOGIN);
					System.out.println("url" + url);
					URLConnection connection = url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(
							connection.getOutputStream());
					// 向对方发送信息：
					out.write("phone=" + URLEncoder.encode(username, "UTF-8"));
					out.write("&verifyCode=" + URLEncoder.encode(pwd, "UTF-8"));
					out.flush();
					out.close();
					// 读取返回的信息：
					InputStream input = connection.getInputStream();
					String encoding = connection.getContentEncoding();
					retStr = IOUtils.toString(input, encoding);
					input.close();
					retCode = 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					retCode = 1;
				} catch (IOException e) {
					e.printStackTrace();
					retCode = 1;
				}
				return retCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Dismissed before any branch, so the dialog closes whatever the result.
				dismissLoadingDialog();
				if (result == 0) {
					try {
						JSONObject objecto = new JSONObject(retStr);
						String retCode = objecto.getString("status");
						Log.i("hhbus", "retCode" + retCode);
						if ("1".equals(retCode)) {

							// User fields sit under data, while token is read from the top level
							// next to status.
							JSONObject models = objecto.getJSONObject("data");
							Log.i("aaaaaaaaa", "UID=" + models.toString());
							// 1.把UID存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.UID,
									models.getString("userId"));
							Log.i("dddd", "UID=" + models.getString("userId"));
							// 2.把mobile存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.MOBILE,
									models.getString("phone"));
							// 3.把faceID存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.FACE,
									models.getString("faceId"));
							// 4.把cityID存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.CITYID,
									models.getString("cityId"));
							// 5.把lineId存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.LINEID,
									models.getString("lineId"));
							// 6.把lineName存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.LINENAME,
									models.getString("lineName"));
							// 7.把token存入配置文件
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.TOKEN,
									objecto.getString("token"));
							// This runs after cityId was stored from the response, so the stored
							// city ends up as this fixed code and its matching name.
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.CITYID, "320500");
							PreferenceUtils.setPrefString(LoginActivity.this,
									PreferenceConstants.CITYNAME, "苏州市");
							// lineId counts as present only when it is non-empty and not the text
							// "null", which is what getString returns for a JSON null. For
							// example, lineId "null" routes the user to shoudongcar instead of the
							// tab host.
							if (models.getString("lineId") != null
									&& !"".equals(models.getString("lineId"))&& !"null".equals(models.getString("lineId"))) {
								showCustomToast("登录成功！");
								Intent i = new Intent(LoginActivity.this,
										MainTabActivity.class);
								startActivity(i);
							} else {
								showCustomToast("登录成功！");
								Intent i = new Intent(LoginActivity.this,
										shoudongcar.class);
								startActivity(i);
							}
							// Finishes on both success routes, so going back does not return to
							// the login screen.
							finish();
						} else {
							showCustomToast(objecto.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("登录失败,请重试！");
					}

				} else {
					showCustomToast("网络通讯故障,请重试！");
				}
			}
		});
	}

	/**
	 * Sends mApplication's stored longitude and latitude through SyncHttp.httpGet. Returns
	 * "SUCCESS" when status is 1, and "error" on any other status or any exception, including a
	 * body that is not JSON.
	 */
	public String fujin_data() {
		String ok = "SUCCESS";
		String params = "longitude=" + mApplication.mLongitude + "&latitude="
				+ mApplication.mLatitude;
		Log.i("hhbus", "paramshttp://api.citybus.example/bus-app/v1/bus/queryBuses.do" + params);
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(URL, params);
			JSONObject models = new JSONObject(retStr);
			int retCode = models.getInt("status");
			if (1 == retCode) {
				JSONArray newslist = models.getJSONArray("data");
				if (newslist.length() != 0) {
				}
			} else {
				ok = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ok = "error";
		}
		return ok;
	}

	/**
	 * Shows the remaining wait on the code label once per second, then restores the label when the
	 * time runs out.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// onFinish()方法是在计时结束后触发的，比如将textview显示成点击重新获取验证码
		@Override
		public void onFinish() {
			login_yzm.setText("重新获取");
			login_yzm.setTextColor(getResources().getColor(R.color.zd_red));
			login_yzm.setClickable(true);

		}

		// onTick()方法有一个参数，他会在指定间隔回调，比如你传进去的是1000，则每隔1秒种触发一次
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time to whole seconds; for example, 42750 ms
			// left shows 等待42s.
			login_yzm.setText("等待" + millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	public void onResume() {
		Log.i("tag", "LoginActivity.OnResume()");
		super.onResume();
		// Forwards the resume event after the superclass has handled it.
		StatWrapper.onResume(this);
	}

	@Override
	public void onPause() {
		Log.i("tag", "LoginActivity.onPause()");
		super.onPause();
		// Forwards the pause event after the superclass has handled it.
		StatWrapper.onPause(this);
	}
}
