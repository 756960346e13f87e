/*
 * Hosts the widget settings as a PreferenceActivity whose headers come from
 * R.xml.preferences_header. onCreate reads the widget id and an optional action bar colour from
 * the launching intent's extras. When headers are shown and an id was given, it adds an add-widget
 * button below them. It stores the colour under "actionBarColor" and styles the action bar with
 * it. isValidFragment reloads the same headers, so only fragments they name can be opened.
 */
package com.eltavo.agenda.free;

import android.app.ActionBar;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.widget.Button;

import com.android.calendar.Utils;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigurationActivity extends PreferenceActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no extras or no id, and then no footer
	 * button is added.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		if (hasHeaders() && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Button button = new Button(this);
			button.setText(R.string.prefs_add_widget);
			button.setOnClickListener(new AddWidgetClickListener(this));
			setListFooter(button);
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously; if the extra is missing, the default #3f51b5 is stored.
		if(extras != null)
			prefs.edit().putInt("actionBarColor", extras.getInt("actionBarColor", Color.parseColor("#3f51b5"))).commit();

		SpannableString s = new SpannableString("Settings");
		s.setSpan(new TypefaceSpan("RobotoCondensed-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int defaultActionBarColor = Color.parseColor("#3f51b5");
		// Same colour as stored above; without extras the same default is used.
		int actionBarColor = extras != null ? extras.getInt("actionBarColor", Color.parseColor("#3f51b5")): defaultActionBarColor;


		getActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
		getActionBar().setTitle(s);

		if (Utils.isJellybean43OrLater() && !Utils.isL()) {
			getActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_backarrowpadded_widget));
		}

		if(isPackageExisted("com.imediapp.appgratisv3")){
		}
	}
	
	/**
	 * Scans all installed applications in order and returns true on the first exact package name
	 * match.
	 */
	public boolean isPackageExisted(String targetPackage){
		List<ApplicationInfo> packages;
		PackageManager pm;
		
		pm = getPackageManager();
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
		    if(packageInfo.packageName.equals(targetPackage)) return true;
		}
		return false;
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preferences_header, target);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;

		switch (item.getItemId()) {
		// The action bar's up arrow closes the activity like back; other items go to the base
		// class.
		case android.R.id.home:
			finish();
			itemSelected = true;
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
		}

		return itemSelected;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		List<Header> headers = new ArrayList<Header>();
		loadHeadersFromResource(R.xml.preferences_header, headers);
		for (Header header : headers) {
			if (header.fragment != null && header.fragment.equals(fragmentName)) return true;
		}
		return false;
	}
}
