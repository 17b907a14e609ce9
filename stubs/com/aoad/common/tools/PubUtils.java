// Stand-in: an outside library that no registry serves.
package com.aoad.common.tools;

import java.net.HttpURLConnection;
import java.net.URL;

public class PubUtils {
	// pubutils.base, if set, replaces scheme and host.
	public static String sendPost(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^\\w+://[^/]+", System.getProperty("pubutils.base", "$0"))).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(params.getBytes("UTF-8"));
			return new String(conn.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
