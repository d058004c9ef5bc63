/*
 * Shows a list of input methods in a recycler view, one cell per method with its title and icon.
 * Taps on a cell are reported to a callback supplied by the caller, along with the method and its
 * position.
 */
package com.dravivia.idowner.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.idowner.R
import com.dravivia.idowner.model.CprInputMethod

class CprInputMethodsAdapter(
    private val inputMethods: List<CprInputMethod>,
    private val itemClickListener: (View, CprInputMethod, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.cpr_input_method_cell, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return this.inputMethods.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val inputMethod = this.inputMethods[position]
        (holder as ViewHolder).bind(inputMethod, position, this.itemClickListener)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(
            item: CprInputMethod,
            position: Int,
            itemClickListener: (View, CprInputMethod, Int) -> Unit
        ){
            itemView.findViewById<TextView>(R.id.cpr_input_method_cell_method_title).text = item.title
            itemView.findViewById<ImageView>(R.id.cpr_input_method_cell_method_icon).setImageResource(item.icon)

            // Rebinding replaces the listener, so a reused cell reports the method and position it
            // was last bound to.
            itemView.setOnClickListener {
                itemClickListener(itemView, item, position)
            }
        }
    }
}
