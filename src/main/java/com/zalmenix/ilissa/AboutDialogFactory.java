package com.zalmenix.ilissa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // The wrapper both inflates the layout and creates the builder, so the content and the
        // dialog frame share the AboutDialog style.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View v = View.inflate(themeWrapper, R.layout.about_dialog, null);

        TextView text = (TextView) v.findViewById(R.id.app_version);
        if (text != null) {
            // The text goes through Html.fromHtml, so markup in the format resource is rendered.
            // If the package lookup fails, the version is the empty string.
            text.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        text = (TextView) v.findViewById(R.id.app_developer);
        if (text != null) {
            // The name is wrapped in bold tags, and the view is made visible whatever its initial
            // state in the layout.
            text.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Developer</b>")));
            text.setVisibility(View.VISIBLE);
        }

        text = (TextView) v.findViewById(R.id.build_version);
        if (text != null) {
            text.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        text = (TextView) v.findViewById(R.id.copyright);
        if (text != null) {
            text.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View view = v.findViewById(R.id.about_separator);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        view = v.findViewById(R.id.about_andromo);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = v.findViewById(R.id.andromo_logo);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = v.findViewById(R.id.andromo_banner);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        text = (TextView) v.findViewById(R.id.custom_text);
        if (text != null) {
            // hide the view
            text.setVisibility(View.GONE);
        }

        AnalyticsHelper.isEnabled();
        view = v.findViewById(R.id.analytics_notice);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(themeWrapper)
            .setTitle(title)
            .setView(v)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }


    /**
     * Returns the running package's versionName. When the package manager reports the name as not
     * found, the initial empty string is returned instead.
     */
    private static String getAppVersion(Context context) {
        String result = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }
}
