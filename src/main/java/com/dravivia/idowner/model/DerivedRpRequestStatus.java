/*
 * Request statuses, each with a sort value from 1 to 5 in declaration order. Shared and Dismissed
 * also map to a display string resource.
 */
package com.dravivia.idowner.model;

import com.dravivia.idowner.R;

public enum DerivedRpRequestStatus {

    ReadyToShare(1),
    PendingAttrProvider(2),
    InputNeeded(3),
    Shared(4),
    Dismissed(5);

    private int sortValue;

    DerivedRpRequestStatus(int sortValue) {
        this.sortValue = sortValue;
    }

    public int getSortValue() {
        return sortValue;
    }

    public int displayStringRes() {
        switch (this) {
            case Shared:
                return R.string.request_shareinfo_message_sharedconsent;
            case Dismissed:
                return R.string.request_shareinfo_message_notshared;
            default:
                // -1 means no message. ReadyToShare, PendingAttrProvider and InputNeeded return
                // it, so callers must check before using the value as a resource id.
                return -1;
        }
    }
}
