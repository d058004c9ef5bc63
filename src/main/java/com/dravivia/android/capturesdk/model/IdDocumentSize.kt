/*
 * Holds the ID-1 and ID-3 card dimensions as SizeF, in millimetres.
 */
package com.dravivia.android.capturesdk.model

import android.util.SizeF

class IdDocumentSize(val value: Int) {
    companion object {
        val id1Size = SizeF(85.60F, 53.98F)
        val id3Size = SizeF(125F, 88F)
    }
}
