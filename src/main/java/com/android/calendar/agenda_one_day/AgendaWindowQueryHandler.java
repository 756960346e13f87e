/*
 * Receives finished asynchronous agenda queries and merges each result into the adapter's list of
 * day windows. addQueryResult attaches the cursor to a window and recomputes window positions and
 * the item total. onQueryComplete then restores scroll position or selection, updates the queue of
 * pending QueryRequest objects, marks the first day not before today, and either sends the next
 * useful request or hands the list data to the view. The handler reads and writes adapter fields
 * directly and locks adapter.queryQueue and adapter.windows while it changes them.
 */
package com.android.calendar.agenda_one_day;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.android.calendar.Utils;

import java.util.Iterator;

class AgendaWindowQueryHandler extends AsyncQueryHandler {
	
	final AgendaWindowAdapter adapter;

	public AgendaWindowQueryHandler(AgendaWindowAdapter adapter, ContentResolver cr) {
		super(cr);
		
		this.adapter = adapter;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// This is cleared first, so a new query can start even when this result is dropped below.
		adapter.queryInProgress = false;
		QueryRequest queryRequest = (QueryRequest) cookie;

		// A null cursor finishes the hosting activity, when the list view's context is one, and
		// nothing else is updated.
		if (cursor == null) {
			if (adapter.listView != null) {
				Context context = adapter.listView.getContext();
				if (context instanceof Activity) {
					((Activity)context).finish();
				}
			}
			return;
		}

		// Query types: 0 extends the range backward, 1 forward, 2 loads the days around a day
		if (queryRequest.queryType == 2) {
			// Any result of type 2 counts as the pending refresh, even if it is then discarded
			// because the adapter is paused.
			adapter.needsRefresh = false;
		}

		// While paused, the result is thrown away; the cursor is closed here because no window
		// takes it over.
		if (adapter.paused) {
			cursor.close();
			return;
		}

		int offset = 0;
		int cursorSize = cursor.getCount();
		int listPos = -1;
		
		// An empty backward or forward result, when windows already exist, adds nothing and only
		// closes its cursor; an empty type 2 result or an empty first load is still stored as a
		// window.
		if (cursorSize <= 0 && !adapter.windows.isEmpty() && queryRequest.queryType != 2) {
			cursor.close();
		} else {
			// offset is the net number of rows that moved ahead of the rows currently on screen.
			offset = addQueryResult(queryRequest, cursor); // modifies adapter
		
		
		// Check if we need to search for a certain position
		if (queryRequest.scrollTime == null) {
			// Without a target time, shifting by offset keeps the same rows visible after rows are
			// inserted at the front.
			if (offset != 0) {
				adapter.listView.shiftSelection(offset);
			}
		} else {
			Time goToTime = queryRequest.scrollTime;
			listPos = AgendaWindowAdapter.findPositionForTime(adapter, goToTime,
					queryRequest.selectedId);

			if (listPos >= 0) {
				// A zero-distance smooth scroll halts any scroll still in motion before the list
				// jumps.
				if (adapter.scrollMode == 2) {
					adapter.listView.smoothScrollBy(0, 0);
				}
				if (adapter.mOnMonthView) {
					adapter.listView.setSelectionFromTop(0, 0);
				} else {
					// The found row is placed selectionOffset minus 13 dp below the top; month
					// view always goes to the first row instead.
					adapter.listView.setSelectionFromTop(listPos, adapter.selectionOffset - Utils.dpToPixels(adapter.context,13));

				}

				Time t = new Time(adapter.timezone);
				t.set(goToTime);
			}
			
		}

		// Have we found the selected event yet?
		if (adapter.selectedId == -1 && listPos != -1
				&& queryRequest.queryType == 2
				&& (queryRequest.selectedId != -1 || queryRequest.scrollTime != null)) {
			// The selection is filled from the found row only when none is set yet and this was a
			// type 2 query with a target id or time.
			adapter.selectedId = AgendaWindowAdapter.getSelectedIdAt(adapter, listPos);
		}

		// Reset the selectedId if the only window does not contain it
		if (adapter.windows.size() == 1 && adapter.selectedId != -1) {
			boolean lost = true;
			// Position -1 makes the first moveToNext land on row 0, whatever earlier code left the
			// cursor at; column 0 holds the id being compared.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				if (adapter.selectedId == cursor.getLong(0)) {
					lost = false;
					break;
				}
			}
			if (lost) {
				adapter.selectedId = -1;
			}
		}

