/*
 * Runs the first step of password recovery: the user enters a mobile number, asks the server to
 * send a code, and types it back, and the flow moves on only when the typed text matches the code
 * the server returned. yzm_main checks that the number is non-empty and calls yzm_task. yzm_task
 * greys out and disables the request button, starts the shared MyCount countdown, posts the number
 * in the background and stores the response's "res" value in getyzm. login_main compares the typed
 * code with getyzm and, on a match, hands the number and code to Forget2Activity. MyCount
 * re-enables the button when it ends, and onDestroy cancels it.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Forget1Activity extends BaseActivity {

	private Button btn_getyzm;
	private EditText reg_mobile_edit, reg_yanzheng_edit;
	private MyCount mc;
	/**
	 * Holds the "res" value from the last successful request and stays null until one succeeds, so
	 * login_main rejects every typed code before then, because a non-empty string never equals
	 * null.
	 */
	private String getyzm=null;
	
	static final String URL = "http://bus.example/bus-app/v1/getyanzm";
	static final String URLREG = "http://bus.example/bus-app/v1/nextchangepassword";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass1);
		
		reg_mobile_edit = (EditText) findViewById(R.id.reg_mobile_edit);
		reg_yanzheng_edit = (EditText) findViewById(R.id.reg_yanzheng_edit);
		btn_getyzm = (Button) findViewById(R.id.btn_getyzm);
		// One timer of 60000 ms with 1000 ms ticks, built once and restarted by each request, so
		// the label updates about once a second for a minute.
		mc = new MyCount(60000, 1000);

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is handled here; it finishes the screen and returns
        // true so the default handling is skipped, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
        	Forget1Activity.this.finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

	public void btn_back(View view) {
		Forget1Activity.this.finish();
	}
	
	public void yzm_main(View view) {
		String mobile = reg_mobile_edit.getText().toString();
		// Only an exact empty string is rejected, so a number made only of spaces still triggers a
		// request.
		if ("".equals(mobile)) {
			showCustomToast("手机号必须填写哦！");
			return;
		}
		//验证码下发
		yzm_task();
	}
	public void login_main(View view) {
		String mobile = reg_mobile_edit.getText().toString();
		String yzm = reg_yanzheng_edit.getText().toString();
		
		// The checks run in order and only the first failure shows its toast, so an empty number
		// is reported even when the code is also empty.
		if ("".equals(mobile)) {
			showCustomToast("手机号必须填写哦！");
		} else if ("".equals(yzm)) {
			showCustomToast("验证码必须填写哦！");
		} else if (!(yzm.equals(getyzm))) {
			showCustomToast("验证码不正确！");
		} else {
			Intent intent = new Intent();
            Bundle bundle = new Bundle();  
            // These keys must match the ones Forget2Activity.onCreate reads with
            // getSerializableExtra.
            bundle.putSerializable("MOBILE", mobile); 
            bundle.putSerializable("YZM", yzm); 
            intent.putExtras(bundle);
            intent.setClass(Forget1Activity.this, Forget2Activity.class);
			startActivity(intent);
			// Closing this step means the back key on the next screen does not return here.
			Forget1Activity.this.finish();
		}

	}
	
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so onTick and onFinish cannot touch the button after the
		// activity is gone.
		mc.cancel();
		super.onDestroy();
	}
	
	public void yzm_task() {
		AsyncTask<Void, Void, Integer> send = new AsyncTask<Void, Void, Integer>() {
	
			String retStr;
			// The number is read when the task object is built on the UI thread, so the background
			// thread never touches the EditText.
			String mobile = reg_mobile_edit.getText().toString();
	
			protected void onPreExecute() { 
				super.onPreExecute();
				// The toast, the disabled button and the countdown all happen before the request
				// runs, whatever its outcome, and only MyCount.onFinish makes the button clickable
				// again.
				showCustomToast("已下发短信，请注意接收！");
				
				btn_getyzm.setBackgroundResource(R.drawable.btn_gray);
				btn_getyzm.setTextColor(getResources().getColor(R.color.gray));
				btn_getyzm.setClickable(false);
				mc.start();
			}
	
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					URL url = new URL(URL);
					System.out.println("url"+url);
					URLConnection urlConnection = url.openConnection();
					// Enabling output gives the request a body, which HttpURLConnection sends as a
					// POST.
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
	
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					out.write("mobile=" + mobile);
					out.flush();
					out.close();
					System.out.println("mobile=" + mobile);
					// 读取返回内容
					InputStream in = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					// getContentEncoding reads the Content-Encoding header and may be null, in
					// which case commons-io decodes with the platform default charset.
					retStr = IOUtils.toString(in,encoding);
					in.close();
					// 0 marks success and 1 a network or URL error; onPostExecute branches on this
					// value on the UI thread.
					return 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return 1;
				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				}
			}
	
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(result==0){
					Log.i("buslog","retStr="+retStr);
					try {
						// For example, {"code":"true","res":"1234"} stores "1234" in getyzm, while
						// any other code shows the server's "msg" text. A missing key or non-JSON
						// text throws and reaches the catch below.
						JSONObject json = new JSONObject(retStr);
						String retCode = json.getString("code");
						Log.i("buslog", "retCode"+retCode);
						if("true".equals(retCode)){
							
							getyzm = json.getString("res");
							
						}else{
							
							showCustomToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("短信发送失败,解析错误,请重试！");
					}
				}else{
					
					showCustomToast("短信发送失败，网络通讯故障！");
				}
			}
	
		};
		putAsyncTask(send);
	}
	
	public void login_task() {
		AsyncTask<Void, Void, Integer> logintask = new AsyncTask<Void, Void, Integer>() {
	
			String retStr;
			String mobile = reg_mobile_edit.getText().toString();
	
			protected void onPreExecute() { 
				super.onPreExecute();
				showCustomToast("已下发短信，请注意接收！");
				
				btn_getyzm.setBackgroundResource(R.drawable.btn_gray);
				btn_getyzm.setTextColor(getResources().getColor(R.color.gray));
				btn_getyzm.setClickable(false);
				mc.start();
			}
	
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					URL url = new URL(URL);
					System.out.println("url"+url);
					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
	
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					out.write("mobile=" + mobile);
					out.flush();
					out.close();
					System.out.println("mobile=" + mobile);
					// 读取返回内容
					InputStream in = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					retStr = IOUtils.toString(in,encoding);
					return 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return 1;
				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				}
			}
	
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(result==0){
					Log.i("buslog","retStr="+retStr);
					try {
						JSONObject json = new JSONObject(retStr);
						String retCode = json.getString("code");
						Log.i("buslog", "retCode"+retCode);
						if("true".equals(retCode)){
							
							getyzm = json.getString("res");
							
						}else{
							
							showCustomToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("短信发送失败,解析错误,请重试！");
					}
				}else{
					
					showCustomToast("短信发送失败，网络通讯故障！");
				}
			}
	
		};
		putAsyncTask(logintask);
	}

	/**
	 * Runs on the UI thread and changes the activity's button directly, which is why onDestroy
	 * must cancel it.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			//计时完毕时触发
			btn_getyzm.setText("重新获取");//计时完毕后显示的文字
			btn_getyzm.setBackgroundResource(R.drawable.btn_red_gray);
			btn_getyzm.setTextColor(getResources().getColor(R.color.zd_red));
			// Making the button clickable again lets yzm_main be triggered once more.
			btn_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			//计时过程显示
			btn_getyzm.setText("等待" + millisUntilFinished / 1000 + "s");
		}
	}

}
