/*
 * Hosts the app's bottom tab bar as a TabActivity. It adds three tabs in order, each with a custom
 * inflated indicator and its own activity as content, so indices 0, 1 and 2 are the Banche, Faxian
 * and Dingzhi screens. Creation publishes the instance and three badge views through static
 * fields, registers itself with ManageActivity and warns when no network is available. It selects
 * tab 2 straight away when started with the extra TIAOGUO set to "yes".
 */
package com.fenvivex.hhbus.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseAppp;
import com.fenvivex.hhbus.base.ManageActivity;
import com.fenvivex.hhbus.http.NetWorkUtils;
import com.fenvivex.hhbus.tools.HandyTextView;

/**
 * 主界面底部导航的Tab
 */
public class MainTabActivity extends TabActivity {

	static final String URL = "http://api.citybus.example/bus-app/v1/bus/busDetail.do";
	private TabHost mTabHost;// TabHost
	public static MainTabActivity instance = null;// 目的为了在子Activity里面可以修改本Activity里面的状态
	public static HandyTextView tab_richeng_label_num,
			tab_kecheng_label_num, tab_lianxiren_label_num,
			tab_xiaoxi_label_num;

	private BaseAppp mApplication;
	private NetWorkUtils mNetWorkUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs);
		// Assigned before initTabs, so the field is already set when tab content is created.
		instance = this;
		mApplication = (BaseAppp) getApplication();
		mNetWorkUtils = new NetWorkUtils(this);
		// Only warns; the tabs are built whether or not a network is available.
		if (mNetWorkUtils.getConnectState() == NetWorkUtils.NetWorkState.NONE) {
			showCustomToast("当前网络不可用,请检查");
		}
		// Order matters: initTabs adds tabs to mTabHost, which stays null until initViews fetches
		// it.
		initViews();
		initTabs();
		ManageActivity.addActiviy("MainActivity", this);
		// A missing extra yields null, the equals check fails, and the first tab stays selected.
		String TIAOGUO = (String) this.getIntent().getSerializableExtra(
				"TIAOGUO");
		if ("yes".equals(TIAOGUO)){
			// Index 2 is the Dingzhi tab, the third one added in initTabs.
			mTabHost.setCurrentTab(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		mTabHost = getTabHost();
	}

	private void initTabs() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View tabBanche = mInflater.inflate(
				R.layout.common_bottombar_tab_banche, null);
		// Each tab is tagged with its target activity's class name.
		TabSpec tabSpecBanche = mTabHost
				.newTabSpec(BancheActivity.class.getName())
				.setIndicator(tabBanche);
		tabSpecBanche.setContent(new Intent(MainTabActivity.this,
				BancheActivity.class));
		mTabHost.addTab(tabSpecBanche);

		View tabFaxian = mInflater.inflate(
				R.layout.common_bottombar_tab_faxian, null);
		TabSpec tabSpecFaxian = mTabHost.newTabSpec(
				FaxianActivity.class.getName()).setIndicator(tabFaxian);
		tabSpecFaxian.setContent(new Intent(MainTabActivity.this,
				FaxianActivity.class));
		mTabHost.addTab(tabSpecFaxian);

		View tabDingzhi = mInflater.inflate(
				R.layout.common_bottombar_tab_dingzhi, null);
		TabSpec tabSpecDingzhi = mTabHost.newTabSpec(
				DingzhiActivity.class.getName()).setIndicator(tabDingzhi);
		tabSpecDingzhi.setContent(new Intent(MainTabActivity.this,
				DingzhiActivity.class));
		mTabHost.addTab(tabSpecDingzhi);

		// The badges are looked up inside each tab's own indicator view, where those ids live, and
		// all three start hidden.
		tab_richeng_label_num = (HandyTextView) tabBanche
				.findViewById(R.id.tab_richeng_label_num);
		tab_kecheng_label_num = (HandyTextView) tabFaxian
				.findViewById(R.id.tab_kecheng_label_num);
		tab_lianxiren_label_num = (HandyTextView) tabDingzhi
				.findViewById(R.id.tab_lianxiren_label_num);
		tab_richeng_label_num.setVisibility(View.GONE);
		tab_kecheng_label_num.setVisibility(View.GONE);
		tab_lianxiren_label_num.setVisibility(View.GONE);
	}

	/**
	 * 显示一个自定义Toast,不能太长，如果需要显示多行文本，需要加\n
	 * 
	 * 调用方式，this.showCustomToast("消息内容。。。。。。");
	 * 
	 */
	protected void showCustomToast(String txt) {
		// The view is inflated without a parent because the Toast takes it as its own view; the
		// toast is centred and uses the short duration.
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
