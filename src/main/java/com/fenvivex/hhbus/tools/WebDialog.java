/*
 * Alert dialog whose body is a WebView, with a title and one positive button set through init.
 * loadUrl first checks the address and the connection, and reports either problem to the error
 * listener instead of loading.
 */
package com.fenvivex.hhbus.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.http.NetWorkUtils;

/**
 * 显示网页的对话框，标题和一个按钮
 */
public class WebDialog extends AlertDialog {

	public interface OnWebDialogErrorListener {
		void urlError();

		void networkError();
	}

	private final WebView mWebView;
	/**
	 * Must be set before loadUrl meets a bad address or no network, because both paths call it
	 * without a check.
	 */
	private OnWebDialogErrorListener mOnWebDialogErrorListener;

	public WebDialog(Context context) {
		super(context);
		// The root of include_dialog_web must be a WebView for this cast to work.
		mWebView = (WebView) LayoutInflater.from(context).inflate(
				R.layout.include_dialog_web, null);
		setView(mWebView);
	}

	public void init(CharSequence title, CharSequence button,
			DialogInterface.OnClickListener listener) {
		setTitle(title);
		setButton(BUTTON_POSITIVE, button, listener);
	}

	public void setOnWebDialogErrorListener(OnWebDialogErrorListener listener) {
		mOnWebDialogErrorListener = listener;
	}

	public void loadUrl(String url) {
		// This is a syntax check only: a well-formed address to an unreachable host still goes to
		// the WebView.
		if (!URLUtil.isValidUrl(url)) {
			mOnWebDialogErrorListener.urlError();
		} else if (new NetWorkUtils(getContext()).getConnectState() == NetWorkUtils.NetWorkState.NONE) {
			mOnWebDialogErrorListener.networkError();
		} else {
			mWebView.loadUrl(url);
		}
	}
}
