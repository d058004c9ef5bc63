/*
 * Collects the attributes for one submission, keyed by attribute name, together with the list of
 * requested type strings. Parceling writes the type array, then a count, then each attribute.
 * Reading rebuilds the map by passing each attribute through addAttribute again.
 */
package com.dravivia.attributesharinglibs.pipeline.data_submission_request.data_submission;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravivia.attributesharinglibs.pipeline.data_submission_request.attribute.Attribute;

import java.util.HashMap;

public class DefaultDataSubmitRequest implements DataSubmitRequest {

    public static final Parcelable.Creator<DefaultDataSubmitRequest> CREATOR = new Parcelable.Creator<DefaultDataSubmitRequest>() {
        @Override
        public DefaultDataSubmitRequest createFromParcel(Parcel in) {
            return new DefaultDataSubmitRequest(in);
        }

        @Override
        public DefaultDataSubmitRequest[] newArray(int size) {
            return new DefaultDataSubmitRequest[size];
        }
    };

    // A key that just points to the type.
    private final String[] attributeType;
    /**
     * Keyed by getAttributeName, so adding a second attribute with the same name overwrites the
     * first.
     */
    private final HashMap<String, Attribute> givenAttributes;

    public DefaultDataSubmitRequest(final String... attributeType) {
        this.givenAttributes = new HashMap<String, Attribute>();
        // The varargs array is stored as given, and getDataSubmitRequestType returns that same
        // array.
        this.attributeType = attributeType;
    }

    protected DefaultDataSubmitRequest(Parcel in) {
        this.attributeType = in.createStringArray();
        // The count written by writeToParcel tells how many parcelables follow.
        int attributesN = in.readInt();
        this.givenAttributes = new HashMap<String, Attribute>();
        for (int i = 0; i < attributesN; i++) {
            // Attribute's class loader is used to find the concrete class named in the parcel.
            this.addAttribute(in.<Attribute>readParcelable(Attribute.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.attributeType);
        dest.writeInt(this.givenAttributes.size());
        for (final String key : this.givenAttributes.keySet()) {
            // writeParcelable records each attribute's class name, which is what lets
            // readParcelable recreate it on the other side.
            dest.writeParcelable(this.givenAttributes.get(key), flags);
        }

    }

    @Override
    public Attribute[] getAttributes() {
        // Elements come out in HashMap iteration order, not in the order they were added.
        Attribute[] attributes = new Attribute[this.givenAttributes.size()];

        int i = 0;
        for (final String key : this.givenAttributes.keySet()) {
            attributes[i] = this.givenAttributes.get(key);
            i++;
        }
        return attributes;
    }


    @Override
    public void addAttribute(final Attribute attribute)  {
        this.givenAttributes.put(attribute.getAttributeName(), attribute);
    }

    @Override
    public String[] getDataSubmitRequestType() {
        return this.attributeType;
    }
}
