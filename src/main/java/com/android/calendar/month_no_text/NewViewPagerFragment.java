package com.android.calendar.month_no_text;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;
import com.android.calendar.agenda_one_day.AgendaFragmentOneDay;

/**
 * The day pager: one AgendaFragmentOneDay a page, swiping to the days before and after the
 * given day. A page's Close dismisses the whole pager.
 */
public class NewViewPagerFragment extends DialogFragment {
    private static final String KEY_TIME = "time";
    /** Days reachable each way from the first day. */
    static final int DAYS_EACH_WAY = 30;

    public static NewViewPagerFragment newInstance(long timeMillis) {
        NewViewPagerFragment fragment = new NewViewPagerFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, timeMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final long millis = getArguments().getLong(KEY_TIME);
        ViewPager pager = new ViewPager(getActivity());
        pager.setId(R.id.day_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Time day = new Time();
                day.set(millis);
                day.monthDay += position - DAYS_EACH_WAY;
                return new AgendaFragmentOneDay(day.normalize(true), false, false, false, 0);
            }

            @Override
            public int getCount() {
                return 2 * DAYS_EACH_WAY + 1;
            }
        });
        pager.setCurrentItem(DAYS_EACH_WAY);
        return pager;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
