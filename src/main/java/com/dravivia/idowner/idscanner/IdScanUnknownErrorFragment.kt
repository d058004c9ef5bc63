/*
 * Shows the screen for an unknown ID-scan failure and passes its two button taps to the host
 * activity. onAttach stores the host as the listener, and onActivityCreated, which runs after the
 * layout is inflated, binds the do-it-later and retry buttons to it.
 */
package com.dravivia.idowner.idscanner

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dravivia.idowner.R
import com.dravivia.idowner.ui.NegativeButton
import com.dravivia.idowner.ui.PositiveButton

class IdScanUnknownErrorFragment : Fragment() {

    interface IdScanUnknownErrorActionListener {
        fun retry()
        fun doItLater()
    }

    private var idScanUnknownErrorActionListener: IdScanUnknownErrorActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            idScanUnknownErrorActionListener = context as IdScanUnknownErrorActionListener
        } catch (ex: ClassCastException) {
            // The exception is rethrown with the host's class name, so a host that lacks the
            // interface fails as soon as the fragment attaches rather than on a later tap.
            throw ClassCastException("${activity?.javaClass?.simpleName} must implement " +
                    "${IdScanUnknownErrorActionListener::class.java.simpleName} to handle actions from Id Scan Result.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.id_scan_failure_unknown_fragment, container,false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When onAttach has completed, the listener is set and both buttons get bound. view!!
        // depends on onCreateView having already returned the inflated layout.
        idScanUnknownErrorActionListener?.run {
            view!!.findViewById<NegativeButton>(R.id.id_scan_failure_unknown_action_do_it_later).setOnClickListener{ doItLater() }
            view!!.findViewById<PositiveButton>(R.id.id_scan_failure_unknown_action_retry_positive).setOnClickListener{ retry() }
        }
    }

}
