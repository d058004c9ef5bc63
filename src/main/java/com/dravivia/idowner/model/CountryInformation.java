/*
 * Describes a country by ISO code, display name and flag drawable id, can be written to and
 * rebuilt from a Parcel, and builds sorted country lists. getCountryByISO takes the name from the
 * default locale and finds the flag as a drawable named flag_ plus the lowercased code.
 * getSortedCountriesInformation calls it for each code and sorts the results by name with a
 * collator for the app's current locale. When the current locale's country is in the list, that
 * country is placed first.
 */
package com.dravivia.idowner.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravivia.idowner.utils.LocaleUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryInformation implements Parcelable {

	private static final String TAG = "CountryInformation";
	private String code;
	private String name;
	/**
	 * Resources.getIdentifier returns 0 when no drawable matches, so a country built by
	 * getCountryByISO without a flag holds 0, not -1.
	 */
	private int flag = -1;

	public CountryInformation(String code, String name, int flag) {
		this.code = code;
		this.name = name;
		this.flag = flag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
		// The name is filled only when it is empty, from a country-only Locale, so an existing
		// name stays even when the code changes.
		if (TextUtils.isEmpty(this.name)) {
			this.name = new Locale("", code).getDisplayName();
		}
	}

	public String getName() {
		return name;
	}

	public int getFlag() {
		return flag;
	}

	@Override
	public String toString() {
		return "Code:" + code +
				"\nName:" + name +
				"\nflag:" + flag + "\n";

	}

	/**
	 * Reads the fields in the order writeToParcel writes them (code, name, flag), and any change
	 * to one side must be mirrored in the other.
	 */
	private CountryInformation(Parcel in) {
		code = in.readString();
		name = in.readString();
		flag = in.readInt();
	}

	public static final Parcelable.Creator<CountryInformation> CREATOR = new Parcelable.Creator<CountryInformation>() {
		@Override
		public CountryInformation createFromParcel(Parcel parcel) {
			return new CountryInformation(parcel);
		}

		@Override
		public CountryInformation[] newArray(int i) {
			// Math.max turns a negative size into 0, so array creation cannot throw
			// NegativeArraySizeException.
			return new CountryInformation[Math.max(i, 0)];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(name);
			dest.writeInt(flag);
	}


	public static ArrayList<CountryInformation> getSortedCountriesInformation(Context context, List<String> countryCodes) {
		Locale currentLocale = LocaleUtils.getCurrentLocale(context);
		final Collator collator = Collator.getInstance(currentLocale);
		// PRIMARY strength ignores case and accent differences, so "Åland" and "aland" compare as
		// equal.
		collator.setStrength(Collator.PRIMARY);
		ArrayList<CountryInformation> countries = new ArrayList<>();
		if (countryCodes != null ) {
			boolean showCurrentCountryOnTop = false;
			// remove also deletes the code from the caller's list, which keeps the current country
			// out of the sort until it is re-added at index 0 below.
			if (countryCodes.contains(currentLocale.getCountry()) && countryCodes.remove(currentLocale.getCountry()))
				showCurrentCountryOnTop = true;
			for (String code: countryCodes) {
				CountryInformation info = getCountryByISO(context, code);
				// getCountryByISO returns null only for a null code, so null entries in the list
				// are skipped here.
				if (info != null)
					countries.add(info);
			}
			Collections.sort(countries, new Comparator<CountryInformation>() {
				@Override
				public int compare(CountryInformation lhs, CountryInformation rhs) {
					return collator.compare(lhs.getName(), rhs.getName());
				}
			});
			if (showCurrentCountryOnTop)
				countries.add(0, getCountryByISO(context, currentLocale.getCountry()));
		}
		return countries;
	}

	private static int getDrawable(Context context,  String name) {
		// For "US" this looks up the drawable "flag_us". Locale.ENGLISH keeps the lowercasing the
		// same whatever the device locale is.
		return context.getResources().getIdentifier("flag_" + name.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
	}

	public static CountryInformation getCountryByISO(Context context, String iso) {
		CountryInformation country = null;
		if (iso != null) {
			String name = new Locale("", iso).getDisplayCountry();
			int flag = getDrawable(context, iso);
			country = new CountryInformation(iso, name, flag);
		}
		return country;
	}
}
