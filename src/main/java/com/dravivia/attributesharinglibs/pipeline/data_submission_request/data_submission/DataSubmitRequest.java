package com.dravivia.attributesharinglibs.pipeline.data_submission_request.data_submission;

import android.os.Parcelable;

import com.dravivia.attributesharinglibs.pipeline.data_submission_request.attribute.Attribute;

public interface DataSubmitRequest extends Parcelable {

    /**
     * @return the actual attributes that were requested in the request
     */
    Attribute[] getAttributes();

    /**
     * @return An array of strings with each string being a different type of attribute that is requested.
     */
    String[] getDataSubmitRequestType();

    /**
     * Adds a new attribute to the request, keyed by its attribute name.
     *
     * @param attribute the attribute to add
     */
    void addAttribute(Attribute attribute);

}
