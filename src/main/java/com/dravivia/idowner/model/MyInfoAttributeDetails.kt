package com.dravivia.idowner.model

/**
 * The base presenter model we must use as input to our MyInfo render list
 *
 * @property label String?
 * @property value String?
 * @property rpImageUrl String?
 * @property cellType MyInfoDetailsCellType
 * @constructor
 */
internal data class MyInfoAttributeDetails(
    val label: String?,
    val value: String?,
    val rpImageUrl: String?,
    val cellType: MyInfoDetailsCellType
)
