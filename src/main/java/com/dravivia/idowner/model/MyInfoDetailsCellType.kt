/*
 * Marks each MyInfo row as an attribute or relying-party header or item.
 */
package com.dravivia.idowner.model

internal enum class MyInfoDetailsCellType {
    AttributeSectionHeader,
    AttributeItem,
    RpSectionHeader,
    RpItem
}
