/*
 * Common contract for input attribute keys that can travel through a Parcel.
 */
package com.dravivia.idowner.model;

import android.os.Parcelable;

public interface InputAttr extends Parcelable {
    String REGEX_DRIVERSLICENSE_STANDING = "^driverslicense(\\..+\\.status|\\.status|\\..+\\.document_scan)$";

    String getAttributeKey();
}
