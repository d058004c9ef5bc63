/*
 * Lists the categories that group attributes, each paired with the string resource of its section
 * header; resolveAttributeCategoryFromRawString picks one from an attribute type's prefix and
 * falls back to Miscellaneous.
 */
package com.dravivia.idowner.model

import com.dravivia.idowner.R

/**
 * stringResId is an Android string resource ID, so a label is shown by resolving it through a
 * Context or Resources; several categories, such as DriversLicense and PermitsAndLicenses, are
 * reached from more than one type prefix.
 */
enum class AttributeCategory(val stringResId: Int) {
    Identity(R.string.myinfo_identity_header),
    Business(R.string.myinfo_business_header),
    IdentityAssurance(R.string.myinfo_identity_assurance_header),
    CriminalHistory(R.string.myinfo_criminal_history_header),
    DrivingRecord(R.string.myinfo_driving_record_header),
    Watchlist(R.string.myinfo_watchlist_header),
    Background(R.string.myinfo_background_header),
    Certifications(R.string.myinfo_certifications_header),
    DriversLicense(R.string.myinfo_drivers_license_header),
    WatercraftLicense(R.string.myinfo_watercraft_license_header),
    PermitsAndLicenses(R.string.myinfo_permits_and_licenses_header),
    FlightLicense(R.string.myinfo_flight_license_header),
    Insurance(R.string.myinfo_insurance_header),
    ContractorLicense(R.string.myinfo_contractor_license_header),
    Utility(R.string.myinfo_utility_header),
    Education(R.string.myinfo_education_header),
    OnlineReputation(R.string.myinfo_online_reputation_header),
    SocialMedia(R.string.myinfo_social_media_header),
    FinancialInstitution(R.string.myinfo_financial_instituation_header),
    Behavior(R.string.myinfo_behavior_header),
    MedicalRecord(R.string.myinfo_medical_record_header),
    Assets(R.string.myinfo_assets_header),
    SoftSkills(R.string.myinfo_soft_skills_header),
    ExternalIdentity(R.string.myinfo_external_identity_header),
    KnowledgeBasedVerification(R.string.myinfo_knowledge_based_verification_header),
    BusinessEntity(R.string.myinfo_business_identity_header),
    /**
     * Miscellaneous is the fallback for any type string that matches no known prefix.
     */
    Miscellaneous(R.string.myinfo_miscellaneous_header),
    AccountInfo(R.string.myinfo_account_header);
}
