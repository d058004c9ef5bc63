/*
 * Feeds a string array to a spinner, using the platform's simple layouts for the closed view and
 * the dropdown.
 */
package com.dravivia.idowner.adapters

import android.content.Context
import android.widget.ArrayAdapter

class SimpleSpinnerAdapter(context: Context, options: Array<String>): ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, options) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
