package com.dravivia.idowner.wallet

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.idowner.IdOwnerApplication
import com.dravivia.idowner.R
import com.dravivia.idowner.RootActivity
import com.dravivia.idowner.adapters.MyInfoAdapter
import com.dravivia.idowner.model.AttributeCategory
import com.dravivia.idowner.model.CoreAttributes
import com.dravivia.idowner.model.MyInfo
import com.dravivia.idowner.model.MyInfoSharingDetails
import com.dravivia.idowner.model.RPAgreement
import com.dravivia.idowner.model.RPRequest
import com.dravivia.idowner.model.resolveAttributeCategoryFromRawString
import com.dravivia.idowner.model.resolveCoreAttribute
import com.dravivia.idowner.utils.DeviceConfigUtils
import com.dravivia.idowner.utils.StringUtils
import java.util.SortedMap

/**
 * Renders a list of "my info" attributes.
 */
class MyInfoFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_my_info, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    val rootActivity: RootActivity = activity as RootActivity
    val myInfoToolbar = requireView().findViewById<Toolbar>(R.id.my_info_toolbar)
    rootActivity.setupToolbarForDrawerNavigation(myInfoToolbar)
    requireView().findViewById<Toolbar>(R.id.my_info_toolbar).title = getString(R.string.myinfo_title)

    val rpRequestsList = arguments?.let {
      MyInfoFragmentArgs.fromBundle(it).rpRequestsList.toList()
    }

    rpRequestsList?.let {
      val categorizedMyInfoMap = generateMyInfoGroups(activity, rpRequestsList)

      val sortedMyInfoList = generateMyInfoOrderedListFromMap(activity, categorizedMyInfoMap)

      // Set up the attributes RecyclerView list
      setupAdapter(sortedMyInfoList)
    }
  }

  override fun onResume() {
    super.onResume()

    // Focus on the root layout so that keyboard dismisses automatically as we navigate between fragments
    requireView().findViewById<LinearLayout>(R.id.my_info_root).requestFocus()
  }

  private fun setupAdapter(myInfoList: java.util.LinkedList<MyInfo>) {
    val adapter: MyInfoAdapter = MyInfoAdapter(myInfoList) { _: View, myInfo: MyInfo, _: Int ->

      activity?.let {
        DeviceConfigUtils.hideKeyboard(it)
      }

      val actionShowAttributeDetails: NavDirections =
          MyInfoFragmentDirections.actionShowDetails(myInfo)

      try {
        Navigation.findNavController(activity as FragmentActivity, R.id.root_activity_nav_host_fragment).navigate(actionShowAttributeDetails)
      } catch (e: IllegalStateException) {
        e.printStackTrace()
        try {
          IdOwnerApplication.getFirebaseAnalytics()?.run{
            val bundle = Bundle()
            bundle.putString("message", "Failed to navigate due to no navigation controller. Exception: ${e.localizedMessage}")
            logEvent("MonitorEvent", bundle)
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }

    // To hide the empty result view as search result is being revised and the adapter data is
    // being updated.
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        super.onChanged()
        checkAdapterEmpty(adapter)
      }
    })

    requireView().findViewById<RecyclerView>(R.id.my_info_fragment_list).apply {
      layoutManager = LinearLayoutManager(activity)

      val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
      activity?.getDrawable(R.drawable.divider_app_background_color)?.let {
        dividerItemDecoration.setDrawable(it)
      }
      requireView().findViewById<RecyclerView>(R.id.my_info_fragment_list)
          .addItemDecoration(dividerItemDecoration)

      this.adapter = adapter

      checkAdapterEmpty(adapter)
    }

    // Add search capabilities
    requireView().findViewById<SearchView>(R.id.my_info_search_view)
        .setOnQueryTextListener(MyInfoSearchQueryListener(adapter))
  }

  private fun checkAdapterEmpty(adapter: MyInfoAdapter) {
    // Toggle the search result arrangement
    if (adapter.itemCount == 0) {
      // show "no search results" view and hide recycler view list
      requireView().findViewById<RelativeLayout>(R.id.my_info_no_search_results_root)
          .visibility = View.VISIBLE
      requireView().findViewById<RecyclerView>(R.id.my_info_fragment_list).visibility =
          View.GONE

      // Show search term in the no results message
      val noResultsMessageTemplate = getString(R.string.myinfo_no_search_result_message)
      val noResultMessage = String.format(
          noResultsMessageTemplate,
          "<b>" + TextUtils.htmlEncode(requireView().findViewById<SearchView>(R.id.my_info_search_view).query.toString()) + "</b>")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        requireView().findViewById<TextView>(R.id.my_info_no_search_result_message).text =
            Html.fromHtml(noResultMessage, Html.FROM_HTML_MODE_LEGACY)
      } else {
        @Suppress("DEPRECATION")
        requireView().findViewById<TextView>(R.id.my_info_no_search_result_message).text =
            Html.fromHtml(noResultMessage)
      }
    } else {
      // hide "no search results" view and show recycler view list
      requireView().findViewById<RelativeLayout>(R.id.my_info_no_search_results_root)
          .visibility = View.GONE
      requireView().findViewById<RecyclerView>(R.id.my_info_fragment_list).visibility =
          View.VISIBLE
    }
  }
}

