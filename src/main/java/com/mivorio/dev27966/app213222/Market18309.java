package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.widget.Toast;

public class Market18309 {
	
	public void runIntent(Context context) {
		String subLink = context.getApplicationContext().getResources().getString(R.string.Market18309_sublink);
		if(MarketLinks.isAmazonBuild()) {
			String amazonAppId = MarketLinks.getAmazonAppId(subLink);
			if(amazonAppId.length() > 0) {
				String amazonLink = "amzn://apps/" + amazonAppId;
				String amazonWebLink = "http://www.amazon.com/gp/mas/dl/" + amazonAppId;
				MarketLinks.openLink(context, amazonLink, amazonWebLink);
			}
			else {
				Toast.makeText(context, "Unable to open market link.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			String googlePlayLink = "market://" + subLink;
			// "details?id=x" becomes ".../store/apps/details?id=x", while any other sub-link goes
			// directly under /store/.
			String googlePlayWebLink = subLink.startsWith("details?") || subLink.startsWith("developer?")
				? "http://play.google.com/store/apps/" + subLink
				: "http://play.google.com/store/" + subLink;
			MarketLinks.openLink(context, googlePlayLink, googlePlayWebLink);
		}
	}
}
