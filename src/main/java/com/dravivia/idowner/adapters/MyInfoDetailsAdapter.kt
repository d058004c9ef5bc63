/*
 * Shows a flat list of attribute details in a RecyclerView and picks each cell from the entry's
 * cellType. The enum ordinal serves as the view type. Both section-header kinds share one header
 * layout and holder, and both item kinds share one item layout and holder. RpItem cells also show
 * a logo that Picasso loads asynchronously into a Target kept by the holder, so a later bind of
 * the same holder can cancel the earlier load.
 */
package com.dravivia.idowner.adapters

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.idowner.R
import com.dravivia.idowner.model.MyInfoAttributeDetails
import com.dravivia.idowner.model.MyInfoDetailsCellType
import com.dravivia.idowner.ui.UI
import com.dravivia.idowner.utils.BitmapUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Entries are shown in list order; this adapter neither filters nor changes the list.
 */
internal class MyInfoDetailsAdapter(
    private val attributeDetailsList: List<MyInfoAttributeDetails>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Uses the cellType ordinal, which stays consistent with onCreateViewHolder because that
     * method compares against the same ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return attributeDetailsList[position].cellType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Header types and item types map in pairs to the same two layouts, and any other ordinal
        // throws.
        when {
            (viewType == MyInfoDetailsCellType.AttributeSectionHeader.ordinal) -> {
                val v = inflater.inflate(R.layout.my_info_details_header_cell, parent, false)
                return ItemHeaderHolder(v)
            }
            (viewType == MyInfoDetailsCellType.AttributeItem.ordinal) -> {
                val v = inflater.inflate(R.layout.my_info_details_item_cell, parent, false)
                return ItemDetailsHolder(v)
            }
            (viewType == MyInfoDetailsCellType.RpSectionHeader.ordinal) -> {
                val v = inflater.inflate(R.layout.my_info_details_header_cell, parent, false)
                return ItemHeaderHolder(v)
            }
            (viewType == MyInfoDetailsCellType.RpItem.ordinal) -> {
                val v = inflater.inflate(R.layout.my_info_details_item_cell, parent, false)
                return ItemDetailsHolder(v)
            }
            else -> {
                throw Exception("Invalid View Type")
            }
        }
    }

    override fun getItemCount(): Int {
        return attributeDetailsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val infoItem = attributeDetailsList[position]
        when(holder) {
            is ItemHeaderHolder -> holder.bind(infoItem)
            is ItemDetailsHolder -> holder.bind(infoItem)
        }
    }

    // Start of ViewHolders
    private class ItemHeaderHolder(
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {
        fun bind(item: MyInfoAttributeDetails) {
            val tvLabel = itemView.findViewById<TextView>(R.id.my_info_details_header_cell_label)
            tvLabel.text = item.label

            when(item.cellType) {
                MyInfoDetailsCellType.AttributeSectionHeader -> {

                }
                MyInfoDetailsCellType.RpSectionHeader -> {

                }
                else -> {

                }
            }


        }
    }

    class ItemDetailsHolder(
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        /**
         * Picasso holds a Target only weakly, so this field keeps the current one alive. It also
         * lets the next bind of this recycled holder cancel a load still meant for its previous
         * row.
         */
        private var logoTarget: Target? = null

        fun bind(item: MyInfoAttributeDetails) {

            val tvLabel = itemView.findViewById<TextView>(R.id.my_info_details_item_cell_label)
            tvLabel.text = item.label

            val tvValue = itemView.findViewById<TextView>(R.id.my_info_details_item_cell_value)
            tvValue.text = item.value

            // Only RpItem cells show the logo. Other item cells hide it and cancel any pending
            // load, so a late bitmap does not land in a reused cell.
            if(item.cellType == MyInfoDetailsCellType.RpItem) {
                itemView.findViewById<ImageView>(R.id.my_info_details_rp_item_cell_logo).visibility = View.VISIBLE
                logoTarget?.let { Picasso.with(itemView.context).cancelRequest(it) }

                // onPrepareLoad first shows the icon_user placeholder. On success, the bitmap is
                // scaled to a height of 26dp in pixels and wrapped as a drawable using this view's
                // resources. The also call stores the new Target before Picasso receives it.
                Picasso.with(itemView.findViewById<ImageView>(R.id.my_info_details_rp_item_cell_logo).context)
                    .load(item.rpImageUrl)
                    .placeholder(R.drawable.icon_user)
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            try {
                                val newBitmap = BitmapUtils.scaleForHeight(bitmap, UI.dpToPx(26f))
                                val drawable = BitmapDrawable(itemView.findViewById<ImageView>(R.id.my_info_details_rp_item_cell_logo).context.resources, newBitmap)
                                itemView.findViewById<ImageView>(R.id.my_info_details_rp_item_cell_logo).setImageDrawable(drawable)
                            } catch (ex: IllegalArgumentException) {
                                ex.printStackTrace()
                            }
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                            itemView.findViewById<ImageView>(R.id.my_info_details_rp_item_cell_logo).setImageDrawable(placeHolderDrawable)
                        }

                        // On a failed load nothing changes, so the placeholder from onPrepareLoad
                        // remains.
                        override fun onBitmapFailed(errorDrawable: Drawable?) {}
                    }.also { logoTarget = it })
            } else {
                logoTarget?.let { Picasso.with(itemView.context).cancelRequest(it) }
                itemView.findViewById<ImageView>(R.id.my_info_details_rp_item_cell_logo).visibility = View.GONE
            }
        }
    }
}
