/*
 * ViewModel factory that builds Covid19BadgeViewModel around the given NetworkRepository, passing
 * it through the constructor. It accepts that class or any supertype of it, and throws
 * IllegalArgumentException for any other class.
 */
package com.dravivia.idowner.ui.covid.badge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dravivia.idowner.data.NetworkRepository

class Covid19BadgeViewModelFactory(private val networkRepository: NetworkRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(Covid19BadgeViewModel::class.java)) {
            return Covid19BadgeViewModel(networkRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
