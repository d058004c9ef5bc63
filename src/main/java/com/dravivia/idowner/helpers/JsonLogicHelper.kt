/*
 * Checks a datum's metadata against the "asa_datum_constraints" object of a JSON rules string,
 * reading only its "and" array. The first entry shaped like {">": [{"var":
 * "attribute_datum.issued_at"}, {"timestamp": n}]} whose datum has an iat decides the result as
 * iat > n. For example, iat 200 against n 100 gives true. Missing pieces, or no deciding entry,
 * give true.
 */
package com.dravivia.idowner.helpers

import com.dravivia.idowner.service.ApiService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun runJsonLogicForConstraints(rules: String, dataJson: ApiService.DatumMetadata): Boolean {

    if (rules.isEmpty()) return true

    // Parsing happens outside the try, so malformed rules throw to the caller.
    val rootJson = JSONObject(rules)

    val constraints = "asa_datum_constraints"

    if (!rootJson.has(constraints)) return true

    val json = rootJson.getJSONObject(constraints)

    if (!json.has("and")) return true

    try {

        val and: JSONArray = json.getJSONArray("and")

        for(i in 0 until and.length()) {

            val curr = and.getJSONObject(i)

            if (curr.has(">")) {

                val gt: JSONArray = curr.getJSONArray(">")

                if (gt.getJSONObject(0).optString("var") == "attribute_datum.issued_at") {

                    val gt2 = gt.getJSONObject(1)

                    // optLong yields 0 when "timestamp" is absent, so any positive iat passes.
                    val lhs = gt2.optLong("timestamp")

                    // The datum must have been issued after the given timestamp; without iat the next constraint is checked
                    dataJson.iat?.let { return it > lhs }
                }
            }

        }

    } catch (err: JSONException) {
        // A malformed entry inside "and" is only logged, and the check then passes.
        err.printStackTrace()
    }

    return true
}
