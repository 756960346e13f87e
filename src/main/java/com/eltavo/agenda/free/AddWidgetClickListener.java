/*
 * Finishes widget setup on click. It broadcasts an update to the new widget's provider so the
 * widget draws at once, then returns the widget id to the launcher with RESULT_OK and closes the
 * activity. The id comes from the owning WidgetConfigurationActivity, which must hold it before
 * the click.
 */
package com.eltavo.agenda.free;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.view.View;

/**
 * The "Add widget" footer of the widget settings: draws the new widget, returns its id to the
 * launcher as confirmed and closes the settings.
 */
class AddWidgetClickListener implements View.OnClickListener {
    final WidgetConfigurationActivity activity;

    AddWidgetClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The launcher leaves the first drawing to the configuring screen: ask the widget's provider.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(activity.widgetId);
        // Without provider info nothing is drawn, but the id is still confirmed below.
        if (info != null) {
            activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {activity.widgetId}));
        }
        // The launcher expects the same id back under EXTRA_APPWIDGET_ID, and RESULT_OK keeps the
        // new widget placed.
        Intent result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
