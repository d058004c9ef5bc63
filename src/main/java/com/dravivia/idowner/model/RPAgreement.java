package com.dravivia.idowner.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravivia.idowner.R;
import com.dravivia.idowner.utils.StringUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Models the RPs attributes contents after parsing
 */
public class RPAgreement implements Parcelable {

  // DocumentVerification output attribute pattern used for identifying image output attribute types
  // Should capture:
  // - identity_assurance.document_verification.id.image.front
  // - identity_assurance.document_verification.passport.image
  // - identity_assurance.document_verification.$unknown.image
  // - identity_assurance.document_verification.$unknown.image.front|.back
  private static final String IMAGE_DATA_OUTPUT_ATTRIBUTE_REGEX = "^identity_assurance\\.document_verification\\..*(image\\.front|image\\.back|image)$";
  public static final Pattern IMAGE_DATA_OUTPUT_ATTRIBUTE_PATTERN = Pattern.compile(
      IMAGE_DATA_OUTPUT_ATTRIBUTE_REGEX, Pattern.CASE_INSENSITIVE);

  private final String id;

  // The IdP asset ID responding with the attribute
  private final String attributeProviderId;

  /**
   * Models the overall status of the fulfillment request
   */
  private final Status status;

  private final String rpToken;
  private final String question;
  private final long expiration;

  private final String attributeType;

  /**
   * The value the attribute declared in the RP asset was resolved to.
   */
  private String attributeValue;

  private final long requestTs;
  private final boolean subscription;

  /**
   * DependentAttr is a list of one or more InputAttr/value pairs that the RP requires this
   * agreement be fulfilled by.
   */
  private final List<DependentAttr> dependentAttrs;

  /**
   * Status of the attribute fulfillment request
   */
  private final FulfillmentInfoStatus attributeFulfillmentStatus;

  /**
   * A token that can be redeemed for all further information for this attribute.
   */
  private final String fulfillmentToken;

  private final String asaConstraints;

  public RPAgreement(String id, Status status, String rpToken, String question, long expiration,
      String attributeType, String attributeValue, String attributeProviderId, String fulfillmentToken,
      FulfillmentInfoStatus attributeFulfillmentStatus, long requestTs, boolean subscription,
      List<DependentAttr> dependentAttrs, String asaConstraints) {
    this.id = id;
    this.status = status;
    this.rpToken = rpToken;
    this.question = question;
    this.expiration = expiration;
    this.attributeType = attributeType;
    this.attributeValue = attributeValue;
    this.attributeProviderId = attributeProviderId;
    this.requestTs = requestTs;
    this.subscription = subscription;
    this.dependentAttrs = new ArrayList<>(dependentAttrs);
    this.fulfillmentToken = fulfillmentToken;
    this.attributeFulfillmentStatus = attributeFulfillmentStatus;
    this.asaConstraints = asaConstraints;
  }

  /**
   * Internal statuses of the agreement
   */
  public enum Status {
    Initiated,
    ReviewRequested,
    Accepted,
    Declined,
    Error
  }

  /**
   * Maps internal statuses to a more derived status as used for display purposes
   */
  DerivedRpRequestStatus resolveRpRequestStatus() {
    if (status == Status.Initiated) {
      return DerivedRpRequestStatus.InputNeeded;
    }
    if (status == Status.ReviewRequested || status == Status.Accepted) {
      if (attributeFulfillmentStatus != null && !attributeFulfillmentStatus.isFinalState()) {
        return DerivedRpRequestStatus.PendingAttrProvider;
      }
    }

    if (status == Status.ReviewRequested) {
      if (attributeFulfillmentStatus == FulfillmentInfoStatus.ERROR_IDENTITY) {
        return DerivedRpRequestStatus.Shared;
      }

      return DerivedRpRequestStatus.ReadyToShare;
    } else if (status == Status.Accepted || status == Status.Error) {
      return DerivedRpRequestStatus.Shared;
    } else if (status == Status.Declined) {
      return DerivedRpRequestStatus.Dismissed;
    }

    return DerivedRpRequestStatus.PendingAttrProvider;
  }

  public FulfillmentInfoStatus getAttributeFulfillmentStatus() {
    return attributeFulfillmentStatus;
  }

