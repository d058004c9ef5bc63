/*
 * Shows each key and value of an insertion-ordered map as one row of a list view, so row order
 * follows the order in which entries were added to the map. Rows are looked up by walking the
 * map's key set to the requested position, and inflated rows are reused through a holder stored in
 * the view's tag.
 */
package com.dravivia.idowner.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dravivia.idowner.R

class AboutListAdapter(
    context: Context,
    private val itemsMap: LinkedHashMap<String, String>
) : BaseAdapter() {
    private var keys: Set<String>? = null
    private var inflater: LayoutInflater? = null

    init {
        // The key set is a live view of the map, so later changes to the map change the row count
        // and row content.
        keys = itemsMap.keys
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View?
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater?.inflate(R.layout.about_adapter_item, parent, false)
            holder = ViewHolder(view)
            view?.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // elementAt walks the set from its start, so each lookup takes time proportional to the
        // position.
        val keyItem = keys?.elementAt(position)
        val valueItem = keyItem?.let { itemsMap[it] }

        holder.key?.text = keyItem
        holder.value?.text = valueItem

        return view!!
    }

    override fun getItem(position: Int): String? {
        val map = itemsMap
        val keys = keys?.elementAt(position)
        return keys?.let { map[it] }
    }

    override fun getCount(): Int {
        return keys?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // ---------------------- VIEW HOLDER ---------------------- //
    private class ViewHolder(view: View?) {
        var key: TextView? = null
        var value: TextView? = null

        init {
            key = view?.findViewById(R.id.about_item_key)
            value = view?.findViewById(R.id.about_item_value)
        }
    }
}
