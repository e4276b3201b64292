/*
 * Static network helpers: one turns a possibly relative link into an absolute one, one checks the
 * active connection, and one probes a URL with an HTTP HEAD request. Failures in the URL helpers
 * are logged and returned as an empty string or false.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {
	/**
	 * Links starting with http:, https: or rtsp: are returned unchanged. Any other link is
	 * resolved against baseUrl: "b/c.mp3" against a base path of /a/list.m3u gives /a/b/c.mp3 on
	 * the same host. A null url, a syntax error or a result that fails URLUtil.isValidUrl gives an
	 * empty string.
	 */
	public static String resolveUrl(String url, String baseUrl) {
		String resolvedUrl = "";
		if (url != null) {
			boolean isStreamingProtocol = url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)) ||
				url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)) ||
				url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5));
			if (isStreamingProtocol) {
				resolvedUrl = url;
			} else {
				try {
					URI base = new URI(baseUrl);
					URI relativeOrAbsolute = new URI(url);
					URI resolved = base.resolve(relativeOrAbsolute);
					if (resolved != null) {
						resolvedUrl = resolved.toString();
						if (!URLUtil.isValidUrl(resolvedUrl)) resolvedUrl = "";
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
					resolvedUrl = "";
				}
			}
		}
		return resolvedUrl;
	}

	// True only when connected and not on a non-roaming Wi-Fi or Ethernet network
	public static boolean isConnectedOnMeteredNetwork(Context context) {
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
		boolean isUnmetered = activeNetworkInfo != null && !activeNetworkInfo.isRoaming() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		if (!isUnmetered) {
			NetworkInfo activeNetworkInfo2 = getActiveNetworkInfo(context);
			//noinspection RedundantIfStatement
			if (activeNetworkInfo2 != null && activeNetworkInfo2.isConnected()) return true;
		}

		return false;
	}

	/**
	 * The active network is null when the device has no default network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * True only when the HEAD request gets a 200 reply. Any other code, a null or empty input, or
	 * a parse or I/O failure gives false. The call blocks on the network, so it must run off the
	 * main thread.
	 */
	public static boolean isUrlReachable(String url) {
		if (url != null && url.length() > 0) {
			try {
				URL requestUrl = new URI(url).toURL();
				HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
				try {
					connection.setRequestMethod("HEAD");
					return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				} finally {
					connection.disconnect();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
