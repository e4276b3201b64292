/*
 * Builds, but does not show, the About dialog: a themed AlertDialog whose body is the about_dialog
 * layout. It fills in the version line and a clickable developer link, and hides the built-by
 * area, logo, banner and analytics notice. Every view lookup is null-checked, so a layout lacking
 * any of these views still yields a dialog. The caller must call show() on the result.
 */
package com.mivorio.dev27966.app213222;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
	static AlertDialog createAboutDialog(Context context)
	{
		// For example, an app_name of "Player" gives the title "About Player".
		String title = String.format("About %s", 
				context.getString(R.string.app_name));
		
		// Both the inflated view and the builder use this wrapper, so the AboutDialog style
		// applies to the body and the dialog alike.
		ContextThemeWrapper ctw = new ContextThemeWrapper(context, 
				R.style.AboutDialog);
		
		// Load the dialog layout	
		View view = View.inflate(ctw, R.layout.about_dialog,null);

		// Set the version number
		TextView versionText = (TextView)view.findViewById(R.id.app_version);
		if (versionText != null)
		{
			// The version name is substituted into the string resource and the result is parsed as
			// HTML, so markup in the resource is rendered; when the lookup fails the version part
			// is empty.
			versionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, 
					getAppVersion(context))));
		}
				
		// Developed by text
		TextView developerText = (TextView)view.findViewById(R.id.app_developer);
		if (developerText != null)
		{
			// Enable link to developer site
			developerText.setMovementMethod(LinkMovementMethod.getInstance());
			// The movement method set just above is what lets links in this HTML respond to taps.
			developerText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
			developerText.setVisibility(View.VISIBLE);
		}

		// Separator for below developed by text
		View developerSeparator = view.findViewById(R.id.about_separator);
		if (developerSeparator != null)
			developerSeparator.setVisibility(View.VISIBLE);
		
		// Area where the built by ... controls appear
		View mivorio_area = view.findViewById(R.id.about_mivorio);
		// GONE, unlike INVISIBLE, also frees the space, so these hidden sections leave no gap.
		if (mivorio_area != null)
			mivorio_area.setVisibility(View.GONE);

		// Built by section
		View mivorio_logo = view.findViewById(R.id.mivorio_logo);
		if (mivorio_logo != null)
			mivorio_logo.setVisibility(View.GONE);

		View mivorio_banner = view.findViewById(R.id.mivorio_banner);
		if (mivorio_banner != null)
			mivorio_banner.setVisibility(View.GONE);
		
		// Notice about analytics
		View analyticsNotice = view.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null)
			analyticsNotice.setVisibility(View.GONE);
		
		// At this point we have built the About body that we require
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw)		
			.setTitle(title)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon);
		
		return builder.create();
	}

	private static String getAppVersion(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.versionName;			
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			// An unknown package name yields an empty version instead of an exception.
			return "";
		}
	}
}
