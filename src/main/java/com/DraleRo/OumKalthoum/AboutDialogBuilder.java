package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

// Builds and returns the about dialog.
final class AboutDialogBuilder {
    /**
     * One ContextThemeWrapper both inflates the layout and backs the builder, so the views and the
     * dialog frame share the AboutDialog style, while strings are read from the plain context.
     */
    static AlertDialog buildAboutDialog(Context context) {
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		
		ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
			
		View layout = View.inflate(contextWrapper, R.layout.about_dialog, null);
		
		TextView versionText = (TextView)layout.findViewById(R.id.app_version);
		if (versionText != null) {
			// The formatted string is parsed as HTML, so markup in the resource or the version
			// name is rendered, not shown as text.
			versionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
		}
		
		TextView developedByText = (TextView)layout.findViewById(R.id.app_developer);
		if (developedByText != null) {
			developedByText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>example_dev</b>")));
			developedByText.setVisibility(View.VISIBLE);
		}
		
		TextView buildNumberText = (TextView)layout.findViewById(R.id.build_version);
		if (buildNumberText != null) {
                buildNumberText.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
		}
		
		TextView copyrightText = (TextView)layout.findViewById(R.id.copyright);
		if (copyrightText != null) {
			copyrightText.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		}
	
		View separator = layout.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.VISIBLE);
		}
		
		View andromo = layout.findViewById(R.id.about_andromo);
		if (andromo != null) {
			andromo.setVisibility(View.GONE);
		}
				
		View logo = layout.findViewById(R.id.andromo_logo);
		if (logo != null) {
			logo.setVisibility(View.GONE);
		}

		View banner = layout.findViewById(R.id.andromo_banner);
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}

		TextView customText = (TextView)layout.findViewById(R.id.custom_text);
		if (customText != null) {
			customText.setVisibility(View.GONE);
		}

		AnalyticsSettings.isEnabled();
		View analyticsNotice = layout.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}

		return new AlertDialog.Builder(contextWrapper)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon)
				.create();
	}
	
	/**
	 * Reads versionName for this package; if the package manager reports the name as not found,
	 * the empty string is returned instead.
	 */
	private static String getVersionName(Context context) {
		String result = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }
        return result;
	}
}
