package com.dravivia.idowner.step

import androidx.fragment.app.FragmentManager

/**
 * Wrap a function in a `FragmentManager.OnBackStackChangedListener` so it may be used
 * where the interface type is expected.
 */
internal class Covid19QuestionnaireStepSamAndroidxFragmentAppFragmentManagerOnBackStackChangedListenerClosure0 constructor(
    private val function: () -> Unit
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        this.function.invoke()
    }
}
