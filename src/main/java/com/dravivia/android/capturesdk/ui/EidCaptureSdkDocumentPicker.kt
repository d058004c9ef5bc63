/*
 * Specializes the base picker for identity document types: it swaps in its own icon, fills the
 * spinner from the list given to loadDocuments, and passes each spinner selection on to
 * documentSelectionListener. setSelection reads the adapter that loadDocuments installed, so it
 * expects that call to come first.
 */
package com.dravivia.android.capturesdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView

import com.dravivia.android.capturesdk.R
import com.dravivia.android.capturesdk.adapter.EidDocumentPickerAdapter
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

class EidCaptureSdkDocumentPicker : EidCaptureSdkPickerWidget {

    var documentSelectionListener: EidCaptureSdkDocumentSelectionListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        // Set the picker icon
        pickerIcon.setImageResource(R.drawable.icon_id_doc_type)
        pickerIconBackground.setPadding(23, 28, 23, 28)
    }

    /**
     * Called from the base cellTextColor setter, including once inside the base constructor, when
     * the spinner has no adapter yet and the call does nothing; after loadDocuments it forwards
     * the color to the document adapter.
     */
    override fun setAdapterCellTextColor(color: Int) {
        pickerSpinner?.apply {
            adapter?.apply {
                (this as EidDocumentPickerAdapter).setCellTextColor(color)
            }
        }
    }

    fun loadDocuments(documentTypeList: List<IdDocumentType>) {
        populateCountrySelector(documentTypeList)
    }

    private fun populateCountrySelector(documentTypeList: List<IdDocumentType>) {
        val pickerAdapter = EidDocumentPickerAdapter(context, documentTypeList, cellTextColor)
        // With one document or none, setPickerAdapter disables the spinner and never attaches this
        // listener, so onDocumentSelected is not called for a single-entry list.
        setPickerAdapter(pickerAdapter, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedDocument = (parent.adapter as EidDocumentPickerAdapter).getItem(position)
                documentSelectionListener?.onDocumentSelected(selectedDocument)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })
    }

    fun setSelection(selectedDocument: IdDocumentType) {
        val selectedPosition = (pickerSpinner?.adapter as EidDocumentPickerAdapter).getItemPosition(selectedDocument)
        // -1 is the not-found result, so a type missing from the loaded list leaves the current
        // selection unchanged; a found one is selected with animation.
        if (selectedPosition != -1) {
            pickerSpinner?.setSelection(selectedPosition, true)
        }
    }

    interface EidCaptureSdkDocumentSelectionListener {
        fun onDocumentSelected(selectedDocument: IdDocumentType)
    }
}
