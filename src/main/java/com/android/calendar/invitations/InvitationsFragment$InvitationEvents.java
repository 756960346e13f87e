package com.android.calendar.invitations;

import java.util.List;

/**
 * Holds one invitation list per response status.
 */
public class InvitationsFragment$InvitationEvents {
    public List openList;
    public List acceptedList;
    public List tentativeList;
    public List declinedList;

    /**
     * Returns the matching field, which is null if it was never assigned.
     */
    public List getInvitationList(InvitationType type) {
        List list = null;
        switch (type) {
            case OPEN:
                list = openList;
                break;
            case ACCEPTED:
                list = acceptedList;
                break;
            case DECLINED:
                list = declinedList;
                break;
            case TENTATIVE:
                list = tentativeList;
                break;
        }
        return list;
    }
}
