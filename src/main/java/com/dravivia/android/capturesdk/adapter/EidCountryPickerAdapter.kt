/*
 * Supplies country rows to a list widget: each row shows a country's name, its flag at the start
 * and a shared text colour. Rows are inflated once, tagged with a ViewHolder and reused when the
 * widget passes them back as convertView; setCellTextColor affects only rows bound afterwards.
 */
package com.dravivia.android.capturesdk.adapter

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dravivia.android.capturesdk.R
import com.dravivia.android.capturesdk.model.CountryInformation

class EidCountryPickerAdapter(
    private val context: Context,
    private val countriesList: List<CountryInformation>,
    private var textColor: Int
) : BaseAdapter() {

    companion object {
        private const val TAG = "EidCountryPickerAdapter"
    }

    override fun getCount(): Int {
        return countriesList.size
    }

    override fun getItem(position: Int): CountryInformation {
        return countriesList[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder

        // New rows are inflated unattached, since the widget adds them itself, and get their
        // ViewHolder tag only here.
        val cellView = convertView ?: LayoutInflater.from(context).inflate(R.layout.eid_picker_widget_cell, parent, false)
            .apply {
                tag = ViewHolder(this)
            }

        viewHolder = (cellView.tag as ViewHolder)

        countriesList[position].let {
            viewHolder.name.text = it.name
            viewHolder.name.setTextColor(textColor)

            try {
                viewHolder.name.setCompoundDrawablesRelativeWithIntrinsicBounds(it.flag, 0, 0, 0)

            } catch (err: Resources.NotFoundException){
                // A missing flag resource clears the drawables, so a reused row does not keep the
                // previous country's flag.
                viewHolder.name.setCompoundDrawables(null, null, null, null)
                Log.w(TAG, "Resources.NotFoundException: ${err.localizedMessage}")
            }
        }

        return cellView!!
    }

    /**
     * Matches on code alone and returns the first match, e.g. 2 when the third entry shares the
     * code, or -1 if none does.
     */
    internal fun getItemPosition(countryInformation: CountryInformation): Int {
        var position = -1

        countriesList.forEachIndexed { index, it ->
            if (countryInformation.code == it.code) {
                position = index

                return position
            }
        }

        return position
    }

    internal fun setCellTextColor(textColor: Int) {
        this.textColor = textColor
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(view: View) {
        var name: TextView = view.findViewById(R.id.eid_picker_widget_cell_label)
    }

}
