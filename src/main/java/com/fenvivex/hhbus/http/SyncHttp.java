/*
 * Blocking GET that returns the whole response body, decoded as UTF-8.
 */
package com.fenvivex.hhbus.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * 同步HTTP请求
 */
public class SyncHttp {

	/** GET url?params，返回应答内容 */
	public String httpGet(String url, String params) throws IOException {
		// params must already be URL-encoded. The "?" is always added, so url=base with params=a=1
		// gives base?a=1.
		URLConnection connection = new URL(url + "?" + params).openConnection();
		InputStream input = connection.getInputStream();
		try {
			return IOUtils.toString(input, "UTF-8");
		} finally {
			// The stream is closed in finally, even when reading fails.
			input.close();
		}
	}
}