  public String getFulfillmentToken() {
    return fulfillmentToken;
  }

  public String getId() {
    return id;
  }

  public Status getStatus() {
    return status;
  }

  public String getRpToken() {
    return rpToken;
  }

  public String getQuestion() {
    return question;
  }

  public long getExpiration() {
    return expiration;
  }

  public String getAttributeType() {
    return attributeType;
  }

  public String getAttributeValue() {
    return attributeValue;
  }

  public String getAttributeProviderId() {
    return attributeProviderId;
  }

  long getRequestTs() {
    return requestTs;
  }

  boolean isSubscription() {
    return subscription;
  }

  public List<DependentAttr> getDependentAttrs() {
    return dependentAttrs;
  }

  /**
   * @return true if the passed in InputAttr matches one of the Agreement's dependent attrs.
   */
  public boolean doesServeDependentAttr(InputAttr inputAttr) {
    boolean isInternationalIdentityDocument =
        inputAttr instanceof InputAttrGeneric &&
        ((InputAttrGeneric) inputAttr).getType() == InputAttrGeneric.Type.InternationalIdentityDocumentRegex;

    for (DependentAttr dependentAttr : dependentAttrs) {
      // If both the attribute keys are international ID keys then they are considered the same
      if (isInternationalIdentityDocument
          && dependentAttr.getAttributeType() instanceof InputAttrGeneric
          && ((InputAttrGeneric) dependentAttr.getAttributeType()).getType()
            == InputAttrGeneric.Type.InternationalIdentityDocumentRegex) {
        return true;
      }

      if (dependentAttr.getAttributeType().getAttributeKey().equals(inputAttr.getAttributeKey())) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String toString() {
    return "RP Agreement"
        + " id: " + id
        + ", attributeProviderId: " + attributeProviderId
        + ", status: " + status
        + ", expiration: " + expiration
        + ", attributeType: " + attributeType
        + ", attributeValue: " + attributeValue
        + ", requestTs: " + requestTs
        + ", subscription: " + subscription
        + ", rpRequestStatus: " + resolveRpRequestStatus()
        + ", attributeFulfillmentStatus: " + attributeFulfillmentStatus
        + ", question: " + question;
  }

  public String getAttributeValueForDisplay(Context context) {
    if (attributeType == null) {
      return "";
    }

    if (IMAGE_DATA_OUTPUT_ATTRIBUTE_PATTERN.matcher(attributeType).matches() || InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(attributeType).matches()) {
      return context.getString(R.string.attributevalue_imagedata);
    }
    else if (attributeValue == null) {
      return "";
    }
    // Special case to handle scenarios where even though the status of the attribute fulfillment
    // request is error, the attribute provider still
    // returned a response back. One such scenario is for background checks where a record
    // is not found or we don't have the right credentials to access the records.
    else if (getAttributeFulfillmentStatus() == FulfillmentInfoStatus.ERROR_IDENTITY) {
      return context.getString(R.string.request_result_record_not_found);
    }
    // Driver's license status and document scan values are shown as they are
    else if (attributeType.matches("^driverslicense(\\..+\\.status|\\.status|\\..+\\.document_scan)$")) {
      return attributeValue;
    } else if (attributeType.equalsIgnoreCase("driverslicense.status")) {
      return attributeValue;
    }

    // User-friendly status string for COVID Risk Assessment status
    else if (attributeType.equalsIgnoreCase(InputAttrSpecific.Covid19RiskAssessmentStatusV1.value)) {
      return AttributeCovid19RiskAssessmentStatus.Companion.getDisplayValue(attributeValue);
    } else if (InputAttrGeneric.covid19QuestionnaireRiskAssessmentPattern.matcher(attributeType).matches()) {
      return AttributeCovid19RiskAssessmentStatus.Companion.getDisplayValue(attributeValue);
    } else if (attributeType.equalsIgnoreCase(InputAttrSpecific.Covid19QuestionTemperatureV1.value) || InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePattern.matcher(attributeType).matches())
    {
      AttributeCovidTemperature temperatureType = new AttributeCovidTemperature(attributeValue);
      return temperatureType.getTemperatureString();
    } else if (AttributeCovid19YesNo.Companion.handlesAttribute(attributeType)) {

      return AttributeCovid19YesNo.Companion.getDisplayValue(attributeValue, attributeType);
    } else if (InputAttrGeneric.covid19QuestionnaireConsentPattern.matcher(attributeType).matches()) {
      AttributeCovidConsent consentType = new AttributeCovidConsent(attributeValue);
      return consentType.getConsentString();
    } else if (attributeType.endsWith(".status")
        // Scuba and servsafe certification attributes are shown as pass/fail as well
        || attributeType.startsWith("certifications.scuba.")
        || (attributeType.startsWith("certifications.servsafe.") &&
        attributeType.endsWith(".valid"))) {
      return context.getString(
          attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("valid") || attributeValue.equalsIgnoreCase("pass")
              ? R.string.request_result_bool_default_pass
              : R.string.request_result_bool_default_fail);
    } else if (attributeType.startsWith("background.criminal.") ||
        attributeType.startsWith("background.driving.")) {
      // This check uses the negative "true" value of the background criminal attr
      // to determine the string
      return context.getString(
          attributeValue.equalsIgnoreCase("true")
              ? R.string.request_result_bool_policy_fail
              : R.string.request_result_bool_policy_pass);
    } else if (attributeType.equals("idverify1.driverslicense.verificationstatus")) {
      if (attributeValue.equals("Invalid")) {
        return attributeValue;
      }

      return context.getString(
          attributeValue.equals("pass") || Boolean.valueOf(attributeValue)
              ? R.string.request_result_bool_verification_pass
              : R.string.request_result_bool_verification_fail);
    } else if (attributeType.equals("core.address.fulladdress")) {
      try {
        JSONObject addressAttributeObject = new JSONObject(attributeValue);

        // Parse fields out of the JSON object
        // Building address line 1 from the street fields
        StringBuilder addressLine1Builder = new StringBuilder();
        if (!addressAttributeObject.isNull("street_number")) {
          addressLine1Builder.append(addressAttributeObject.getString("street_number"));
        }

        if (!addressAttributeObject.isNull("street_name")) {
          addressLine1Builder.append((addressLine1Builder.length() > 0) ? " " : "");
          addressLine1Builder.append(addressAttributeObject.getString("street_name"));
        }

        if (!addressAttributeObject.isNull("street_unit")) {
          addressLine1Builder.append((addressLine1Builder.length() > 0) ? ", " : "");
          addressLine1Builder.append("# ");
          addressLine1Builder.append(addressAttributeObject.getString("street_unit"));
        }

        // Building address line 2
        StringBuilder addressLine2Builder = new StringBuilder();
        if (!addressAttributeObject.isNull("neighborhood")) {
          addressLine2Builder.append(addressAttributeObject.getString("neighborhood"));
        }

        // City line in the format "$City, $State $PostalCode-$PostalCodeSuffix" if those
        // attributes exist in the response object
        StringBuilder cityLineBuilder = new StringBuilder();
        if (!addressAttributeObject.isNull("city")) {
          cityLineBuilder.append(addressAttributeObject.getString("city"));
        }

        if (!addressAttributeObject.isNull("state")) {
          cityLineBuilder.append((cityLineBuilder.length() > 0 ? ", " : ""));
          cityLineBuilder.append(addressAttributeObject.getString("state"));
        }

        if (!addressAttributeObject.isNull("postal_code")) {
          cityLineBuilder.append((cityLineBuilder.length() > 0 ? " " : ""));
          cityLineBuilder.append(addressAttributeObject.getString("postal_code"));
        }

        if (!addressAttributeObject.isNull("postal_code_suffix")) {
          cityLineBuilder.append((cityLineBuilder.length() > 0 ? "-" : ""));
          cityLineBuilder.append(addressAttributeObject.getString("postal_code_suffix"));
        }

        // County and Country line in the format "$County county, $Country"
        StringBuilder countyAndCountryLineBuilder = new StringBuilder();
        if (!addressAttributeObject.isNull("county")) {
          countyAndCountryLineBuilder.append(addressAttributeObject.getString("county"));
          countyAndCountryLineBuilder.append(" county");
        }

        if (!addressAttributeObject.isNull("country")) {
          countyAndCountryLineBuilder.append(
              (countyAndCountryLineBuilder.length() > 0 ? ", " : ""));
          countyAndCountryLineBuilder.append(addressAttributeObject.getString("country"));
        }

        // Build the entire formatted address
        return Joiner.on(StringUtils.NEW_LINE)
            .skipNulls()
            .join(
                Strings.emptyToNull(addressLine1Builder.toString()),
                Strings.emptyToNull(addressLine2Builder.toString()),
                Strings.emptyToNull(cityLineBuilder.toString()),
                Strings.emptyToNull(countyAndCountryLineBuilder.toString()));
      } catch (Exception e) {
        return attributeValue;
      }
    } else if (attributeValue.equalsIgnoreCase("true")) {
      return context.getString(R.string.request_result_bool_default_pass);
    } else if (attributeValue.equalsIgnoreCase("false")) {
      return context.getString(R.string.request_result_bool_default_fail);
    } else {
      // Attempts to parse the attribute value as an {@link AttributeName} object, and returns the
      // full name if possible.  If the parse to AttributeName fails, tries to format it as a date,
      // otherwise returns the raw value.
      try {
        return (new AttributeName(attributeValue)).getFullName();
      } catch (Exception e) {
        try {
          JSONObject dateObj = new JSONObject(attributeValue);
          if (!dateObj.isNull("$objectType") && dateObj.getString("$objectType").equals("date") &&
              !dateObj.isNull("month") && !dateObj.isNull("day") && !dateObj.isNull("year")) {
            return dateObj.getInt("month") + "/" + dateObj.getInt("day") + "/" + dateObj.getInt("year");
          }
        } catch (Exception ee) {
          // Just ignore
        }
        return attributeValue;
      }
    }
  }

  /**
   * Provides the first DependentAttr whose attribute key matches the passed in attribute type,
   * or null if none exists.
   */
  public DependentAttr getFirstMatchingDependentAttribute(String rpAgreementAttributeType) {
    for (DependentAttr attribute : getDependentAttrs()) {
      if (attribute.getAttributeType().getAttributeKey().equals(rpAgreementAttributeType)) {
        return attribute;
      }
    }

    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.attributeProviderId);
    dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    dest.writeString(this.attributeType);
    dest.writeString(this.attributeValue);
    dest.writeLong(this.requestTs);
    dest.writeByte(this.subscription ? (byte) 1 : (byte) 0);
    dest.writeTypedList(this.dependentAttrs);
    dest.writeString(this.rpToken);
    dest.writeLong(this.expiration);
    dest.writeString(this.question);
    dest.writeString(this.fulfillmentToken);
    dest.writeByte((byte) (this.attributeFulfillmentStatus == null ? 0 : 1));
    if (this.attributeFulfillmentStatus != null) {
      dest.writeString(this.attributeFulfillmentStatus.value);
    }

    dest.writeString(this.asaConstraints);
  }

  protected RPAgreement(Parcel in) {
    this.id = in.readString();
    this.attributeProviderId = in.readString();
    int tmpStatus = in.readInt();
    this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
    this.attributeType = in.readString();
    this.attributeValue = in.readString();
    this.requestTs = in.readLong();
    this.subscription = in.readByte() != 0;
    this.dependentAttrs = in.createTypedArrayList(DependentAttr.CREATOR);
    this.rpToken = in.readString();
    this.expiration = in.readLong();
    this.question = in.readString();
    this.fulfillmentToken = in.readString();
    boolean attributeFulfillmentStatusIsNotNull = in.readByte() == 1;
    if (attributeFulfillmentStatusIsNotNull) {
      this.attributeFulfillmentStatus = FulfillmentInfoStatus
          .resolveStatusFromString(in.readString());
    } else {
      this.attributeFulfillmentStatus = null;
    }

    this.asaConstraints = in.readString();
  }

  public static final Creator<RPAgreement> CREATOR = new Creator<RPAgreement>() {
    @Override
    public RPAgreement createFromParcel(Parcel source) {
      return new RPAgreement(source);
    }

    @Override
    public RPAgreement[] newArray(int size) {
      return new RPAgreement[size];
    }
  };
}
