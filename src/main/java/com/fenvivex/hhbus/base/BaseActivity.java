/*
 * Common base for screens. onCreate caches the application object and the logged-in user's id
 * before subclasses build their views. Helpers show a titled loading dialog or a centered custom
 * toast, and start an async task. Subclasses must call super.onCreate first so that mApplication
 * and muid are set.
 */
package com.fenvivex.hhbus.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.tools.FlippingLoadingDialog;
import com.fenvivex.hhbus.tools.HandyTextView;

/**
 * 所有界面的基类：应用对象、登录用户ID、自定义Toast、加载框和异步任务
 */
public abstract class BaseActivity extends Activity {

	protected BaseAppp mApplication;
	protected String muid;// 登录用户ID
	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast requires the manifest's application class to be BaseAppp.
		mApplication = (BaseAppp) getApplication();
		// Empty string when no UID has been stored.
		muid = PreferenceUtils.getPrefString(this, PreferenceConstants.UID, "");
	}

	/** 初始化视图 */
	protected abstract void initViews();

	/** 初始化事件 */
	protected abstract void initEvents();

	protected void putAsyncTask(AsyncTask<Void, Void, Integer> asyncTask) {
		// Started at once, with no parameters.
		asyncTask.execute();
	}

	protected void showLoadingDialog(String text) {
		// Each call creates a new dialog and replaces the field, so dismissLoadingDialog closes
		// only the most recent one.
		mLoadingDialog = new FlippingLoadingDialog(this, text);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		// Does nothing if no dialog was ever shown or if it is already closed.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 显示一个自定义Toast,不能太长，如果需要显示多行文本，需要加\n
	 */
	protected void showCustomToast(String txt) {
		// Inflated with no parent, because the toast takes the view as its content.
		final View toastPopView = LayoutInflater.from(this).inflate(
				R.layout.common_toast, null);
		HandyTextView toastTipText = (HandyTextView) toastPopView
				.findViewById(R.id.toast_text);
		toastTipText.setText(txt);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastPopView);
		toast.show();
	}
}
