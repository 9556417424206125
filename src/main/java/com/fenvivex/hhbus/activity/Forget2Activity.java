/*
 * Runs the second step of password recovery: it takes the mobile number and code that
 * Forget1Activity passed in intent extras, checks two new-password fields, and posts all four
 * values to the server. login_main requires both fields to be non-empty and equal before calling
 * changepass_task. That task shows a loading dialog, sends the form in the background, then
 * dismisses the dialog and either closes the screen when the reply's code is "true" or shows the
 * server's message.
 */
package com.fenvivex.hhbus.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Forget2Activity extends BaseActivity {

	private EditText login_passwd1_edit,login_passwd2_edit;
	private String MOBILE;
	private String YZM;
	
	static final String URL = "http://bus.example/bus-app/v1/cgpassword";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass2);
		// The casts rely on Forget1Activity storing both extras as Strings under these exact keys.
		MOBILE = (String) getIntent().getSerializableExtra("MOBILE");
		YZM = (String) getIntent().getSerializableExtra("YZM");
		login_passwd1_edit = (EditText) findViewById(R.id.login_passwd1_edit);
		login_passwd2_edit = (EditText) findViewById(R.id.login_passwd2_edit);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
        	Forget2Activity.this.finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }


	public void btn_back(View view) {
		Forget2Activity.this.finish();
	}
	
	public void login_main(View view) {
		String pwd1 = login_passwd1_edit.getText().toString();
		String pwd2 = login_passwd2_edit.getText().toString();
		
		
		// Checks run in order and only the first failure is reported; a password is sent only when
		// both fields are non-empty and identical.
		if ("".equals(pwd1)) {
			showCustomToast("新密码必须填写哦！");
		} else if ("".equals(pwd2)) {
			showCustomToast("重复新密码必须填写哦！");
		} else if(!(pwd1.equals(pwd2))){
			showCustomToast("两次输入密码不一致哦！");
		}else{
			changepass_task();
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
		super.onDestroy();
	}
	
	public void changepass_task() {
		AsyncTask<Void, Void, Integer> changepasstask = new AsyncTask<Void, Void, Integer>() {
	
			String retStr;
			// Both passwords are read on the UI thread when the task is built, so the background
			// work does not touch the views.
			String pwd1 = login_passwd1_edit.getText().toString();
			String pwd2 = login_passwd2_edit.getText().toString();
	
			protected void onPreExecute() { 
				super.onPreExecute();
				showLoadingDialog("正在提交,请稍后...");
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
					out.write("mobile=" + MOBILE);
					out.write("&yzm=" + YZM);
					// The passwords are URL-encoded as UTF-8 so that characters such as & or =
					// cannot split the form fields; the number and code are written as they are.
					out.write("&pass_one=" + URLEncoder.encode(pwd1, "UTF-8"));
					out.write("&pass_two=" + URLEncoder.encode(pwd2, "UTF-8"));
					out.flush();
					out.close();
					System.out.println("mobile=" + MOBILE);
					// 读取返回内容
					InputStream in = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					retStr = IOUtils.toString(in,encoding);
					in.close();
					// 0 means the reply was read, and 1 means a URL or I/O error.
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
				// The dialog is dismissed before any branching, so it closes on success, server
				// refusal, parse error and network failure alike.
				dismissLoadingDialog();
				if(result==0){
					Log.i("buslog","retStr="+retStr);
					try {
						JSONObject json = new JSONObject(retStr);
						String retCode = json.getString("code");
						Log.i("buslog", "retCode"+retCode);
						if("true".equals(retCode)){
							
							showCustomToast("修改成功！");
							// Forget1Activity already finished itself, so closing here skips back
							// past both recovery steps.
							finish();
							
						}else{
							
							showCustomToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("修改失败,解析错误,请重试！");
					}
				}else{
					
					showCustomToast("修改失败，网络通讯故障！");
				}
			}
	
		};
		
		putAsyncTask(changepasstask);
	}
}
