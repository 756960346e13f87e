/*
 * On click, dismisses the parent of the one-day agenda fragment; that parent must be a
 * NewViewPagerFragment, or the cast throws.
 */
package com.android.calendar.agenda_one_day;

import android.view.View;

import com.android.calendar.month_no_text.NewViewPagerFragment;

class DismissClickListener implements View.OnClickListener {

	final AgendaFragmentOneDay fragment;
	DismissClickListener(AgendaFragmentOneDay fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		NewViewPagerFragment parent = (NewViewPagerFragment) fragment.getParentFragment();
		parent.dismiss();	
	}

}
