/*
 * Parcelable contract whose validateInputs checks an input structure and may throw IOException.
 */
package com.dravivia.idowner.model

import android.os.Parcelable
import java.io.IOException

interface DependentAttrAdditionalPropertyValidator : Parcelable {
    @Throws(IOException::class)
    fun validateInputs(inputStructure: Any): Boolean
}
