/*
 * Sealed exception hierarchy for SDK errors; ParameterError passes its message to Exception.
 */
package com.dravivia.assuresdk.basesdk

sealed class EvidentError(errorMsg: String): Exception(errorMsg) {

    // region AssuranceDataError

    data class ParameterError(val errorMessage: String): EvidentError(errorMessage)

    // endregion AssuranceDataError
}
