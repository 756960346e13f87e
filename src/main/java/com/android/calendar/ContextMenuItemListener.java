/*
 * Turns week view context menu choices into controller requests: go-to actions for the selected
 * time, and view, create, edit or delete for an event. Each handled id returns true even when no
 * event was under the menu, and any other id returns false so the menu can pass the click on.
 */
package com.android.calendar;

import android.text.format.DateUtils;
import android.view.MenuItem;

class ContextMenuItemListener implements MenuItem.OnMenuItemClickListener {

    final WeekView weekView;

    ContextMenuItemListener(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Ids 2 and 3 both go to the selected time and differ only in the last argument passed
            // to the controller.
            case 2:
                weekView.controller.sendEvent(this, CalendarController.GO_TO,
                        weekView.getSelectedTime(), null, -1, 1);
                return true;
            case 3:
                weekView.controller.sendEvent(this, CalendarController.GO_TO,
                        weekView.getSelectedTime(), null, -1, 2);
                return true;
            case 5:
                // View, edit and delete act on the event the menu was opened for, and do nothing
                // when there is none.
                if (weekView.contextEvent != null) {
                    weekView.controller.sendEventRelatedEvent(this,
                            CalendarController.VIEW_EVENT_DETAILS, weekView.contextEvent.id,
                            weekView.contextEvent.startMillis, weekView.contextEvent.endMillis, 0, 0, -1);
                }
                return true;
            case 6:
                // A new event starts at the selected time and lasts one hour, so a selection at
                // 10:00 gives a 10:00 to 11:00 draft.
                long selectedTime = weekView.getSelectedTimeInMillis();
                long endTime = selectedTime + DateUtils.HOUR_IN_MILLIS;
                weekView.controller.sendEventRelatedEvent(this, CalendarController.CREATE_EVENT, -1,
                        selectedTime, endTime, 0, 0, -1);
                return true;
            case 7:
                if (weekView.contextEvent != null) {
                    weekView.controller.sendEventRelatedEvent(this,
                            CalendarController.EDIT_EVENT, weekView.contextEvent.id,
                            weekView.contextEvent.startMillis, weekView.contextEvent.endMillis, 0, 0, -1);
                }
                return true;
            case 8:
                if (weekView.contextEvent != null) {
                    Event event = weekView.contextEvent;
                    weekView.controller.sendEventRelatedEvent(this, CalendarController.DELETE_EVENT,
                            event.id, event.startMillis, event.endMillis, 0, 0, -1);
                }
                return true;
            default:
        }
        return false;
    }
}
