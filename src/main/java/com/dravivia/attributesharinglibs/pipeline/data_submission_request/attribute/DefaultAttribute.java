/*
 * Holds one named field value together with its encoding, type tag, validation rule and integer
 * id, and lets it travel between Android components as a Parcelable. The constructor without an id
 * takes the next number from a process-wide counter that starts at 9000. clone keeps the name,
 * encoding, validation, id and type, and replaces only the content. isValid hands the content to
 * the Validation object, which goes into the parcel through Java serialization.
 */
package com.dravivia.attributesharinglibs.pipeline.data_submission_request.attribute;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DefaultAttribute implements Attribute, Parcelable {

    /**
     * Android finds this CREATOR to rebuild instances, and it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<DefaultAttribute> CREATOR = new Parcelable.Creator<DefaultAttribute>() {
        @Override
        public DefaultAttribute createFromParcel(Parcel source) {
            return new DefaultAttribute(source);
        }

        @Override
        public DefaultAttribute[] newArray(int size) {
            return new DefaultAttribute[size];
        }
    };
    protected String content;
    // Used for creating extended attributes that are specific to a user defined field (not the same contentName). The
    // idea here is that this inserts a general attribute and then casts it into the specific Attribute if needed.
    private String attributeType;
    private String contentEncoding;
    private String attributeName;
    private final int id;

    private Validation validation;

    public DefaultAttribute(String attributeName, String content, String contentEncoding, Validation validation) {
        // Each call takes a fresh id: the first attribute built this way in a process gets 9000,
        // and the next gets 9001.
        this(attributeName, content, contentEncoding, validation, UniqueIDGenerator.INSTANCE.getUniqueID());
    }

    public DefaultAttribute(String attributeName, String content, String contentEncoding, Validation validation, int id) {
        this.attributeName = attributeName;
        this.attributeType = attributeName; // Type is set to name for general attributes that don't overwrite the setter function.
        this.content = content;
        this.contentEncoding = contentEncoding;
        this.validation = validation;
        this.id = id;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: content, type, encoding, name,
     * id, validation. Changing the order on either side shifts every field after the change.
     */
    protected DefaultAttribute(Parcel in) {
        this.content = in.readString();
        this.attributeType = in.readString();
        this.contentEncoding = in.readString();
        this.attributeName = in.readString();
        this.id = in.readInt();
        // The cast only succeeds if the deserialized object implements Validation.
        this.validation = (Validation) in.readSerializable();
    }

    @Override
    public int getID() {return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.attributeType);
        dest.writeString(this.contentEncoding);
        dest.writeString(this.attributeName);
        dest.writeInt(this.id);
        dest.writeSerializable(this.validation);
    }

    @Override
    public Validation getValidation() {
        return validation;
    }

    @Override
    public boolean isValid() {
        // The result comes entirely from the validation rule applied to the current content. A
        // null validation makes this throw NullPointerException.
        return validation.isValid(content);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getContentEncoding() {
        return contentEncoding;
    }

    @Override
    public String getAttributeType() {
        return attributeType;
    }

    @Override
    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    @Override
    public Attribute clone(String content) {
        // The copy shares this validation instance and this id, so the original and the copy
        // report the same getID.
        DefaultAttribute copy = new DefaultAttribute(
                this.attributeName,
                content,
                this.contentEncoding,
                this.validation,
                this.id);
        // This step is needed because the constructor resets the type to the name. Without it, a
        // type changed through setAttributeType would be lost in the copy.
        copy.setAttributeType(this.attributeType);
        return copy;
    }

    /**
     * Extending Serializable is what lets writeToParcel store the rule with writeSerializable.
     */
    public interface Validation extends Serializable {
        boolean isValid(Object object);

    }

    /**
     * A single-element enum acts as the one shared counter for the process.
     */
    public enum UniqueIDGenerator {
        INSTANCE;

        int nextUniqueId = 9000;

        /**
         * synchronized keeps concurrent constructors from getting the same number. The
         * post-increment returns the current value and then advances it.
         */
        public synchronized int getUniqueID() {
            return nextUniqueId++;
        }
    }
}
