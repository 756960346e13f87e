/*
 * Describes one pending agenda query: a Julian day range, a query type, a token, optional search
 * text, a selected event id and an optional time to scroll to. Equality and hashing cover all of
 * these fields and compare scrollTime by its millisecond value, so two requests built separately
 * for the same span and target are treated as the same request.
 */
package com.android.calendar.agenda_one_day;

import android.text.format.Time;

import com.android.calendar.Utils;

class QueryRequest {
	int startDay;
    int endDay;
    int queryType;
    long token;
    String query;
    long selectedId;
    Time scrollTime;
    public QueryRequest(int queryType) {
    	this.queryType = queryType;
    	// selectedId starts at -1, the value the query handler treats as no selection.
    	selectedId = -1;
	}
	
	@Override
    public int hashCode() {
        // Fields are combined with a factor of 31. A null query or scrollTime is skipped rather
        // than hashed, and each long is folded to an int by xoring its high and low halves, so
        // equal requests always get equal hashes.
        int result = endDay + 31;
        result = result * 31 + (int) (token ^ (token >>> 32));
        result = result * 31 + queryType;
        result = result * 31 + startDay;
        if (query != null) {
            result = result * 31 + query.hashCode();
        }
        if (scrollTime != null) {
            long millis = scrollTime.toMillis(false);
            result = result * 31 + (int) (millis ^ (millis >>> 32));
        }
        result = result * 31 + (int)selectedId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryRequest other = (QueryRequest) obj;
        if (endDay != other.endDay) {
            return false;
        }
        if (token != other.token) {
            return false;
        }
        if (queryType != other.queryType) {
            return false;
        }
        if (startDay != other.startDay) {
            return false;
        }
        if (!Utils.equals(query, other.query)) {
            return false;
        }
        if (this.selectedId != other.selectedId) {
            return false;
        }
        // scrollTime matches only when both are null, or when both give the same millisecond
        // value.
        if (scrollTime != null) {
            if (other.scrollTime == null || scrollTime.toMillis(false) != other.scrollTime.toMillis(false)) {
                return false;
            }
        } else if (other.scrollTime != null) {
            return false;
        }
        return true;
    }
}
