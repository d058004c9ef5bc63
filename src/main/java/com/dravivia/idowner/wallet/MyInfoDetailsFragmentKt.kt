@file:JvmName("MyInfoDetailsFragmentKt")

package com.dravivia.idowner.wallet

import android.content.Context
import com.dravivia.idowner.R
import com.dravivia.idowner.model.MyInfo
import com.dravivia.idowner.model.MyInfoAttributeDetails
import com.dravivia.idowner.model.MyInfoDetailsCellType
import java.text.DateFormat
import java.util.LinkedList

/**
 * Create a list of [MyInfo] attributes to be used to populate details view.
 *
 * Takes [myInfo] (i.e. specific stored attribute) and uses it to populate the details view. The [myInfo] param is used to generate info of the stored attribute (first, "highlighted" table cell) and detailed list of Relying Parties with whom this attribute was shared.
 */
internal fun generateAttributeDetailsList(
    context: Context?,
    myInfo: MyInfo
): LinkedList<MyInfoAttributeDetails> {
    val attributeDetailsList = LinkedList<MyInfoAttributeDetails>()

    attributeDetailsList.add(
        MyInfoAttributeDetails(
            context?.getString(R.string.myinfodetails_details_name),
            "",
            "",
            MyInfoDetailsCellType.AttributeSectionHeader
        )
    )
    attributeDetailsList.add(
        MyInfoAttributeDetails(
            myInfo.attributeTypeLabel,
            myInfo.attributeValue,
            "",
            MyInfoDetailsCellType.AttributeItem
        )
    )

    myInfo.sharingDetails?.let { sharingDetails ->
        if (sharingDetails.size > 0) {
            attributeDetailsList.add(
                MyInfoAttributeDetails(
                    context?.getString(R.string.myinfodetails_shared_with_name),
                    "",
                    "",
                    MyInfoDetailsCellType.RpSectionHeader
                )
            )

            for (sharingDetail in sharingDetails) {
                attributeDetailsList.add(
                    MyInfoAttributeDetails(
                        DateFormat.getDateInstance(DateFormat.LONG)
                            .format(sharingDetail.shareDate),
                        sharingDetail.rpInfo?.displayName,
                        sharingDetail.rpInfo?.wordmarkUri,
                        MyInfoDetailsCellType.RpItem
                    )
                )
            }
        }
    }

    return attributeDetailsList
}
