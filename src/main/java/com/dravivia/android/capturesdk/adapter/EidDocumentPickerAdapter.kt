/*
 * Supplies document-type rows to a list widget, showing each type's display string in a shared
 * text colour. Rows use the same cell layout and ViewHolder tagging so recycled convertViews can
 * be rebound; setCellTextColor takes effect on rows bound afterwards.
 */
package com.dravivia.android.capturesdk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dravivia.android.capturesdk.R
import com.dravivia.android.capturesdk.extensions.getDocumentTypeDisplayString
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

class EidDocumentPickerAdapter(
    private val context: Context,
    private val documentsList: List<IdDocumentType>,
    private var textColor: Int
) : BaseAdapter() {

    override fun getCount(): Int {
        return documentsList.size
    }

    override fun getItem(position: Int): IdDocumentType {
        return documentsList[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder

        val cellView = convertView ?: LayoutInflater.from(context).inflate(R.layout.eid_picker_widget_cell, parent, false)
            .apply {
                tag = ViewHolder(this)
            }

        viewHolder = (cellView.tag as ViewHolder).apply {
            // Text comes from getDocumentTypeDisplayString, e.g. Passport shows "Passport /
            // Other".
            name.text = documentsList[position].getDocumentTypeDisplayString()
            name.setTextColor(textColor)
        }

        return cellView!!
    }

    /**
     * Uses equality through indexOf, returning the first matching index or -1 when the type is not
     * in the list.
     */
    internal fun getItemPosition(documentType: IdDocumentType): Int {
        return documentsList.indexOf(documentType)
    }

    internal fun setCellTextColor(textColor: Int) {
        this.textColor = textColor
    }

    /**
     * Item ids equal positions, so they change if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(view: View) {
        var name: TextView = view.findViewById(R.id.eid_picker_widget_cell_label)
    }

}
