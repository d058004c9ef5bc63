/*
 * Parses a person's name from JSON text into separate parts and assembles a display name from
 * them. The constructor calls decodeFromJSON, which requires first, last and $objectType and
 * throws JSONException if any is missing. Middle, prefix and suffix are optional.
 */
package com.dravivia.idowner.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributeName {
	private String objectType;
	private String firstName;
	private String lastName;
	private String middleName;
	private String prefix;
	private String suffix;

	public AttributeName(String json) throws JSONException {
		decodeFromJSON(json);
	}
	private void decodeFromJSON(String jsonText) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonText);
		this.firstName = jsonObject.getString(KEY_FIRST_NAME);
		this.lastName = jsonObject.getString(KEY_LAST_NAME);
		// optString gives an empty string, not null, for a missing key, so getFullName's empty
		// check covers an absent middle name.
		this.middleName = jsonObject.optString(KEY_MIDDLE_NAME);
		this.objectType = jsonObject.getString(KEY_OBJECT_TYPE);
		this.prefix = jsonObject.optString(KEY_PREFIX);
		this.suffix = jsonObject.optString(KEY_SUFFIX);
	}

	public String getObjectType() {
		return objectType;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * Prefix and suffix are not included. With first "Ann", an empty middle and last "Lee", the
	 * result is "Ann Lee", and trim removes the edge space left when first or last is empty.
	 */
	public String getFullName() {
		StringBuilder name = new StringBuilder(firstName);
		if (middleName != null && !middleName.equals("")) {
			name.append(" ").append(middleName);
		}
		name.append(" ").append(lastName);

		return name.toString().trim();
	}

	private static final String KEY_OBJECT_TYPE = "$objectType";
	private static final String KEY_FIRST_NAME = "first";
	private static final String KEY_LAST_NAME = "last";
	private static final String KEY_MIDDLE_NAME = "middle";
	private static final String KEY_PREFIX = "prefix";
	private static final String KEY_SUFFIX = "suffix";
}
