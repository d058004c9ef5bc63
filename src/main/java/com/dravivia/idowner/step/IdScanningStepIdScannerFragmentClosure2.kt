/*
 * Serves as a parameterless factory returning a new IdScannerFragmentBuildVariant on every
 * invocation.
 */
package com.dravivia.idowner.step

import com.dravivia.idowner.idscanner.IdScannerFragmentBuildVariant

internal object IdScanningStepIdScannerFragmentClosure2 : () -> IdScannerFragmentBuildVariant {
    override fun invoke(): IdScannerFragmentBuildVariant = IdScannerFragmentBuildVariant()
}
