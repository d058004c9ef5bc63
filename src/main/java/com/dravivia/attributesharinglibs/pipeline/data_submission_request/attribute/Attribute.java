package com.dravivia.attributesharinglibs.pipeline.data_submission_request.attribute;

import android.os.Parcelable;

public interface Attribute extends Parcelable  {

    /**
     * type is the field-specific tag for the attribute.
     *
     * @return the Attribute Type
     */
    String getAttributeType();

    /**
     * This is a method that was called from a non-Attribute class to check if content is valid.
     *
     * @return whether the content passes validation
     */
    boolean isValid();

    /**
     * @return the 'content' of the field, string encoded.
     */
    String getContent();

    /**
     * @return the encoding technique for the 'content' of the Attribute.
     */
    String getContentEncoding();

    /**
     * contentName of the field. This may be "First_Name", "Phone Number", etc.
     * @return string field for the field type.
     */
    String getAttributeName();

    /**
     * @return Validation object used to validate the content.
     */
    DefaultAttribute.Validation getValidation();

    /**
     * @return ID of this specific attribute.
     */
    int getID();

    /**
     * Used for creating extended attributes that are specific to a user defined field (not the same contentName).
     *
     * The idea here is that this inserts a general attribute and then casts it into the specific Attribute if needed.
     * @param attributeType
     */
    void setAttributeType(String attributeType);

    /**
     * @param modifiedContent content for the copy
     * @return a copy of this attribute holding the given content
     */
    Attribute clone(String  modifiedContent);

}
