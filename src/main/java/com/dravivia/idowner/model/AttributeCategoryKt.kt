/*
 * Turns raw attribute type strings into display groupings: one function maps a dotted type name to
 * an AttributeCategory by its prefix, the other maps an exact core attribute name to a
 * CoreAttributes label. Both fall back to a catch-all constant rather than failing, so any string
 * yields a value. The JVM name fixes the Java-facing class that holds these top-level functions.
 */
@file:JvmName("AttributeCategoryKt")

package com.dravivia.idowner.model

/**
 * Prefix checks run top to bottom and the first match wins, so a type such as
 * "background.criminal.arrests" becomes CriminalHistory while "background.other.x" matches none of
 * the background prefixes and becomes Miscellaneous.
 */
fun resolveAttributeCategoryFromRawString(attributeTypeString: String): AttributeCategory {
    // Lowercasing first makes matching case-insensitive, so "Core.FullName" and "core.fullname"
    // both map to Identity.
    val attributeTypeLowercase = attributeTypeString.toLowerCase()
    return when {
        attributeTypeLowercase.startsWith("core.") -> AttributeCategory.Identity
        attributeTypeLowercase.startsWith("business.") -> AttributeCategory.Business
        attributeTypeLowercase.startsWith("identity_assurance.") -> AttributeCategory.IdentityAssurance
        attributeTypeLowercase.startsWith("background.criminal.") -> AttributeCategory.CriminalHistory
        attributeTypeLowercase.startsWith("background.driving.") -> AttributeCategory.DrivingRecord
        attributeTypeLowercase.startsWith("background.watchlist.") -> AttributeCategory.Watchlist
        // Only types under non_fcra.background. land here; other background. types need one of the
        // listed subprefixes.
        attributeTypeLowercase.startsWith("non_fcra.background.") -> AttributeCategory.Background
        attributeTypeLowercase.startsWith("certifications.") -> AttributeCategory.Certifications
        // Three prefixes lead to DriversLicense; "license.driving" has no trailing dot, so any
        // type starting with that text, with or without further segments, matches.
        attributeTypeLowercase.startsWith("idverify1.") -> AttributeCategory.DriversLicense
        attributeTypeLowercase.startsWith("driverslicense.") -> AttributeCategory.DriversLicense
        attributeTypeLowercase.startsWith("license.driving") -> AttributeCategory.DriversLicense
        attributeTypeLowercase.startsWith("license.watercraft") -> AttributeCategory.WatercraftLicense
        attributeTypeLowercase.startsWith("permit.") -> AttributeCategory.PermitsAndLicenses
        attributeTypeLowercase.startsWith("certificate.") -> AttributeCategory.PermitsAndLicenses
        attributeTypeLowercase.startsWith("license.pilot") -> AttributeCategory.FlightLicense
        attributeTypeLowercase.startsWith("insurance.") -> AttributeCategory.Insurance
        // Professional licenses go to ContractorLicense; this prefix does not overlap the pilot,
        // driving or watercraft prefixes checked earlier.
        attributeTypeLowercase.startsWith("license.professional.") -> AttributeCategory.ContractorLicense
        attributeTypeLowercase.startsWith("utility.") -> AttributeCategory.Utility
        attributeTypeLowercase.startsWith("education.") -> AttributeCategory.Education
        attributeTypeLowercase.startsWith("online_reputation.") -> AttributeCategory.OnlineReputation
        attributeTypeLowercase.startsWith("onlinereputation") -> AttributeCategory.OnlineReputation
        attributeTypeLowercase.startsWith("social_media.") -> AttributeCategory.SocialMedia
        attributeTypeLowercase.startsWith("socialmedia.") -> AttributeCategory.SocialMedia
        attributeTypeLowercase.startsWith("financial_institution.") -> AttributeCategory.FinancialInstitution
        attributeTypeLowercase.startsWith("behavior.") -> AttributeCategory.Behavior
        attributeTypeLowercase.startsWith("medical_record.") -> AttributeCategory.MedicalRecord
        attributeTypeLowercase.startsWith("assets.") -> AttributeCategory.Assets
        attributeTypeLowercase.startsWith("softskills.") -> AttributeCategory.SoftSkills
        attributeTypeLowercase.startsWith("externalidentity.") -> AttributeCategory.ExternalIdentity
        attributeTypeLowercase.startsWith("kba.") -> AttributeCategory.KnowledgeBasedVerification
        attributeTypeLowercase.startsWith("business.") -> AttributeCategory.BusinessEntity
        attributeTypeLowercase.startsWith("background.business.") -> AttributeCategory.BusinessEntity
        else -> AttributeCategory.Miscellaneous
    }
}

/**
 * Matching is exact and case-sensitive against InputAttrSpecific values; a null argument or any
 * unlisted name, including one differing only in case, gives CoreAttributes.Unknown.
 */
fun resolveCoreAttribute(coreAttributeRaw: String?): CoreAttributes {
    return when (coreAttributeRaw) {
        InputAttrSpecific.CoreFullname.value -> CoreAttributes.FullName
        InputAttrSpecific.CoreFirstname.value ->  CoreAttributes.FirstName
        InputAttrSpecific.CoreMiddlename.value -> CoreAttributes.MiddleName
        InputAttrSpecific.CoreLastname.value -> CoreAttributes.LastName
        InputAttrSpecific.CoreDateofbirth.value -> CoreAttributes.DateOfBirth
        InputAttrSpecific.CoreSex.value -> CoreAttributes.Sex
        InputAttrSpecific.CoreSsn.value -> CoreAttributes.SocialSecurityNumber
        InputAttrSpecific.CoreAddressFullAddress.value -> CoreAttributes.FullAddress
        InputAttrSpecific.CoreAddressCity.value -> CoreAttributes.AddressCity
        InputAttrSpecific.CoreAddressState.value -> CoreAttributes.AddressState
        InputAttrSpecific.CoreAddressZipcode.value -> CoreAttributes.AddressZipcode
        InputAttrSpecific.CoreAddressStreetaddress.value -> CoreAttributes.AddressStreetAddress
        else -> CoreAttributes.Unknown
    }
}
