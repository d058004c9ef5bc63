/*
 * Backs a RecyclerView of MyInfo rows in which header rows and item rows sit in one flat sequence,
 * and lets a search string narrow that sequence. The full list is kept as given, and a Filter
 * builds a narrowed list that publishResults swaps into filteredMyInfoList. Every count, view-type
 * and bind call reads that filtered list. Headers and items use separate layouts and holders, and
 * item taps go to the supplied callback with the row's view, data and position.
 */
package com.dravivia.idowner.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.idowner.R
import com.dravivia.idowner.model.AttributeCategory
import com.dravivia.idowner.model.MyInfo

import java.util.LinkedList

/**
 * myInfoList is read again on every filter pass. The callback receives the tapped row's view, its
 * MyInfo and the position given at bind time.
 */
class MyInfoAdapter(
    private val myInfoList: LinkedList<MyInfo>,
    private val itemClickListener: (View, MyInfo, Int) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as the full list itself, so until a filter publishes, the adapter shows myInfoList
     * unchanged.
     */
    private var filteredMyInfoList: List<MyInfo> = myInfoList

    private var viewTypeHeader = 0
    private val viewTypeItem = 1

    /**
     * The row's isHeader flag picks the type, 0 for headers and 1 for items, and
     * onCreateViewHolder maps these numbers back to layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return if (filteredMyInfoList[position].isHeader) viewTypeHeader else viewTypeItem
    }

    /**
     * Any view type other than the two constants throws, so getItemViewType must only ever return
     * one of them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        when {
            (viewType == viewTypeHeader) -> {
                val v = inflater.inflate(R.layout.my_info_header_cell, parent, false)
                return HeaderViewHolder(v)
            }
            (viewType == viewTypeItem) -> {
                val v = inflater.inflate(R.layout.my_info_item_cell, parent, false)
                return ItemViewHolder(v)
            }
            else -> {
                throw Exception("Invalid view type. Must be either of viewTypeHeader = 0 or viewTypeItem = 1")
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredMyInfoList.size
    }

    /**
     * Headers only show their attributeTypeLabel. Item rows hand off to ItemViewHolder.bind, which
     * also sets the click handling.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val infoItem = filteredMyInfoList[position]
        when (holder) {
            is HeaderViewHolder -> holder.tvLabel.text = infoItem.attributeTypeLabel
            is ItemViewHolder -> {
                holder.bind(infoItem, position, itemClickListener)
            }
        }
    }

    override fun getFilter(): Filter {
        return object: Filter() {
            /**
             * Matching is case-insensitive against both label and value. For example, rows [H(A),
             * a1 "Email", H(B), b1 "Phone"] filtered with "mail" keep a1 and record category A.
             * The first pass then yields [H(A), a1, H(B)], and the second drops H(B), leaving
             * [H(A), a1].
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val result: List<MyInfo>
                if(!TextUtils.isEmpty(constraint)) {
                    // Headers pass the first pass; afterwards a header is kept only
                    // if at least one item of its category matched.
                    val itemCategories = mutableListOf<AttributeCategory>()
                    val itemList = ArrayList<MyInfo>()
                    for (item in myInfoList) {
                        // Headers start as kept. An item is kept only when its label or value
                        // contains the text, and a null field counts as no match.
                        var addItem = item.isHeader
                        if (!item.isHeader) {
                            val containsLabel =
                                item.attributeTypeLabel?.contains(constraint.toString(), true) ?: false
                            val containsId =
                                item.attributeValue?.contains(constraint.toString(), true) ?: false
                            if (containsLabel || containsId) {
                                itemCategories.add(item.attributeCategory)
                                addItem = true
                            }
                        }
                        if (addItem) {
                            itemList.add(item)
                        }
                    }
                    // This second pass keeps the original order and drops each header whose
                    // category had no matching item.
                    val filterList = ArrayList<MyInfo>()
                    for (item in itemList) {
                        if (!item.isHeader) {
                            filterList.add(item)
                        } else {
                            if (itemCategories.contains(item.attributeCategory)) {
                                filterList.add(item)
                            }
                        }
                    }
                    result = filterList
                } else {
                    // An empty or null constraint restores the backing list itself rather than a
                    // copy.
                    result = myInfoList
                }

                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the shown list as a whole and redraws every row, since any row's
                // position may have shifted.
                filteredMyInfoList = results?.values as List<MyInfo>
                notifyDataSetChanged()
            }
        }
    }

    // Start of ViewHolder
    private class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(R.id.my_info_header_cell_label)
    }
// End of ViewHolder

    // Start of ViewHolder
    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(infoItem: MyInfo, position: Int, itemClickListener: (View, MyInfo, Int) -> Unit) {
            // An empty or null label or value hides its TextView with GONE. The VISIBLE branches
            // restore the view, because holders are reused across rows.
            if(TextUtils.isEmpty(infoItem.attributeTypeLabel)) {
                itemView.findViewById<TextView>(R.id.my_info_item_cell_label).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.my_info_item_cell_label).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.my_info_item_cell_label).text = infoItem.attributeTypeLabel
            }

            if(TextUtils.isEmpty(infoItem.attributeValue)) {
                itemView.findViewById<TextView>(R.id.my_info_item_cell_value).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.my_info_item_cell_value).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.my_info_item_cell_value).text = infoItem.attributeValue
            }

            // The listener is replaced on each bind so that a recycled view reports the row it now
            // shows.
            itemView.setOnClickListener {
                itemClickListener(itemView, infoItem, position)
            }
        }
    }
// End of ViewHolder
}
