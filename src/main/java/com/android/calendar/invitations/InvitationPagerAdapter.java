/*
 * Supplies one status fragment per entry of the owner's statusList to a view pager and tracks the
 * live ones by position. getItem builds a fragment only when the pager has none for that position.
 * instantiateItem then runs for new and restored fragments alike: it rewires the listener, time
 * zone and invitation events and records the fragment. destroyItem drops it again. updateTimeZones
 * pushes the owner's zone to each recorded fragment.
 */
package com.android.calendar.invitations;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

class InvitationPagerAdapter extends FragmentPagerAdapter {

    final InvitationsFragment owner;

    SparseArray<InvitationStatusFragment> registeredFragments;

    public InvitationPagerAdapter(InvitationsFragment fragment, FragmentManager fm) {
        super(fm);
        this.registeredFragments = new SparseArray<>();
        this.owner = fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        InvitationStatusFragment fragment = (InvitationStatusFragment)
                super.instantiateItem(container, position);
        fragment.setOnRefreshRequestedListener(owner);
        fragment.setTimeZone(owner.timeZone);
        // Only this path hands over the events, so a fragment made by getItem gets them right
        // after, when instantiateItem wraps it.
        fragment.setInvitationEvents(owner.invitationEvents);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public InvitationStatusFragment getItem(int index) {
        InvitationStatusFragment fragment = owner.statusList.get(index).createFragment();
        fragment.setOnRefreshRequestedListener(owner);
        fragment.setTimeZone(owner.timeZone);
        if (registeredFragments.get(index) == null) {
            registeredFragments.put(index, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return owner.statusList.size();
    }

    @Override
    public CharSequence getPageTitle(int index) {
        InvitationPage status = owner.statusList.get(index);
        return owner.getActivity().getString(status.type.tabTitleResId);
    }

    public SparseArray<InvitationStatusFragment> getRegisteredFragments() {
        return registeredFragments;
    }

    void updateTimeZones(String timeZone) {
        for (int i = 0; i < getCount(); i++) {
            // Positions the pager has not instantiated are skipped; they pick up the zone when
            // created. The value set is owner.timeZone, not the argument.
            InvitationStatusFragment statusFragment = registeredFragments.get(i);
            if (statusFragment != null) {
                statusFragment.setTimeZone(owner.timeZone);
            }
        }
    }
}
