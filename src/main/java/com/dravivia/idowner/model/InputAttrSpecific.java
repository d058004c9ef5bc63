/*
 * Lists attribute keys that have no generic naming scheme as enum constants, each holding its
 * exact key string. get looks for a constant whose key equals the input and otherwise passes the
 * key to InputAttrGeneric.get. One entry point therefore resolves both kinds, and a listed
 * constant takes precedence over any generic pattern the same key would match. Parceling writes
 * only the key string and rebuilds the constant by looking it up again, falling back to UNKNOWN
 * when the key cannot be resolved at all.
 */
package com.dravivia.idowner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public enum InputAttrSpecific implements InputAttr {
    /*
        SPECIFIC INPUT ATTRIBUTES
        These inputs do NOT have the generic naming scheme and should be converted using the 'get'
        method here.
     */
    UNKNOWN(""),
    // Core
    CoreAddressApartmentnumber("core.address.apartmentnumber"),
    CoreAddressCity("core.address.city"),
    CoreAddressPobox("core.address.pobox"),
    CoreAddressState("core.address.state"),
    CoreAddressStreetaddress("core.address.streetaddress"),
    CoreAddressZipcode("core.address.zipcode"),
    CoreAddressFullAddress("core.address.fulladdress"),
    CoreDateofbirth("core.dateofbirth"),
    CoreFirstname("core.firstname"),
    CoreFullname("core.fullname"),
    CoreLastname("core.lastname"),
    CoreMiddlename("core.middlename"),
    CoreOver13("core.over13"),
    CoreOver14("core.over14"),
    CoreOver16("core.over16"),
    CoreOver18("core.over18"),
    CoreOver21("core.over21"),
    CoreOver25("core.over25"),
    CoreSex("core.sex"),
    CoreSsn("core.ssn"),
    // FCRA
    ConsentFcraReviewed_disclosure("consent.fcra.reviewed_disclosure"),
    ConsentFcraAuthorized("consent.fcra.authorized"),
    ConsentFcraRequested_free_copy_state("consent.fcra.requested_free_copy_state"),
    // TIPS
    CertificationsTipsConcessionsCertnumber("certifications.tips.concessions.certnumber"),
    CertificationTipsConcessionsExpiration("certifications.tips.concessions.expiration"),
    CertificationTipsConcessionsStatus("certifications.tips.concessions.status"),
    CertificationsTipsGamingCertnumber("certifications.tips.gaming.certnumber"),
    CertificationsTipsGamingExpiration("certifications.tips.gaming.expiration"),
    CertificationsTipsGamingStatus("certifications.tips.gaming.status"),
    CertificationsTipsOff_premiseCertnumber("certifications.tips.off_premise.certnumber"),
    CertificationsTipsOff_premiseExpiration("certifications.tips.off_premise.expiration"),
    CertificationsTipsOff_premiseStatus("certifications.tips.off_premise.status"),
    CertificationsTipsOn_premiseCertnumber("certifications.tips.on_premise.certnumber"),
    CertificationsTipsOn_premiseExpiration("certifications.tips.on_premise.expiration"),
    CertificationsTipsOn_premiseStatus("certifications.tips.on_premise.status"),
    CertificationsTipsUniversityCertnumber("certifications.tips.university.certnumber"),
    CertificationsTipsUniversityExpiration("certifications.tips.university.expiration"),
    CertificationsTipsUniversityStatus("certifications.tips.university.status"),
    // Servsafe
    CertificationsServsafeFood_protection_manager_certificationCertnumber("certifications.servsafe.food_protection_manager_certification.certnumber"),
    CertificationsServsafeFood_protection_manager_certificationStatus("certifications.servsafe.food_protection_manager_certification.status"),
    CertificationsServsafeFood_protection_manager_certificationExpiration("certifications.servsafe.food_protection_manager_certification.expiration"),
    CertificationsServsafeServsafe_food_handlerCertnumber("certifications.servsafe.servsafe_food_handler.certnumber"),
    CertificationsServsafeServsafe_food_handlerStatus("certifications.servsafe.servsafe_food_handler.status"),
    CertificationsServsafeServsafe_food_handlerExpiration("certifications.servsafe.servsafe_food_handler.expiration"),
    CertificationsServsafeServsafe_alcoholCertnumber("certifications.servsafe.servsafe_alcohol.certnumber"),
    CertificationsServsafeServsafe_alcoholExpiration("certifications.servsafe.servsafe_alcohol.expiration"),
    CertificationsServsafeServsafe_alcoholStatus("certifications.servsafe.servsafe_alcohol.status"),
    CPR_INPUT("cpr.input"),
    // Identity Assurance
    IdentityDocumentUsFrontImage("identity_assurance.document_verification.us_issued.front_image"),
    IdentityDocumentUsBackImage("identity_assurance.document_verification.us_issued.back_image"),
    /**
     * These three identity_assurance keys end in _image segments, which the identity-document
     * pattern in InputAttrGeneric does not accept, so they resolve only through this list.
     */
    IdentityDocumentVerificationImage("identity_assurance.document_verification.selfie_to_document.selfie_image"),
    DriverslicenseBackimage("driverslicense.backimage"),
    DriverslicenseClass("driverslicense.class"),
    DriverslicenseExpiration("driverslicense.expiration"),
    DriverslicenseFrontimage("driverslicense.frontimage"),
    DriverslicenseId("driverslicense.id"),
    DriverslicenseIssuedate("driverslicense.issuedate"),
    DriverslicenseState("driverslicense.state"),
    /**
     * This key matches REGEX_DRIVERSLICENSE_STANDING in InputAttr, as do the
     * driverslicense.<region>.document_scan keys listed below.
     */
    DriverslicenseStatus("driverslicense.status"),
    // Scuba
    ScubaAgencyAffiliation("certifications.scuba.agency_affiliations"),
    // Other Generic
    InsuranceMarineDocument_scan("insurance.marine.document_scan"),
    /**
     * Keys ending in .document_scan that are listed here resolve to their own constant and not to
     * a generic DocumentScan attribute. An unlisted key such as insurance.boat.document_scan still
     * resolves through InputAttrGeneric.
     */
    InsuranceAutoDocument_scan("insurance.auto.document_scan"),
    LicenseUsCaliforniapublicutilitiescommissionCharterpartycarrierDocument_scan("license.california_public_utilities_commission.charter_party_carrier.document_scan"),
    LicenseWatercraftSpainMerchant_marineDocument_scan("license.watercraft.spain.merchant_marine.document_scan"),
    LicenseWatercraftUsCoast_guardMmcDocument_scan("license.watercraft.us.coast_guard.mmc.document_scan"),
    LicenseWatercraftUkMca_ryaBoatmasterDocument_scan("license.watercraft.uk.mca_rya.boatmaster.document_scan"),
    LicenseWatercraftJapaneseJmraDocument_scan("license.watercraft.japanese.jmra.document_scan"),
    LicenseWatercraftAustraliaNswDocument_scan("license.watercraft.australia.nsw.document_scan"),
    DocumentGeneric_inputDocument_scan("document.generic_input.document_scan"),
    DriverslicenseSpainDocument_scan("driverslicense.spain.document_scan"),
    DriverslicenseUkDocument_scan("driverslicense.uk.document_scan"),
    DriverslicenseJapanDocument_scan("driverslicense.japan.document_scan"),
    DriverslicenseFranceDocument_scan("driverslicense.france.document_scan"),
    DriverslicenseAustraliaDocument_scan("driverslicense.australia.document_scan"),
    DriverslicenseNew_zealandDocument_scan("driverslicense.new_zealand.document_scan"),
    // San Francisco
    PermitUsSanfranciscoEntertainmentcommissionLlppermitDocument_scan("permit.san_francisco_entertainment_commission.llp_permit.document_scan"),
    PermitUsSanfranciscoEntertainmentcommissionPlaceofentertainmentpermitDocument_scan("permit.san_francisco_entertainment_commission.place_of_entertainment_permit.document_scan"),
    PermitUsSanfranciscoFiredepartmentPlaceofassemblypermitDocument_scan("permit.san_francisco_fire_department.place_of_assembly_permit.document_scan"),
    PermitUsSanfranciscoOccupancyassemblyDocument_scan("permit.san_francisco.occupancy_assembly.document_scan"),
    // Health Questionnaire (Covid)
    Covid19RiskAssessmentStatusV1("health.covid_questionnaire.v1.risk_assessment.status"),
    /**
     * The only entry in this group that getRawCovid19V1OutputAttributes leaves out.
     */
    Covid19QuestionnaireV1("health.covid_questionnaire.v1.questionnaire"),
    Covid19QuestionColdFluSymptomsV1("health.covid_questionnaire.v1.questions.cold_or_flu_symptoms"),
    Covid19QuestionTemperatureV1("health.covid_questionnaire.v1.questions.temperature"),
    Covid19QuestionContactColdFluSymptomsV1("health.covid_questionnaire.v1.questions.contact_cold_or_flu_symptoms"),
    Covid19QuestionConfirmedCovidV1("health.covid_questionnaire.v1.questions.confirmed_covid_contagious"),
    Covid19QuestionContactConfirmedCovidV1("health.covid_questionnaire.v1.questions.contact_confirmed_covid_case"),
    ;

    /**
     * Reads the single key string that writeToParcel wrote and resolves it through get. The cast
     * holds for keys this enum wrote, because get checks the constants before it tries any generic
     * pattern.
     */
    public static final Creator<InputAttrSpecific> CREATOR = new Creator<InputAttrSpecific>() {
        @Override
        public InputAttrSpecific createFromParcel(Parcel in) {
            try {
                return (InputAttrSpecific) InputAttrSpecific.get(in.readString());
            } catch (ClassNotFoundException e) {
                // Keys that neither this list nor InputAttrGeneric can resolve come back as this
                // placeholder and do not throw.
                return UNKNOWN;
            }
        }

        @Override
        public InputAttrSpecific[] newArray(int size) {
            return new InputAttrSpecific[size];
        }
    };

    /**
     * The exact attribute key; get compares it with equals, so a match is whole-string and
     * case-sensitive.
     */
    public final String value;

    /**
     * Return the corresponding enum value from an input attribute string.
     * @param key Input attribute String
     * @return Enum representing the attribute that implements InputAttr
     */
    public static InputAttr get(String key) throws ClassNotFoundException {
        // A linear scan of every constant that returns the first exact match. E.g.
        // driverslicense.status returns DriverslicenseStatus, while
        // health.covid_questionnaire.v2.consent finds no constant and falls through to
        // InputAttrGeneric.
        for (InputAttrSpecific attr : values()) {
            if (attr.value.equals(key)) return attr;
        }

        // This may return a generic attribute or throw ClassNotFoundException, which callers must
        // catch or declare.
        return InputAttrGeneric.get(key);
    }

    /**
     * Returns six keys in the fixed-size list that Arrays.asList builds, so add or remove on it
     * throws UnsupportedOperationException.
     */
    public static List<String> getRawCovid19V1OutputAttributes(){
        return Arrays.asList(
                Covid19RiskAssessmentStatusV1.getAttributeKey(),
                Covid19QuestionConfirmedCovidV1.getAttributeKey(),
                Covid19QuestionContactColdFluSymptomsV1.getAttributeKey(),
                Covid19QuestionContactConfirmedCovidV1.getAttributeKey(),
                Covid19QuestionColdFluSymptomsV1.getAttributeKey(),
                Covid19QuestionTemperatureV1.getAttributeKey()
        );
    }

    InputAttrSpecific(String value) {
        this.value = value;
    }

    @Override
    public final String getAttributeKey() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the key string is written; the creator looks the constant up again by that string,
        // not by ordinal.
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
