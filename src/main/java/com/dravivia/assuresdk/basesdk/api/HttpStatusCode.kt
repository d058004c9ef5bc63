/*
 * Maps HTTP status classes to the first code of each hundred range.
 */
package com.dravivia.assuresdk.basesdk.api

enum class HttpStatusCode(val code: Int) {
    Informational(100),
    Success(200),
    Redirect(300),
    ClientError(400),
    ServerError(500)
}
