/*
 * Settings screen for the bus app that toggles push reminders, opens the feedback and about pages,
 * and logs the user out. The reminder switch keeps the switch image, the miandarao flag and the
 * TUISONG preference in step, and sets PushManager's no-disturb window from them. Logout first
 * clears the stored profile on the UI thread. Then an AsyncTask posts the token to the logout
 * endpoint and moves to LoginActivity when the reply's status is "1". Leaving this screen goes to
 * UserSetting rather than back through the stack.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class bus_shezhi extends BaseActivity{
	/**
	 * Logout endpoint; the form-encoded request body carries only the stored token.
	 */
	static final String URL = "http://api.transit.example/bus-app/v1/user/logout.do";
	private ImageView kaiguan;
	/**
	 * True while push reminders are muted; it mirrors TUISONG, being true exactly when that
	 * preference holds "false", and tixingkaiguan flips it.
	 */
	boolean miandarao=false;
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_shezhi);

		kaiguan=(ImageView)findViewById(R.id.tixing_close);
		// The empty default means a first launch with nothing stored falls into the else branch
		// below.
		String istixing=PreferenceUtils.getPrefString(bus_shezhi.this, PreferenceConstants.TUISONG, "");
		
		// Only the exact string "false" mutes. Any other value, including the empty default,
		// counts as on and is rewritten as "true", so the preference is normalised each time the
		// screen opens.
		if("false".equals(istixing)){
			kaiguan.setImageDrawable(getResources().getDrawable(R.drawable.anniu1));
			// A 00:00 to 23:59 window covers the whole day, which is how muting is passed to the
			// push service.
			PushManager.setNoDisturbMode(getApplicationContext(), 0,  // start_hour
	                0,  // start_minute
	                23, // end_hour
	                59);// end_minute
			miandarao=true;
		}else{
			PreferenceUtils.setPrefString(bus_shezhi.this, PreferenceConstants.TUISONG, "true");
			kaiguan.setImageDrawable(getResources().getDrawable(R.drawable.anniu));
			// The zero-length 00:00 to 00:00 window leaves no quiet period.
			PushManager.setNoDisturbMode(getApplicationContext(), 0,  // start_hour
	                0,  // start_minute
	                0, // end_hour
	                0);// end_minute
			miandarao=false;
		}
	}
	public void bus_fankui(View view){
		Intent intent=new Intent();
		intent.setClass(this, ConversationDetailActivity.class);
		FeedbackAgent agent = new FeedbackAgent(this);
		// The feedback detail screen opens on the default conversation, whose ID travels as the
		// conversation_id extra.
		String conversation_id=agent.getDefaultConversation().getId();
		
		intent.putExtra("conversation_id", conversation_id);
		startActivity(intent);
	}
	public void btn_back(View view){
		// Goes explicitly to UserSetting and closes this screen, the same as the hardware Back key
		// in onKeyDown.
		Intent intent=new Intent(this, UserSetting.class);
		startActivity(intent);
		finish();
	}
	public void bus_guanyu(View view){
		Intent intent=new Intent(this,guanyuActivity.class);
		startActivity(intent);
	}
	/**
	 * Flips the reminder state; each branch updates the image, the no-disturb window, miandarao
	 * and the stored TUISONG value together, so they cannot drift apart.
	 */
	public void tixingkaiguan(View view){
		if(miandarao==false){
			kaiguan.setImageDrawable(getResources().getDrawable(R.drawable.anniu1));
			PushManager.setNoDisturbMode(getApplicationContext(), 0,  // start_hour
	                0,  // start_minute
	                23, // end_hour
	                59);// end_minute
			miandarao=true;
			PreferenceUtils.setPrefString(bus_shezhi.this, PreferenceConstants.TUISONG, "false");
		}else{
			kaiguan.setImageDrawable(getResources().getDrawable(R.drawable.anniu));
			PushManager.setNoDisturbMode(getApplicationContext(), 0,  // start_hour
	                0,  // start_minute
	                0, // end_hour
	                0);// end_minute
			miandarao=false;
			PreferenceUtils.setPrefString(bus_shezhi.this, PreferenceConstants.TUISONG, "true");
		}
	}
	public void login_main(View view){
		// Clears the stored profile before the request. TOKEN is left in place because logout_task
		// reads it on the background thread to identify the session.
		PreferenceUtils.setPrefString(this, PreferenceConstants.PASSWORD, "");
		PreferenceUtils.setPrefString(this, PreferenceConstants.REALNAME, "");
		PreferenceUtils.setPrefString(this, PreferenceConstants.UID, "");
		PreferenceUtils.setPrefString(this, PreferenceConstants.MOBILE, "");
		PreferenceUtils.setPrefString(this, PreferenceConstants.SEX, "");
		PreferenceUtils.setPrefString(this, PreferenceConstants.ADDRESS, "");// 地址
		PreferenceUtils.setPrefString(this, PreferenceConstants.LINEID, "");
		
		logout_task();
		
	}
	public void btn_to_back(View view){
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is handled here; auto-repeat events from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
        	Intent intent=new Intent(this, UserSetting.class);
    		startActivity(intent);
            finish();  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);
	}  
	public void logout_task(){
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			// Kept as a field of the task so the body read in doInBackground is visible to
			// onPostExecute on the UI thread.
			String retStr = "";
			@Override
			protected Integer doInBackground(Void... arg0) {
				
				// Stays 1 unless the whole write-and-read exchange finishes; 0 means a reply body
				// arrived, not that logout succeeded.
				int flag=1;

				 String TOKE = PreferenceUtils.getPrefString(bus_shezhi.this, PreferenceConstants.TOKEN, "");
					try {
						URL url = new URL(URL);
						System.out.println("url" + url);
						
				        URLConnection conn = url.openConnection();  
				        conn.setDoOutput(true);  
				        conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");  
				        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());  
				        out.write("token=" + TOKE); 
			        
				        out.flush();  
				        // The body must be flushed and closed before getInputStream, which sends
				        // the request and waits for the reply.
				        out.close();  
				        
					InputStream is = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();

					// With no Content-Encoding header the encoding is null, and commons-io then
					// decodes with the platform default charset.
					retStr = IOUtils.toString(is, contentEncoding);
					is.close();
					flag=0;
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				return flag;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// 0 only means the server answered; the JSON "status" decides the outcome.
				if (result == 0) {
					Log.i("busapp", "retStr=" + retStr);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(retStr);

						String retCode = jsonObject.getString("status");
						Log.i("busapp", "retCode" + retCode);
						Log.i("6666666777776", retStr);
						// Status "1" is the only success case: the server's detail text is shown,
						// LoginActivity opens and this screen finishes. Any other status shows
						// detail and stays here.
						if ("1".equals(retCode)) {
							Log.i("66666666666666", retStr);
							showCustomToast(jsonObject.getString("detail"));
							Intent intent=new Intent(bus_shezhi.this, LoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							
							showCustomToast(jsonObject.getString("detail"));
						}
						} catch (Exception e) {
							// Reached when the body is not JSON or lacks "status" or "detail"; a
							// generic retry toast is shown instead.
							e.printStackTrace();
							showCustomToast("网络请求错误,请重试！");
						}

				} else {
					// Reached when flag stayed 1 because the connection or stream failed.
					showCustomToast("网络通讯故障,请重试！");
					return;
				}
			}

		};
		putAsyncTask(task);
	}
}
