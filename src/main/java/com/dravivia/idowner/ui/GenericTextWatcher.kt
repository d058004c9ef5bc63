/*
 * Forwards each finished edit of one EditText to a listener: afterTextChanged turns the text into
 * a String (empty when null) and passes it with that EditText, so one listener can tell several
 * fields apart.
 */
package com.dravivia.idowner.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class GenericTextWatcher(private val genericTextChangeListener: GenericTextChangeListener, private val editText: EditText): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        genericTextChangeListener.valueChanged(s?.toString() ?: "", editText)
    }

    interface GenericTextChangeListener {
        fun valueChanged(s: String, view: View)
    }
}
