/*
 * Decides whether a touch on an agenda row may still end as a click on its details layout. On
 * down, it records the start point in the adapter's shared touchX and touchY and gives the down
 * holder's layout the adapter's no-op click listener. On a move beyond the allowed distance, it
 * clears the move holder's click listener.
 */
package com.android.calendar.agenda_one_day;

import android.view.MotionEvent;
import android.view.View;

class AgendaTouchListener implements View.OnTouchListener {

	final AgendaByDayAdapter adapter;
	final DayHeaderViewHolder downHolder;
	final DayHeaderViewHolder moveHolder;
		
	AgendaTouchListener(AgendaByDayAdapter adapter, DayHeaderViewHolder downHolder, DayHeaderViewHolder moveHolder) {
		this.adapter = adapter;
		this.downHolder = downHolder;
		this.moveHolder = moveHolder;
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			adapter.touchX = event.getX();
            adapter.touchY = event.getY();
            
            downHolder.detailsLayout.setOnClickListener(adapter.noOpClickListener);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The check is per axis and strict: a down at (100, 100) and a move to (130, 100)
			// differs by 30 on x, so the listener is removed; a move to (125, 125) keeps it.
			if(Math.abs(event.getX()-adapter.touchX)>25 || Math.abs(event.getY()-adapter.touchY)>25) {
				//No on click if the touch has moved out of a certain radius
				moveHolder.detailsLayout.setOnClickListener(null);
			}
		}
		
		// Returning false lets the event go on to the view's own touch and click handling.
		return false;
	}

	
}