		// Determine if we should make a selection
		if (adapter.autoSelect && queryRequest.queryType == 2) {
			EventEntry item;
			Cursor tempCursor = null;
			int pos = -1;
			// With nothing selected, the first row of this cursor becomes the selection and pos
			// stays -1; column 3 is read as the all-day flag, where any nonzero value means true.
			if (adapter.selectedId == -1) {
				// Just point to the first item if possible
				if (cursor.moveToFirst()) {
					tempCursor = cursor;
					adapter.selectedId = cursor.getLong(0);
					adapter.selectedHolder = new EventViewHolder();
					adapter.selectedHolder.allDay = cursor.getInt(3) != 0;
				}
			} else if (listPos != -1) {
				// Otherwise the cursor and in-cursor position behind the found list row are used.
				tempCursor = adapter.getCursor(listPos);
				pos = adapter.getCursorPosition(listPos);
			}

			if (tempCursor != null) {
				item = AgendaWindowAdapter.getAgendaItem(adapter, tempCursor, pos, false);
				long rowId = adapter.getItemIdAt(listPos);
				AgendaWindowAdapter.selectItem(adapter, item, rowId);
			}
		}
		}

		// If the cursor is empty then this counts as an empty query
		synchronized (adapter.queryQueue) {
			
			// An empty result, unless ignoreEmpty is set, widens the request at the head of the
			// queue instead of removing it, so the next attempt covers more days.
			if (cursorSize == 0 && !adapter.ignoreEmpty) {
				QueryRequest nextRequest = adapter.queryQueue.peek();
				int seedDay;
				if (adapter.windows.isEmpty()) {
					seedDay = nextRequest.startDay;
				} else {
					AgendaWindowEntry first = adapter.windows.getFirst();
					AgendaWindowEntry last = adapter.windows.getLast();
					// Edge windows are stretched over the pending span when it touches or overlaps
					// them. For example, a first window starting at day 100 and a request for days
					// 80 to 99 give 99 <= 99 and 80 < 100, so the window now starts at day 80.
					if (first.startDay - 1 <= nextRequest.endDay
							&& nextRequest.startDay < first.startDay) {
						first.startDay = nextRequest.startDay;
					}
					if (nextRequest.startDay <= last.endDay + 1
							&& last.endDay < nextRequest.endDay) {
						last.endDay = nextRequest.endDay;
					}
					seedDay = first.startDay;
				}
				// Outside month view, a backward request moves its start 60 days earlier (start
				// 100 becomes 40) and a forward request moves its end 60 days later. A type 2
				// request grows by 30 days on each side in every view.
				switch (nextRequest.queryType) {
					case 0:
						if (!adapter.mOnMonthView) {

							seedDay = nextRequest.startDay;

							nextRequest.startDay = seedDay - 60;
						}

						break;
					case 1:
						if (!adapter.mOnMonthView) {
							seedDay = nextRequest.endDay;
							nextRequest.endDay = seedDay + 60;
						}

						break;
					case 2:
						nextRequest.startDay -= 30;
						nextRequest.endDay += 30;
						break;
				}

				// Count the empty query and drop the request from the queue
				// once it has come back empty more than once.
				if (++adapter.emptyQueryCount > 1) {
					adapter.queryQueue.poll();
				}
				
				
			} else {
				// A non-empty result ends any pending empty-retry state.
				adapter.ignoreEmpty = false;
			
				
				// A non-empty result: the request is done, remove it from the queue
				QueryRequest nextRequest = adapter.queryQueue.poll();
				
				// The count is reset, so a later empty request gets its own retry before it is
				// dropped.
				adapter.emptyQueryCount = 0;
				if (!adapter.mOnMonthView) {
					if (queryRequest.queryType == 1) {
						adapter.numForwardQueries++;
					} else if (queryRequest.queryType == 0) {
						adapter.numBackwardQueries++;
					}
				}

				int globalStartDay = adapter.windows.getFirst().startDay;
				int globalEndDay = adapter.windows.getLast().endDay;
				
			}
			if (!adapter.mOnMonthView) {
				
			}
			
			// Mark the first day from today on in the windows
			synchronized (adapter.windows) {
				AgendaWindowEntry first = adapter.windows.getFirst();

				Time time = new Time(adapter.timezone);
				long now = System.currentTimeMillis();
				time.set(now);

				// This is today's Julian day in the adapter's time zone, using the zone offset
				// that time.set just computed.
				int todayJulianDay = Time.getJulianDay(now, time.gmtoff);

				// Only when today falls inside the loaded range are the windows scanned in order;
				// the first row whose day is today or later is marked, and stop ends both loops
				// after that one mark.
				if (first != null && todayJulianDay >= first.startDay
						&& todayJulianDay <= adapter.windows.getLast().endDay) {
					boolean stop = false;
					for (AgendaWindowEntry window : adapter.windows) {
						if (stop) {
							break;
						}
						for (int i = 0; i < window.count; i++) {
							int day = window.dayAdapter.findJulianDayFromPosition(i);
							if (day >= todayJulianDay) {
								window.dayAdapter.setAsFirstDayAfterYesterday(i);
								stop = true;
								break;
							}
						}
					}
				}
			}
			if (!adapter.mOnMonthView) {
				// Send next query if one is waiting
				QueryRequest nextRequest;
				// Queued requests are walked in order. Each one that is not type 2 and is
				// redundant is removed. The first remaining request is sent and stays in the queue
				// until its own result arrives.
				Iterator<QueryRequest> nextQueryIterator = adapter.queryQueue.iterator();
				while (nextQueryIterator.hasNext()) {
					nextRequest = nextQueryIterator.next();
					
					if (nextRequest.queryType == 2
							|| !AgendaWindowAdapter.isRedundantRequest(adapter, nextRequest.startDay, nextRequest.endDay)) {
						if (!adapter.mOnMonthView) {
							AgendaWindowAdapter.processRequest(adapter, nextRequest);
						}
						break;
					}
					nextQueryIterator.remove();
				}
				if (!adapter.mOnMonthView) {
					adapter.listView.setData(adapter.listData);
				}

				
			} else {
				// In month view, every queued request is discarded and queryInProgress is set to
				// true, and the list gets either the no-data message or the data.
				QueryRequest nextRequest;
				Iterator<QueryRequest> nextQueryIterator = adapter.queryQueue.iterator();
				while (nextQueryIterator.hasNext()) {
					nextRequest = nextQueryIterator.next();
					nextQueryIterator.remove();
				}
				adapter.queryInProgress =true;
				
				

				if (cursor.getCount() == 0) {
					adapter.listView.setNoData(adapter.noDataMessage, adapter.listData);
				} else {
					adapter.listView.setData(adapter.listData);
				}
			}
		}
	}
	
	/**
	 * Stores the cursor in the window for the request's query type, creating a window if none is
	 * found, and places that window first or last. The return value is the change in rows ahead of
	 * the old top: it subtracts the count a reused window held and adds the new count when the
	 * window goes to the front. For example, a reused window that had 10 rows, now 15 and placed
	 * first, returns 5.
	 */
	private int addQueryResult(QueryRequest queryRequest, Cursor cursor) {
		synchronized (adapter.windows) {
			int offset = 0;
			// Reuse the window of this query type if there is one
			AgendaWindowEntry entry = AgendaWindowAdapter.findWindowForQueryType(adapter,
					queryRequest.queryType);
			if (entry == null) {
				entry = new AgendaWindowEntry(adapter.context, adapter.mOnMonthView);

			} else {
				offset -= entry.count;
			}

			entry.startDay = queryRequest.startDay;
			entry.endDay = queryRequest.endDay;
			entry.cursor = cursor;
			// The day adapter is rebuilt from the entry's new cursor before count is read back
			// from it, so count reflects the rows the day adapter produces.
			entry.dayAdapter.changeCursor(entry);
			entry.count = entry.dayAdapter.getCount();

			// Later windows go to the end, all others to the front
			if (!adapter.windows.isEmpty()
					&& queryRequest.endDay > adapter.windows.getFirst().startDay) {
				adapter.windows.addLast(entry);
			} else {
				adapter.windows.addFirst(entry);
				offset += entry.count;
			}

			// Start positions are running sums of the counts: windows of 5, 8 and 3 rows get
			// positions 0, 5 and 13, and totalItems becomes 16.
			adapter.totalItems = 0;
			for (AgendaWindowEntry window : adapter.windows) {
				window.startPosition = adapter.totalItems;
				adapter.totalItems += window.count;
			}

			// Clear the cache
			adapter.cachedItem = null;

			return offset;
		}
	}
}
