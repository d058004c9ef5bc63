/*
 * Shows one stored MyInfo attribute and the relying parties it was shared with, as a divided list.
 * onActivityCreated sets up the back-arrow toolbar, reads the attribute from the navigation
 * arguments and, when present, gives the RecyclerView a vertical layout, a custom divider and an
 * adapter filled by generateAttributeDetailsList. The attribute is kept in myInfo so onResume can
 * title the toolbar from its type label.
 */
package com.dravivia.idowner.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.idowner.R
import com.dravivia.idowner.adapters.MyInfoDetailsAdapter
import com.dravivia.idowner.model.MyInfo

class MyInfoDetailsFragment : Fragment() {
    /**
     * Null when the fragment has no arguments or no attributeDetails; the list is then never set
     * up and the toolbar title is cleared to null.
     */
    private var myInfo: MyInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_info_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupActionBar()

        val args = arguments?.let { MyInfoDetailsFragmentArgs.fromBundle(it) }
        myInfo = args?.attributeDetails

        myInfo?.let {
            requireView().findViewById<RecyclerView>(R.id.my_info_details_attributes_rp_list).layoutManager =
                LinearLayoutManager(activity)

            val dividerItemDecoration =
                DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            // If the divider drawable lookup gives null, or there is no activity, the decoration
            // keeps its default divider.
            activity?.getDrawable(R.drawable.divider_app_background_color)?.let {
                dividerItemDecoration.setDrawable(it)
            }

            requireView().findViewById<RecyclerView>(R.id.my_info_details_attributes_rp_list)
                .addItemDecoration(
                    dividerItemDecoration
                )

            // Rows come out as a details header, the attribute itself, then, only if it was
            // shared, a second header and one row per share showing its long-format date and the
            // party's name and wordmark.
            requireView().findViewById<RecyclerView>(R.id.my_info_details_attributes_rp_list).adapter =
                MyInfoDetailsAdapter(
                    generateAttributeDetailsList(activity, it)
                )
        }
    }

    private fun setupActionBar() {
        requireView().findViewById<Toolbar>(R.id.my_info_details_toolbar)
            .setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        requireView().findViewById<Toolbar>(R.id.my_info_details_toolbar)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The back arrow hands off to the activity's normal back handling, so it acts
                    // like the system back button.
                    activity?.onBackPressed()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs after onActivityCreated has filled myInfo and again on every return to the screen,
        // so the title is reapplied each time.
        requireView().findViewById<Toolbar>(R.id.my_info_details_toolbar).title =
            myInfo?.attributeTypeLabel
    }
}
