/*
 * Registration screen that first asks the server to text a verification code to the entered mobile
 * number, then posts name, mobile, password and code as a form to the registration endpoint. Both
 * requests run as AsyncTasks; their background step only fetches the raw reply, and onPostExecute
 * parses the JSON on the UI thread. The code request stores the server's "res" value in getyzm,
 * and login_main will not start registration until the typed code equals it, so a successful code
 * request must come first. A shared 60-second MyCount keeps the code button disabled and shows the
 * seconds left, then turns it back on.
 */
package com.fenvivex.hhbus.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.tools.WebDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class RegActivity extends BaseActivity implements WebDialog.OnWebDialogErrorListener{
	private EditText reg_user_edit;
	private EditText reg_mobile_edit;
	private EditText reg_passwd_edit;
	private EditText reg_yanzheng_edit;
	private CheckBox cb;
	private Button btn_getyzm;
	private WebDialog mWebDialog;
	private MyCount mc;

	/**
	 * Stays null until a code request succeeds; each later successful request overwrites it with
	 * the newest code.
	 */
	private String getyzm=null;
	/* 验证码链接 */
	static final String URL = "http://api.example/bus-app/v1/getyanzm";
	/* 注册链接 */
	static final String URLREG = "http://api.example/bus-app/v1/myregisterandroid";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		reg_user_edit = (EditText) findViewById(R.id.reg_user_edit);
		reg_mobile_edit = (EditText) findViewById(R.id.reg_mobile_edit);
		reg_passwd_edit = (EditText) findViewById(R.id.reg_passwd_edit);
		reg_yanzheng_edit = (EditText) findViewById(R.id.reg_yanzheng_edit);

		btn_getyzm = (Button) findViewById(R.id.btn_getyzm);

		// One timer of 60000 ms with a tick every 1000 ms, reused by every code request and
		// cancelled in onDestroy.
		mc = new MyCount(60000, 1000);
	}

	/* 注册按钮单击事件 */
	public void login_main(View v) {
		// Checks run in a fixed order and only the first failure is shown; only the length of the
		// mobile number is checked, so any 11 characters pass.
		String username = reg_user_edit.getText().toString();
		String mobile = reg_mobile_edit.getText().toString();
		String pwd = reg_passwd_edit.getText().toString();
		String yzm = reg_yanzheng_edit.getText().toString();

		if ("".equals(username)) {
			showCustomToast("真实姓名必须填写哦！");
		} else if ("".equals(pwd)) {
			showCustomToast("密码必须填写哦！");
		} else if ("".equals(mobile)) {
			showCustomToast("手机号必须填写哦！");
		} else if (mobile.length() != 11) {
			showCustomToast("手机号位数不正确哦！");
		} else if ("".equals(yzm)) {
			showCustomToast("验证码必须填写哦！");

		} else if (!yzm.equals(getyzm)) {
			showCustomToast("验证码不正确！");

		} else {
			// reg_task reads the text fields again, so it posts exactly the values that were just
			// checked.
			reg_task();
		}
	}

	/* 验证码单击事件 */
	public void yzm_main(View v) {
		String mobile = reg_mobile_edit.getText().toString();
		if ("".equals(mobile)) {
			showCustomToast("手机号必须填写哦！");
		} else {
			// The only check here is that the mobile field is not empty, so a number of any length
			// is sent.
			yzm_task();
		} 
	}
	/*注册协议*/
	public void btn_xieyi(View v){
		Log.i("fenvivex", "textutilsonClick");
		// Each click builds a new dialog and replaces the field, so the confirm button dismisses
		// the dialog that is currently shown.
		mWebDialog = new WebDialog(this);
		
		mWebDialog.init(
				"用户协议",
				"确认",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mWebDialog.dismiss();
					}
				});
		// Load failures come back through urlError and networkError below as toasts.
		mWebDialog.setOnWebDialogErrorListener(this);
		mWebDialog.loadUrl("http://api.example/bus-app/v1/reg_xieyi.asp");

		mWebDialog.show();
	}
	public void urlError() {
		showCustomToast("网页地址错误,请检查");
	}
	
	public void networkError() {
		showCustomToast("当前网络不可用,请检查");
	}
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void onDestroy() {
		// Stops any countdown still running so onTick and onFinish do not touch the button after
		// the screen is gone.
		mc.cancel();
		super.onDestroy();
	}
	/* 返回按钮单击事件 */
	public void btn_back(View v) {
		finish();
	}

	/*
	 * 重写接收返回键
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealt = false;

		// Only the key-down of Back closes the screen; every other key and action goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			dealt = true;
		} else {
			dealt = super.onKeyDown(keyCode, event);
		}

		return dealt;
	}

	public void reg_task() {
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			String retStr;
			// These initializers run when reg_task creates the task on the UI thread, so the
			// background step posts a snapshot of the fields taken at that moment.
			String username = reg_user_edit.getText().toString();
			String mobile = reg_mobile_edit.getText().toString();
			String pwd = reg_passwd_edit.getText().toString();
			String yzm = reg_yanzheng_edit.getText().toString();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在注册,请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... params) {
				Integer err;
				// err becomes 0 only if writing the form and reading the whole reply all succeed;
				// any IOException, including a failure to open the reply stream, gives 1 and
				// leaves retStr null.
				try {
					URL url = new URL(URLREG);
					System.out.println("url" + url);
					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
					out.write("name=" + URLEncoder.encode(username, "UTF-8"));
					out.write("&mobile="+URLEncoder.encode(mobile, "UTF-8"));
					out.write("&password="+URLEncoder.encode(pwd, "UTF-8"));
					out.write("&yzm="+URLEncoder.encode(yzm, "UTF-8"));
					out.flush();
					out.close();
					System.out.println("name=" + username);
					System.out.println("&mobile="+mobile);
					System.out.println("&yzm="+yzm);

					// The reply is read only after the form has been written and the writer
					// closed.
					InputStream inputStream = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();
					retStr = IOUtils.toString(inputStream, contentEncoding);
					inputStream.close();
					err = 0;
				} catch (MalformedURLException e) {
					err = 1;
					e.printStackTrace();
				} catch (IOException e) {
					err = 1;
					e.printStackTrace();
				}

				return err;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (0 == result) {
					Log.i("fenvivex", "retStr=" + retStr);
					try {
						JSONObject obj = new JSONObject(retStr);
						String retCode = obj.getString("code");
						Log.i("fenvivex", "retCode" + retCode);
						// Android's getString turns a JSON boolean true into "true", so the check
						// matches either a boolean or a string code.
						if ("true".equals(retCode)) {
							// The password, name and mobile saved here come from the snapshot
							// above, not from the fields as they are now.
							PreferenceUtils.setPrefString(RegActivity.this, PreferenceConstants.PASSWORD,pwd);
							PreferenceUtils.setPrefString(RegActivity.this, PreferenceConstants.REALNAME,username);
							PreferenceUtils.setPrefString(RegActivity.this, PreferenceConstants.MOBILE,mobile);

							showCustomToast("注册成功！");
							RegActivity.this.finish();
						} else {
							showCustomToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						// Catches a reply that is not JSON or has no "code" or "msg" key.
						e.printStackTrace();
						showCustomToast("注册失败,解析错误,请重试！");
					}
				} else {
					showCustomToast("注册失败，网络通讯故障！");
				}
			}
		});
	}
/**
 * 获取验证码
 */
	public void yzm_task() {
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			String retStr;
			// Snapshot of the mobile number taken when the task is created.
			String mobile = reg_mobile_edit.getText().toString();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The toast and the 60-second lockout start before the request is sent, so both
				// happen even if the request later fails.
				showCustomToast("已下发短信，请注意接收！");
				btn_getyzm.setBackgroundResource(R.drawable.btn_gray);
				btn_getyzm.setTextColor(getResources().getColor(R.color.gray));
				// The button stays unclickable until MyCount.onFinish, whatever the result of the
				// request.
				btn_getyzm.setClickable(false);
                mc.start();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				Integer err;
				try {
					URL url = new URL(URL);
					System.out.println("url" + url);
					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
					out.write("mobile="+URLEncoder.encode(mobile, "UTF-8"));
					out.flush();
					out.close();
					System.out.println("mobile="+mobile);

					InputStream inputStream = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();
					retStr = IOUtils.toString(inputStream, contentEncoding);
					inputStream.close();
					err = 0;
				} catch (MalformedURLException e) {
					err = 1;
					e.printStackTrace();
				} catch (IOException e) {
					err = 1;
					e.printStackTrace();
				}

				return err;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (0 == result) {
					Log.i("fenvivex", "retStr=" + retStr);
					try {
						JSONObject obj = new JSONObject(retStr);
						String retCode = obj.getString("code");
						Log.i("fenvivex", "retCode" + retCode);
						if ("true".equals(retCode)) {
							// Keeps the code from the server so login_main can compare the user's
							// entry with it.
							getyzm = obj.getString("res");
						} else {
							showCustomToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("短信发送失败,解析错误,请重试！");
					}
				} else {
					// A network failure only shows a toast; the countdown keeps running, so
					// another code can be requested only after it ends.
					showCustomToast("短信发送失败，网络通讯故障！");
				}
			}
		});
	}

	/**
	 * 倒计时
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs when the 60 seconds are up: it restores the button's red look and makes it
			// clickable again.
			btn_getyzm.setText("重新获取");
			btn_getyzm.setBackgroundResource(R.drawable.btn_red_gray);
			btn_getyzm.setTextColor(getResources().getColor(R.color.zd_red));
			btn_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division drops the milliseconds, so for example 59800 ms left shows as
			// "等待59s".
			btn_getyzm.setText("等待" + millisUntilFinished / 1000 + "s");
		}
	}
}
