/*
 * Draws a home-screen widget in one of two forms: a month grid of six weeks, or a strip of one or
 * two weeks starting at the current week. The monthType setting or the widget's size picks the
 * form, and each day that holds events gets an indicator drawable. Every redraw runs through
 * updateWidget, which picks the layout mode, walks a Calendar day by day from the start of the
 * first shown week, and pushes one RemoteViews tree per widget id. The previous, next and reset
 * broadcasts only change the stored month and year in default SharedPreferences, then redraw all
 * instances. updateWidget also fills the static preferences and monthEvents fields, which
 * sundayToMonday and checkForEvent read afterwards, so those two depend on an update having run
 * first.
 */
package com.eltavo.agenda.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.eltavo.agenda.free.calendar.CalendarEvent;
import com.eltavo.agenda.free.calendar.CalendarEventProvider;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Holds no instance state; all shared state is static, so every widget id and every broadcast see
 * the last values written by updateWidget.
 */
public class MonthCalendarWidget extends AppWidgetProvider {

	/**
	 * Assigned at the start of each updateWidget run and read by sundayToMonday; null until the
	 * first run in this process.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Points the month label at the reference day; rebuilt on every update before the Calendar is
	 * moved back to the week start.
	 */
	private static Uri.Builder timeUriBuilder;
	
	private static CalendarEventProvider eventProvider;
	/**
	 * Raw list of CalendarEvent for the whole shown range, replaced on each update and scanned by
	 * checkForEvent for every cell.
	 */
	private static ArrayList monthEvents;
	
	/**
	 * Read once when the class loads; it gates the size-based layout choice, which needs
	 * getAppWidgetOptions.
	 */
	private static int sdkVersion = Build.VERSION.SDK_INT;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		PreferenceManager.getDefaultSharedPreferences(context);

