/*
 * Sends one blocking HTTP request built from name–value pairs and returns the whole reply as UTF-8
 * text. An IOException, including one from an error status of 400 or more, is logged and gives
 * null, so callers must check for null.
 */
package com.jalvotra.hotel.util;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MyWebService {

	/**
	 * Returns the reply body. POST sends the params form-encoded in UTF-8, GET appends them as a
	 * query. Returns null when the server can't be reached.
	 */
	public static String callHttpRequestGeneral(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// Pairs are joined as name=value with '&' between them, each part URL-encoded:
				// ("a","1 2") and ("b","x") give a=1+2&b=x.
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			boolean post = method.equals("POST");
			HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d("MyWebService", "Cannot reach " + url + ": " + e);
			return null;
		}
	}
}
