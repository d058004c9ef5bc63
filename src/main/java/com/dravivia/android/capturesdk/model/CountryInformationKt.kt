/*
 * Builds CountryInformation entries from country codes, taking each display name from Locale and
 * each flag drawable by resource name. getSortedCountriesInformation turns a code list into
 * spinner entries sorted by name with the current locale's collator, and puts the current locale's
 * country first when it is in the list.
 */
@file:JvmName("CountryInformationKt")

package com.dravivia.android.capturesdk.model

import android.content.Context
import com.dravivia.android.capturesdk.utils.android.getCurrentLocale

import java.text.Collator
import java.util.Locale

fun getSortedCountriesInformation(
        context: Context,
        iso3CountryCodes: List<String>
): List<CountryInformation> {
    val listForSpinner = mutableListOf<CountryInformation>()
    // A single code skips sorting and the default-country step; an empty list takes the else
    // branch and returns an empty list.
    if (iso3CountryCodes.size == 1) {
        listForSpinner.add(getCountryByIso(context, iso3CountryCodes[0]))
    } else {
        val currentLocale = context.getCurrentLocale()
        val collator: Collator = Collator.getInstance(currentLocale)
        // PRIMARY strength ignores case and accent differences when comparing names.
        collator.strength = Collator.PRIMARY

        val containsDefault = iso3CountryCodes.contains(currentLocale.country)

        for (s in iso3CountryCodes) {
            listForSpinner.add(getCountryByIso(context, s))
        }

        listForSpinner.sortWith(Comparator { o1, o2 ->
            collator.compare(
                    o1.name,
                    o2.name
            )
        })

        // The default country is inserted again at index 0, so it also keeps its sorted place. For
        // example, codes FR, DE, US with a US locale give United States, France, Germany, United
        // States.
        if (containsDefault) {
            val defaultCountryIso = currentLocale.country
            listForSpinner.add(0, getCountryByIso(context, defaultCountryIso))
        }
    }
    return listForSpinner
}

/**
 * give Iso country code in two letter and get drawable resource
 *
 * @param countryIso country code as string
 * @return get drawable resource integer id
 */
private fun getDrawable(context: Context, countryIso: String): Int {
    // Looks up a drawable named flag_ plus the lowercased code, such as flag_us for US.
    // getIdentifier returns 0 when no such resource exists. Locale.ENGLISH keeps lowercasing
    // independent of the device language.
    return context.resources
            .getIdentifier(
                    "flag_" + countryIso.toLowerCase(Locale.ENGLISH),
                    "drawable",
                    context.packageName
            )
}

/**
 * give Iso country code in two letter and getting country information [CountryInformation]
 * @param countryIsoCode country code as string
 * @return country information with display name and flag drawable resource id
 */
fun getCountryByIso(
        context: Context,
        countryIsoCode: String
): CountryInformation {
    // A Locale with an empty language and only this region makes displayCountry return the country
    // name in the device's default display locale.
    val locale = Locale("", countryIsoCode)
    return CountryInformation(
            countryIsoCode, locale.displayCountry, getDrawable(
            context, countryIsoCode
    )
    )
}
