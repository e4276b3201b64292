/*
 * Holds a mutable process-wide store flag plus two helpers: one rewrites a details sublink into
 * the other store's app link, and the other opens a store link with a web fallback.
 */
package com.mivorio.dev27966.app213222;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links for Market18309: which store this build is published on, the Amazon form of a
 * Google Play sublink, and opening a store link.
 */
final class MarketLinks {
	/**
	 * Set for a build published on Amazon's store; off for Google Play.
	 */
	static boolean amazonBuild = false;

	private MarketLinks() {
	}

	static boolean isAmazonBuild() {
		return amazonBuild;
	}

	/**
	 * The Amazon app link for a Google Play sublink: "details?id=x" gives "android?p=x". A sublink
	 * without an app id, e.g. "search?q=x" or "developer?id=x", gives "".
	 */
	static String getAmazonAppId(String subLink) {
		String prefix = "details?";
		if (subLink != null && subLink.startsWith(prefix)) {
			for (String parameter : subLink.substring(prefix.length()).split("&")) {
				// Parameters are scanned in order, so "details?hl=en&id=x" still gives
				// "android?p=x"; "details?id=" alone has nothing after "id=" and gives "".
				if (parameter.startsWith("id=") && parameter.length() > 3) {
					return "android?p=" + parameter.substring(3);
				}
			}
		}
		return "";
	}

	/**
	 * Opens appUri in the store app, or webUrl in the browser when no store app handles it.
	 */
	static void openLink(Context context, String appUri, String webUrl) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
		} catch (ActivityNotFoundException e) {
			// Only a missing handler leads to the fallback; an error while starting the web URL
			// propagates to the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
		}
	}
}
