/*
 * Gives Java callers joinToString with only a delimiter to supply.
 */
package com.dravivia.idowner.helpers

fun List<*>.combineToString(delimiter: String): String {
    return this.joinToString(delimiter)
}