/**
 * Generate an ordered linked list of MyInfo based on categoryized MyInfo map.
 *
 * @param context Context to resolve string resource.
 * @param categorizedMyInfoMap Categoryized MyInfo map.
 *
 * @return Linked List of MyInfo.
 */
fun generateMyInfoOrderedListFromMap(
    context: Context?,
    categorizedMyInfoMap: SortedMap<AttributeCategory, ArrayList<MyInfo>>
): java.util.LinkedList<MyInfo> {
  val sortedMyInfoList = java.util.LinkedList<MyInfo>()
  categorizedMyInfoMap.entries.forEach { (key, value) ->
    sortedMyInfoList.add(
        MyInfo(
            "", "", context?.getString(key.stringResId), key, true
        )
    )
    sortedMyInfoList.addAll(value)
  }
  return sortedMyInfoList
}

/**
 * An ordered map (categoryized) of myinfo lists based on AttributeCategory key ordering.
 * Will be used for UI display (e.g. with header showing category prefix).
 */
fun generateMyInfoGroups(
    activity: Activity?,
    rpRequests: List<RPRequest>
): SortedMap<AttributeCategory, ArrayList<MyInfo>> {
  // First construct a map of sharing lists
  val myInfoGroups: MutableMap<AttributeCategory, ArrayList<MyInfo>> = mutableMapOf()

  // Loop through all relying parties
  rpRequests.forEach { request: RPRequest ->
    request.agreements.forEach{ rpAgreement: RPAgreement ->
      activity?.let {
        if (!TextUtils.isEmpty(rpAgreement.getAttributeValueForDisplay(it))) {
          // Add to the map if we have a person value for this
          val attributeType = rpAgreement.attributeType
          val attributeValue = rpAgreement.getAttributeValueForDisplay(it)
          val attributeCategory = resolveAttributeCategoryFromRawString(attributeType)
          var formattedAttributeType = StringUtils.replaceWithSpace(attributeType, ".", "_")

          // If the attribute is a known core attribute, resolve its string resource.
          if (attributeCategory == AttributeCategory.Identity) {
            val coreAttributes: CoreAttributes = resolveCoreAttribute(attributeType)
            if (coreAttributes.stringResId != -1) {
              formattedAttributeType = it.getString(coreAttributes.stringResId)
            }
          }

          val myInfoSharingDetails = MyInfoSharingDetails(request.rp, request.requestDate)

          val entry: ArrayList<MyInfo>? = myInfoGroups[attributeCategory]

          if (entry != null) {
            // Update data
            val index = entry.indexOfFirst { myInfo: MyInfo ->
              myInfo.attributeType == rpAgreement.attributeType }

            if (index != -1) {
              entry[index].sharingDetails?.add(myInfoSharingDetails)
            } else {
              // Create new data
              val sharingList = arrayListOf(myInfoSharingDetails)
              entry.add(
                  MyInfo(
                      attributeType,
                      attributeValue,
                      formattedAttributeType,
                      attributeCategory,
                      sharingDetails = sharingList
                  )
              )
            }

          } else {
            // Create new data
            val sharingList = arrayListOf(myInfoSharingDetails)
            val myInfo = MyInfo(
                attributeType,
                attributeValue,
                formattedAttributeType,
                attributeCategory,
                sharingDetails = sharingList
            )
            myInfoGroups[attributeCategory] = arrayListOf(myInfo)
          }
        }
      }
    }
  }

  // Sort the Identity category by the order of the core attributes.
  if (myInfoGroups.containsKey(AttributeCategory.Identity)) {
    myInfoGroups[AttributeCategory.Identity]!!.sortWith(Comparator { myInfo1: MyInfo, myInfo2: MyInfo ->
      resolveCoreAttribute(myInfo1.attributeType).ordinal -
          resolveCoreAttribute(myInfo2.attributeType).ordinal })
  }

  val emailAttributeValue: String? =
    (activity?.application as? IdOwnerApplication)?.firebaseUser?.email
  val emailAttributeLabel: String? = activity?.getString(R.string.myinfo_account_email_subtitle)

  // Add user account data for display
  myInfoGroups[AttributeCategory.AccountInfo] = arrayListOf(
      MyInfo(
        "",
        emailAttributeValue,
        emailAttributeLabel,
        AttributeCategory.AccountInfo
      )
  )

  // Sort the category keys by their declared order
  return myInfoGroups.toSortedMap(Comparator { attr1: AttributeCategory, attr2: AttributeCategory ->
    attr1.ordinal - attr2.ordinal
  })
}
