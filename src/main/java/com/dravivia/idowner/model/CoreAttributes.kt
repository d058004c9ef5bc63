/*
 * Names the core identity fields, each with its subtitle string resource, as returned by
 * resolveCoreAttribute.
 */
package com.dravivia.idowner.model

import com.dravivia.idowner.R

enum class CoreAttributes(val stringResId: Int) {
    FullName(R.string.myinfo_identity_full_name_subtitle),
    FirstName(R.string.myinfo_identity_first_name_subtitle),
    MiddleName(R.string.myinfo_identity_middle_name_subtitle),
    LastName(R.string.myinfo_identity_last_name_subtitle),
    DateOfBirth(R.string.myinfo_identity_date_of_birth_subtitle),
    Sex(R.string.myinfo_identity_sex_subtitle),
    SocialSecurityNumber(R.string.myinfo_identity_social_security_number_subtitle),
    FullAddress(R.string.myinfo_identity_full_address_subtitle),
    AddressCity(R.string.myinfo_identity_address_city_subtitle),
    AddressState(R.string.myinfo_identity_address_state_subtitle),
    AddressZipcode(R.string.myinfo_identity_address_zipcode_subtitle),
    AddressStreetAddress(R.string.myinfo_identity_address_street_address_subtitle),
    /**
     * Unknown holds -1 instead of a resource ID, so check for it before resolving stringResId to a
     * string; it is what resolveCoreAttribute returns for null or unmatched names.
     */
    Unknown(-1);
}
