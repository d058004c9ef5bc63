/*
 * Pairs a display title with an Int icon; as a data class, equality compares both.
 */
package com.dravivia.idowner.model

data class CprInputMethod(val title: String, val icon: Int)
