/*
 * Reads the "key" member of a JSON object, and the constructor throws JSONException when that
 * member is absent.
 */
package com.dravivia.idowner.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServiceKey {
	private String key="";

	public ApiServiceKey(JSONObject jsonObject) throws JSONException {
		this.key = jsonObject.getString("key");
	}

	public String getKey() {
		return key;
	}
}
