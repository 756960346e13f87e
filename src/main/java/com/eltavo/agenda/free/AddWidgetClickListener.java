package com.eltavo.agenda.free;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/**
 * The "Add widget" footer of the widget settings: returns the widget id to the launcher as
 * confirmed and closes the settings.
 */
class AddWidgetClickListener implements View.OnClickListener {
    final WidgetConfigurationActivity activity;

    AddWidgetClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