		// Each requested id is drawn on its own; other instances are not touched here.
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetId);
		}
	}
	
	/**
	 * Looks up every instance of this provider so that a navigation change, kept in one shared
	 * pair of month/year keys, shows on all of them.
	 */
	private static void updateWidgets(Context context) {
      ComponentName thisWidget = new ComponentName(context,
        MonthCalendarWidget.class);
      int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
      for (int widgetId : allWidgetIds) {
    	  updateWidget(context, widgetId);
      }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive still dispatches the standard widget broadcasts to onUpdate and the
		// other callbacks.
		super.onReceive(context, intent);
		String action = intent.getAction();
		
		// The stored month defaults to the current one. Calendar is lenient, so month - 1 = -1
		// from January resolves to December of the year before, e.g. month 0 of 2024 becomes month
		// 11 of 2023.
		if (ACTION_PREVIOUS_MONTH.equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Calendar calendar = Calendar.getInstance();
			int month = prefs.getInt("month", calendar.get(Calendar.MONTH));
			int year = prefs.getInt("year", calendar.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			// Day 2 exists in every month, so changing the month cannot spill into the following
			// month, as day 31 would when moved into a 30-day month.
			calendar.set(Calendar.DAY_OF_MONTH, 2);
			calendar.set(Calendar.MONTH, month - 1);
            prefs.edit().putInt("month", calendar.get(Calendar.MONTH)).putInt("year", calendar.get(Calendar.YEAR)).apply();
		} else if(ACTION_NEXT_MONTH.equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Calendar calendar = Calendar.getInstance();
			int month = prefs.getInt("month", calendar.get(Calendar.MONTH));
			int year = prefs.getInt("year", calendar.get(Calendar.YEAR));
			calendar.set(Calendar.DAY_OF_MONTH, 2);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
            // add carries into the year: month 11 plus one becomes month 0 of the next year.
            calendar.add(Calendar.MONTH, 1);
            prefs.edit().putInt("month", calendar.get(Calendar.MONTH)).putInt("year", calendar.get(Calendar.YEAR)).apply();
		} else if(ACTION_RESET_MONTH.equals(action)) {
			// Removing the keys makes updateWidget fall back to today's month and year.
			PreferenceManager.getDefaultSharedPreferences(context)
				.edit().remove("month")
				.remove("year").apply();
		}
		
		// Runs for every broadcast this receiver gets, whatever its action, so every instance is
		// redrawn each time.
		updateWidgets(context);
	}

	/**
	 * Called when the host resizes the widget; the new size can change the layout mode and the
	 * month label length.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		updateWidget(context, appWidgetId);
	}

	/**
	 * Builds the whole widget for one id from scratch. The step order matters because a single
	 * Calendar is reused: it first holds the reference day for the label and the month link, then
	 * moves back to the first shown day, then advances one day per cell.
	 */
	private static void updateWidget(Context context, int appWidgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
	        Resources resources = context.getResources();
	        // rows counts week rows below the weekday header; noCalendar marks the strip mode,
	        // which ignores stored navigation and starts at the current week.
	        int rows = 6;
	        boolean noCalendar = false;
	        boolean useShortMonthLabel = false;
	        
	        preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        // monthType 1 forces the full grid, 2 a two-week strip and 3 a one-week strip. The
	        // default, 0, leaves the choice to the size check below and keeps the full grid on
	        // hosts before Jelly Bean.
	        if(preferences.getString("monthType", "0").equals("1")) {
	        	rows = 6;
	        	noCalendar = false;
	        } else if(preferences.getString("monthType", "0").equals("2")) {
	        	rows = 2;
	        	noCalendar = true;
	        } else if(preferences.getString("monthType", "0").equals("3")) {
	        	rows = 1;
	        	noCalendar = true;
	        }
	        
	        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
	        	Bundle extras = appWidgetManager.getAppWidgetOptions(appWidgetId);
	        	if(extras != null) {
	        		int minWidth = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
	        		int minHeight = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
	        		
	        		// Both sizes are in dp and are compared with limits from integer resources.
	        		if(minWidth <= resources.getInteger(R.integer.max_width_short_month_label_dp)) {
	        			useShortMonthLabel = true;
	        		}
	        		
	        		// Layout resizing
	        		if(preferences.getString("monthType", "0").equals("0")) {
	        			// Only the automatic mode follows the height: at or below the mini-view
	        			// limit it becomes a two-row strip, or a one-row strip at or below the
	        			// smaller limit.
	        			if(minHeight <= resources.getInteger(R.integer.max_height_mini_view_dp)) {
		        			noCalendar = true;
		        		} else {
		        			noCalendar = false;
		        		}
		        		if (noCalendar) {
		        			if(minHeight <= resources.getInteger(R.integer.max_height_mini_view_1_row_dp)) {
		        				rows = 1;
		        			} else {
		        				rows = 2;
		        			}
		        		}
	        		}
	        		
	        	}
	        }
	        
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_month);
			// The setting is a percentage; 2.55 scales it to an alpha of 0–255, e.g. 40 gives
			// round(102.0) = 102.
			int percentAlpha = (int)Math.round((preferences.getInt("backgroundTransparencyMonth", 0) * 2.55));

			// Set color scheme
			if (preferences.getString("alternateColoursMonth", "0").equals("1")) {
				updateViews.setInt(R.id.wrapperMonth, "setBackgroundColor", Color.argb(percentAlpha, 255, 255, 255));
				updateViews.setTextColor(R.id.month_label, Color.parseColor("#000000"));
			} else {
				updateViews.setInt(R.id.wrapperMonth, "setBackgroundColor", Color.argb(percentAlpha, 0, 0, 0));
				updateViews.setTextColor(R.id.month_label, Color.parseColor("#FFFFFF"));
			}
			
			Calendar calendar = Calendar.getInstance();
			// Today's day of year and year identify the highlighted cell later, after the Calendar
			// has moved.
			int current = calendar.get(Calendar.DAY_OF_YEAR);
			int currentYear = calendar.get(Calendar.YEAR);
			// The strip always takes the current month for its colouring, whatever month was
			// navigated to.
			int selectedMonth = !noCalendar ? prefs.getInt("month", calendar.get(Calendar.MONTH)): calendar.get(Calendar.MONTH);
			
			if(!noCalendar) {
				int year = prefs.getInt("year", calendar.get(Calendar.YEAR));
				// Day 2 again keeps the month change from overflowing; this day, with the current
				// time of day, becomes the reference instant.
				calendar.set(Calendar.DAY_OF_MONTH, 2);
				calendar.set(Calendar.MONTH, selectedMonth);
				calendar.set(Calendar.YEAR, year);
			}
	
			SimpleDateFormat monthFormat, yearFormat;
			// Narrow widgets get the short forms, e.g. MMM yy instead of MMMM yyyy.
			if (!useShortMonthLabel) {
				monthFormat = new SimpleDateFormat("MMMM");
				yearFormat = new SimpleDateFormat("yyyy");
			} else {
				monthFormat = new SimpleDateFormat("MMM");
				yearFormat = new SimpleDateFormat("yy");
			}
			updateViews.setTextViewText(R.id.month_label, monthFormat.format(calendar.getTime()).toUpperCase() + " " + yearFormat.format(calendar.getTime()));
	
			// Build String Time in form of URI 
			timeUriBuilder = CalendarContract.CONTENT_URI.buildUpon();
				
			// CONTENT_URI plus /time/<millis> is the calendar provider's view-at-time URI. Built
			// at this point, it holds the reference day rather than the week start.
			timeUriBuilder.appendPath("time");
			ContentUris.appendId(timeUriBuilder, calendar.getTime().getTime());			
			
			// Move back to the start of the first week shown
			if(!noCalendar) {
				// Day 0 is the last day of the previous month, so a month starting on Sunday keeps its first day when weeks start on Monday
				calendar.set(Calendar.DAY_OF_MONTH, sundayToMonday() ? 0 : 1);
			    // The shift is the week's first weekday minus DAY_OF_WEEK. Sunday-first, a 1st on
			    // Wednesday (4) moves by 1 - 4 = -3 to the Sunday before; Monday-first, a Sunday
			    // day 0 (1) moves by 2 - 1 = +1 onto the 1st.
			    int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
			    calendar.add(Calendar.DAY_OF_MONTH, (sundayToMonday() ? Calendar.MONDAY : Calendar.SUNDAY) - day_of_week);
			} else {
				int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
				// With Monday-first weeks and today a Sunday, MONDAY - SUNDAY is +1 and would
				// start at tomorrow; the extra 7 days moves back to the Monday before. Sunday-first
				// weeks already start today then.
				int today_off = isTodaySunday() && sundayToMonday() ? 7 : 0;
				calendar.add(Calendar.DAY_OF_MONTH, (sundayToMonday() ? Calendar.MONDAY : Calendar.SUNDAY) - day_of_week - today_off);
			}
			
			eventProvider = new CalendarEventProvider(context);
			// From midnight, so that the first shown day's events before this time of day count too.
			Date start = new DateTime(calendar.getTime()).withTimeAtStartOfDay().toDate();
			// Six weeks are 42 days, so 43 days from the first shown day cover every cell, and the
			// shorter strip too.
			Date finish = new Date(calendar.getTime().getTime() + 43 * DateUtils.DAY_IN_MILLIS);
			// One query serves all cells; checkForEvent filters this list per day.
			monthEvents = eventProvider.getEvents(true, start, finish);
			
			// Clears rows left from the previous drawing, since addView appends.
			updateViews.removeAllViews(R.id.calendar);
			RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.row_header_month);
			
			// Add row header into main calendar 
	        DateFormatSymbols dfs = DateFormatSymbols.getInstance();
			// The array is indexed by Calendar constants, SUNDAY = 1 through SATURDAY = 7.
			// Monday-first weeks take indexes 2–7 for the first six columns and 1 for Sunday in
			// the last; Sunday-first weeks take i + 1.
			String[] weekdays = dfs.getShortWeekdays();
			for (int i = 0; i < 7; i++) {
				RemoteViews cell = new RemoteViews(context.getPackageName(), R.layout.cell_header_month);
				if(sundayToMonday()) {
					if(i == 6) {
						cell.setTextViewText(android.R.id.text1, weekdays[1]);
					} else {
						cell.setTextViewText(android.R.id.text1, weekdays[i + 2]);
					}
				} else {
					cell.setTextViewText(android.R.id.text1, weekdays[i + 1]);
				}
				
				if (preferences.getString("alternateColoursMonth", "0").equals("1")) {
					cell.setTextColor(android.R.id.text1, Color.parseColor("#000000"));
				} else {
					cell.setTextColor(android.R.id.text1, Color.parseColor("#ffffff"));
				}
				
				row.addView(R.id.row_container, cell);
			}
			updateViews.addView(R.id.calendar, row);
	
			//Sets the number of rows according to availability
			
			for (int i = 0; i < rows; i++) {
				RemoteViews rowWeek = new RemoteViews(context.getPackageName(), R.layout.row_week_month);
				
				
				// Add a divider above each week
				RemoteViews horizontalSeparator = new RemoteViews(context.getPackageName(), R.layout.horizontal_divider);
				// The divider goes straight into the calendar container, so it sits above the week
				// row added at the end of this pass.
				updateViews.addView(R.id.calendar, horizontalSeparator);
				
				// Now build days
				for (int day = 0; day < 7; day++) {
					// Only the month number is compared; within a 42-day span no day from a
					// neighbouring month shares it with the selected month.
					boolean isCurrentMonth = (calendar.get(Calendar.MONTH) == selectedMonth);
					// Today is highlighted only while its own month is shown, because the month
					// test comes first.
					boolean isCurrentDay = (isCurrentMonth && calendar.get(Calendar.DAY_OF_YEAR) == current && calendar.get(Calendar.YEAR) == currentYear);
					boolean isFirstDayOfMonth = (calendar.get(Calendar.DATE) == 1);
					
					RemoteViews cell = new RemoteViews(context.getPackageName(), R.layout.cell_day_month);
					RemoteViews divider = new RemoteViews(context.getPackageName(), R.layout.vertical_divider);
					Uri.Builder cellUriBuilder = CalendarContract.CONTENT_URI.buildUpon();
					
					cellUriBuilder.appendPath("time");
					// Each cell opens the calendar at its own day. The data URI keeps each
					// PendingIntent distinct, though all share request code 0, so
					// FLAG_UPDATE_CURRENT does not overwrite other cells.
					ContentUris.appendId(cellUriBuilder, calendar.getTime().getTime());
					
					Intent clickIntent = new Intent(Intent.ACTION_VIEW).setData(cellUriBuilder.build());
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					cell.setOnClickPendingIntent(R.id.cellWrapper, pendingIntent);
					
					// The default of 20 percent gives alpha round(51.0) = 51 for days of the shown
					// month.
					int percentAlpha1 = (int)Math.round((preferences.getInt("backgroundTransparencyCurrentMonth", 20) * 2.55));
					
					// Today inverts the scheme at full opacity; other days of the shown month get
					// the translucent background; days of neighbouring months stay transparent.
					if (isCurrentDay) {
						if(!preferences.getString("alternateColoursMonth", "0").equals("1")) {
							cell.setTextColor(R.id.text, Color.parseColor("#000000"));
							cell.setInt(R.id.cellWrapper, "setBackgroundColor", Color.argb(255, 255, 255, 255));
						} else {
							cell.setTextColor(R.id.text, Color.parseColor("#ffffff"));
							cell.setInt(R.id.cellWrapper, "setBackgroundColor", Color.argb(255, 0, 0, 0));
						}
					} else if (isCurrentMonth) {
						if(!preferences.getString("alternateColoursMonth", "0").equals("1")) {
							cell.setTextColor(R.id.text, Color.parseColor("#ffffff"));
							cell.setInt(R.id.cellWrapper, "setBackgroundColor", Color.argb(percentAlpha1, 0, 0, 0));
						} else {
							cell.setTextColor(R.id.text, Color.parseColor("#000000"));
							cell.setInt(R.id.cellWrapper, "setBackgroundColor", Color.argb(percentAlpha1, 255, 255, 255));
						}
					} else {
						cell.setInt(R.id.cellWrapper, "setBackgroundColor", Color.argb(0, 0, 0, 0));
						if(!preferences.getString("alternateColoursMonth", "0").equals("1")) {
							cell.setTextColor(R.id.text, Color.parseColor("#ffffff"));
						} else {
							cell.setTextColor(R.id.text, Color.parseColor("#000000"));
						}
					}
					
					cell.setTextViewText(R.id.text, Integer.toString(calendar.get(Calendar.DATE)));
					
					int entryCount = 0;
			    	// Gets the events whose start falls on this cell's calendar day.
			    	ArrayList<CalendarEvent> events = checkForEvent(context, calendar.getTime(), start, finish);
			    	
			    	// With the multiple-events setting the count picks the indicator, e.g. 3
			    	// events give indicator_3_6; without it, any number of events gives the single
			    	// one.
			    	if(preferences.getBoolean("showMultipleEventsMonth", false)) {
			    		entryCount = events.size();
			    	} else {
			    		if(events.size() > 0) {
			    			entryCount = 1;
			    		}
			    	}

			    		// Each pass sets the same drawable, chosen from entryCount: the day's event
			    		// count, or one without the multiple-events setting.
			    		for(int x = 0; x < entryCount; x++) {
				    		Paint p = new Paint();
				    		p.setAntiAlias(true);
				    		p.setStyle(Paint.Style.FILL);
				    		
				    		if(!isCurrentDay) {
				    			p.setColor(Color.parseColor("#ffffff"));
				    		} else {
				    			p.setColor(Color.parseColor("#000000"));
				    		}
				    		double rowWidth = 6;
				    		double rowCount = events.size() / rowWidth;
				    		
				    		if(rowCount > 1) {
				    			rowCount = 1;
				    		}
				    		
				    		// Capped at six, so 9 events still pick a _6_6 drawable; num below is
				    		// dx clamped to 1–6.
				    		int dx = (entryCount > 6 ? 6 : entryCount);
				    		
				    		Integer indicatorRes = 0;
				    		
				    		// Pick the indicator drawable for up to six events
			    			int num = 1;
			    			if(dx <= 1) {
			    				num = 1;
			    			} else if(dx <= 2) {
			    				num = 2;
			    			} else if(dx <= 3) {
			    				num = 3;
			    			} else if(dx <= 4) {
			    				num = 4;
			    			} else if(dx <= 5) {
			    				num = 5;
			    			} else {
			    				num = 6;
			    			}
			    			// The dark drawable goes on light cells: under scheme 1 on every day
			    			// but today, otherwise only on today, whose cell is white.
			    			if(preferences.getString("alternateColoursMonth", "0").equals("1")) {
					    		if(num == 1) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_1_6 : R.drawable.indicator_1_6_dark;
					    		} else if(num == 2) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_2_6 : R.drawable.indicator_2_6_dark;
					    		} else if(num == 3) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_3_6 : R.drawable.indicator_3_6_dark;
					    		} else if(num == 4) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_4_6 : R.drawable.indicator_4_6_dark;
					    		} else if(num == 5) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_5_6 : R.drawable.indicator_5_6_dark;
					    		} else {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_6_6 : R.drawable.indicator_6_6_dark;
					    		}
			    			} else {
					    		if(num == 1) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_1_6_dark : R.drawable.indicator_1_6;
					    		} else if(num == 2) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_2_6_dark : R.drawable.indicator_2_6;
					    		} else if(num == 3) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_3_6_dark : R.drawable.indicator_3_6;
					    		} else if(num == 4) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_4_6_dark : R.drawable.indicator_4_6;
					    		} else if(num == 5) {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_5_6_dark : R.drawable.indicator_5_6;
					    		} else {
					    			indicatorRes = isCurrentDay ? R.drawable.indicator_6_6_dark : R.drawable.indicator_6_6;
					    		}
			    			}
				    		
				    		double width = ((rowCount/2)*dpToPixels(context, 40));
				    		p.setStrokeWidth(dpToPixels(context, 3));
				    		// With no events the loop does not run, and the cell keeps its
				    		// layout's default image.
				    		cell.setInt(R.id.event_entry_color, "setImageResource", indicatorRes);
				    	}
			    	// The 1st of each month shows the month's short name in its cell, marking
			    	// where a month begins, in the strip as well.
			    	if(isFirstDayOfMonth) {
			    		cell.setTextViewText(R.id.month_label, DateFormat.format("MMM", calendar));
				    	Uri uriTime = Uri.parse("content://com.eltavo.agenda.free./time/" + calendar.getTime().getTime());
			    	}
			    	
			    	rowWeek.addView(R.id.row_container, cell);
			    	
			    	// Six dividers go between seven cells, none after the last.
			    	if(day < 6) {
			    		rowWeek.addView(R.id.row_container, divider);
			    	}
			    	
			    	// Advancing after each cell carries the Calendar across month and year ends
			    	// and on into the next row.
			    	calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
				updateViews.addView(R.id.calendar, rowWeek);
			}
			
			// Strip mode hides both arrows, since it always follows the current week.
			int arrowVisibility = (noCalendar ? View.GONE : View.VISIBLE);
			// Add actions to buttons
			updateViews.setViewVisibility(R.id.prev_month_button, arrowVisibility);
			
			// The broadcast is sent explicitly to this class and lands in onReceive; the different
			// actions keep the two PendingIntents apart despite request code 0.
			updateViews.setOnClickPendingIntent(R.id.prev_month_button, PendingIntent.getBroadcast(context, 0, new Intent(context, MonthCalendarWidget.class).setAction(ACTION_PREVIOUS_MONTH), PendingIntent.FLAG_UPDATE_CURRENT));
			updateViews.setViewVisibility(R.id.next_month_button, arrowVisibility);
			
			if (preferences.getString("alternateColoursMonth", "0").equals("1")) {
				updateViews.setInt(R.id.next_month_button, "setImageResource", R.drawable.ic_next_month_dark);
				updateViews.setInt(R.id.prev_month_button, "setImageResource", R.drawable.ic_previous_month_dark);
			} else {
				updateViews.setInt(R.id.next_month_button, "setImageResource", R.drawable.ic_next_month);
				updateViews.setInt(R.id.prev_month_button, "setImageResource", R.drawable.ic_previous_month);
			}
			updateViews.setOnClickPendingIntent(R.id.next_month_button, PendingIntent.getBroadcast(context, 0, new Intent(context, MonthCalendarWidget.class).setAction(ACTION_NEXT_MONTH), PendingIntent.FLAG_UPDATE_CURRENT));

			// Opens the calendar at the reference day saved before the Calendar moved.
			PendingIntent pendingIntentMonth = PendingIntent.getActivity(context, 0,
					new Intent(Intent.ACTION_VIEW).setData(timeUriBuilder.build()), PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.month_label, pendingIntentMonth);
			Log.e("LOG", String.valueOf(pendingIntentMonth));
			
			// A one-row strip never shows the month bar, whatever the setting.
			if(preferences.getBoolean("showHeaderMonth", true) && rows > 1) {
	        	updateViews.setViewVisibility(R.id.month_bar, View.VISIBLE);
	        } else {
	        	updateViews.setViewVisibility(R.id.month_bar, View.GONE);
	        }
	        
			// Replaces this id's whole view tree with the one built above.
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        } catch (Exception ex) {
        	// A failed update, such as an event query refused, keeps the settings and the last drawing.
        	Log.e("LOG", "exception:" + ex);
        }
	}

	/**
	 * Queries from and to the same instant and returns the first event only when its start equals
	 * time to the millisecond, otherwise null. It also replaces the static eventProvider.
	 */
	public CalendarEvent getEventEntries(Context context, long time) {

		Date start = new Date(time);

		eventProvider = new CalendarEventProvider(context);

		ArrayList<CalendarEvent> events = eventProvider.getEvents(true, start, start);

		if (events != null && events.size() > 0 && events.get(0).getStartDate().toDate().getTime() == start.getTime()) {
			return events.get(0);
		}

		return null;
	}

	/**
	 * Needs monthEvents filled by updateWidget. Matches on the event's start date alone, in the
	 * default time zone, so an event running over several days counts only on the day it starts.
	 * Returns an empty list, not null, when nothing matches.
	 */
	public static ArrayList<CalendarEvent> checkForEvent(Context context, Date day, Date start, Date finish) {
		ArrayList<CalendarEvent> matches = new ArrayList<CalendarEvent>();
      for (int i = 0; i < monthEvents.size(); i++) {
		CalendarEvent event = (CalendarEvent)monthEvents.get(i);
		Calendar eventCal = Calendar.getInstance();
		Calendar dayCal = Calendar.getInstance();
		
		eventCal.setTime(event.getStartDate().toDate());
		dayCal.setTime(day);
		
		boolean sameDay = false;
		if((eventCal.get(Calendar.YEAR) == dayCal.get(Calendar.YEAR)) && (eventCal.get(Calendar.DAY_OF_YEAR) == dayCal.get(Calendar.DAY_OF_YEAR))) {
			sameDay = true;
		}
		
		if(sameDay) {
			matches.add(event);
		}
      }
		return matches;
	}
	
	/**
	 * Actions for the two arrow buttons and for clearing the stored month; onReceive matches them
	 * by string equality.
	 */
	private static final String ACTION_PREVIOUS_MONTH = "com.eltavo.agenda.free.monthcalendarwidget.action.PREVIOUS_MONTH";
	private static final String ACTION_NEXT_MONTH = "com.eltavo.agenda.free.monthcalendarwidget.action.NEXT_MONTH";
	private static final String ACTION_RESET_MONTH = "com.eltavo.agenda.free.monthcalendarwidget.action.RESET_MONTH";

	/**
	 * Redraws every instance of the widget from outside this class.
	 */
	public static void updateEventList(Context context) {
		updateWidgets(context);
	}
	
	/**
	 * Reads the static preferences, so it relies on updateWidget having assigned them first. True
	 * means weeks run Monday to Sunday.
	 */
	public static boolean sundayToMonday() {
		return preferences.getBoolean("sundayToMondayMonth", false);
	}
	
	/**
	 * Joda numbers weekdays the ISO way, Monday 1 to Sunday 7, in the default time zone; the log
	 * lines only record the result.
	 */
	public static boolean isTodaySunday() {
		DateTime dt = new DateTime();
		boolean isSunday = false;
		if(dt.getDayOfWeek() == DateTimeConstants.SUNDAY) {
			isSunday = true;
			Log.e("LOG", "sunday");
		} else {
			Log.e("LOG", "not sunday");
		}
		return isSunday;
	}
	
	/**
	 * The dp value is cut to an int before scaling, so 3.7 dp counts as 3. At a density of 2.0, 40
	 * dp gives 80 px, and the float result is truncated as well.
	 */
	public static int dpToPixels(Context context, double dp) {
	    Resources r = context.getResources();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) dp, r.getDisplayMetrics());
	}
	
}
