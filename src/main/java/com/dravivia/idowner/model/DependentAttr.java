/*
 * Immutable description of an attribute a request depends on: datum ids, a status, the input
 * attribute type, a jwk, display text, whether its constraints are met and an optional
 * additional-property schema. It implements Parcelable so it can be written to a Parcel and
 * rebuilt. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * getNonNullTitle supplies a title derived from the attribute key when none was given.
 */
package com.dravivia.idowner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravivia.idowner.utils.StringUtils;

import java.util.List;

public class DependentAttr implements Parcelable {

    private final List<String> datumIds;
    private final Status status;
    private final InputAttr attributeType;
    private final String jwk;
    private final String title;
    private final String description;
    private final boolean constraintsMet;
    private final DependentAttrAdditionalPropertySchema dependentAttrAdditionalPropertySchema;

    public DependentAttr(List<String> datumIds, Status status, InputAttr attributeType, String jwk, String title, String description, boolean constraintsMet) {
        // The shorter form leaves the additional-property schema null, so its getter can return
        // null.
        this(datumIds, status, attributeType, jwk, title, description, constraintsMet, null);
    }

    public DependentAttr(List<String> datumIds, Status status, InputAttr attributeType, String jwk, String title, String description, boolean constraintsMet, DependentAttrAdditionalPropertySchema dependentAttrAdditionalPropertySchema) {
        this.datumIds = datumIds;
        this.status = status;
        this.attributeType = attributeType;
        this.jwk = jwk;
        this.title = title;
        this.description = description;
        this.constraintsMet = constraintsMet;
        this.dependentAttrAdditionalPropertySchema = dependentAttrAdditionalPropertySchema;
    }

    public List<String> getDatumIds() {
        return datumIds;
    }

    public Status getStatus() {
        return status;
    }

    public InputAttr getAttributeType() {
        return attributeType;
    }

    public String getJwk() {
        return jwk;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean constraintsMet() {
        return constraintsMet;
    }

    public DependentAttrAdditionalPropertySchema getDependentAttrAdditionalPropertySchema() {
        return dependentAttrAdditionalPropertySchema;
    }

    /**
     * When a title was given it is returned unchanged, even if empty. Only a null title triggers
     * the derivation.
     */
    public String getNonNullTitle() {
        // Without a title, derive one from the attribute key
        String derivedTitle = getTitle();
        if (derivedTitle == null) {
            // This branch needs a non-null attributeType, or getAttributeKey throws
            // NullPointerException.
            String type = getAttributeType().getAttributeKey();
            // The key goes through StringUtils.replaceWithSpace with "." and "_" and then
            // firstUpperCase, so the derived title depends on those helpers.
            String modifiedType = StringUtils.replaceWithSpace(type, ".", "_");
            derivedTitle = StringUtils.firstUpperCase(modifiedType);
        }
        return derivedTitle;
    }

    @Override
    public String toString() {
        // Like getNonNullTitle's fallback, this dereferences attributeType and throws if it is
        // null.
        return "Attribute status: " + status + ", constraintsMet: " + constraintsMet +", attributeType: " + attributeType.getAttributeKey() + ", jwk: " + jwk;
    }

    /**
     * Only the ordinal of these constants crosses a Parcel, so reordering them changes what a
     * written value decodes to.
     */
    public enum Status {
        DoesNotExist,
        ExistsNotShared,
        ExistsAndShared
    }

    // region Parcelable implementation methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.datumIds);
        // A null status is written as -1, which the Parcel constructor maps back to null rather
        // than indexing values().
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeParcelable(this.attributeType, flags);
        dest.writeString(this.jwk);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.constraintsMet ? 1 : 0);
        dest.writeParcelable(this.dependentAttrAdditionalPropertySchema, flags);
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a mismatch shifts every later
     * value and corrupts the object.
     */
    protected DependentAttr(Parcel in) {
        this.datumIds = in.createStringArrayList();
        int tmpStatusOrdinal = in.readInt();
        this.status = tmpStatusOrdinal == -1 ? null : Status.values()[tmpStatusOrdinal];
        // The class loader lets the Parcel create the concrete Parcelable type stored for this
        // field. The schema read below works the same way and yields null when null was written.
        this.attributeType = in.readParcelable(InputAttr.class.getClassLoader());
        this.jwk = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.constraintsMet = in.readInt() == 1;
        this.dependentAttrAdditionalPropertySchema = in.readParcelable(DependentAttrAdditionalPropertySchema.class.getClassLoader());
    }

    public static final Parcelable.Creator<DependentAttr> CREATOR = new Parcelable.Creator<DependentAttr>() {
        @Override
        public DependentAttr createFromParcel(Parcel source) {
            return new DependentAttr(source);
        }

        @Override
        public DependentAttr[] newArray(int size) {
            return new DependentAttr[size];
        }
    };
    // endregion
}
