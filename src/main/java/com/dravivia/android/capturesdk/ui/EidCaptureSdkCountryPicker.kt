/*
 * A picker widget that fills its spinner with country entries built from a list of codes and
 * reports each selection to countrySelectionListener. loadCountries turns the codes into sorted
 * CountryInformation entries and installs an EidCountryPickerAdapter through setPickerAdapter.
 * setSelection and setAdapterCellTextColor cast the spinner's adapter to that type, so they depend
 * on loadCountries having run first.
 */
package com.dravivia.android.capturesdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView

import com.dravivia.android.capturesdk.R
import com.dravivia.android.capturesdk.adapter.EidCountryPickerAdapter
import com.dravivia.android.capturesdk.model.CountryInformation
import com.dravivia.android.capturesdk.model.getSortedCountriesInformation

class EidCaptureSdkCountryPicker : EidCaptureSdkPickerWidget {
    interface CountrySelectionListener {
        fun onCountrySelected(countryInformation: CountryInformation)
    }

    var countrySelectionListener: CountrySelectionListener? = null

    constructor(context: Context) : super(context){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        init(context)
    }

    /**
     * Runs from every constructor after the superclass constructor returns. The padding is 25
     * pixels on each side.
     */
    private fun init(context: Context) {
        pickerIcon.setImageResource( R.drawable.icon_location)
        pickerIconBackground.setPadding(25, 25, 25, 25)
    }

    override fun setAdapterCellTextColor(color: Int) {
        // Does nothing when no adapter is set. Any adapter that is set must be an
        // EidCountryPickerAdapter, or the cast throws.
        pickerSpinner?.adapter?.let { adapter ->
            (adapter as EidCountryPickerAdapter).setCellTextColor(color)
        }
    }

    fun loadCountries(countriesList: List<String>) {
        // The sorted list shadows the parameter. When the current locale's country is among the
        // codes, it appears first and again in its sorted position.
        val countriesList = getSortedCountriesInformation(context, countriesList.toMutableList())
        populateCountrySelector(countriesList)
    }

    private fun populateCountrySelector(countriesList: List<CountryInformation>){
        val adapter = EidCountryPickerAdapter(context, countriesList, cellTextColor)
        val showSelected = object : AdapterView.OnItemSelectedListener{
            // The adapter is read back from the parent view, and the chosen entry is passed to the
            // listener only when one is set.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val parentAdapter = (parent.adapter as EidCountryPickerAdapter)
                val selectedItem = parentAdapter.getItem(position)
                countrySelectionListener?.onCountrySelected(selectedItem)
            }

            override fun onNothingSelected(parent: AdapterView<*>) { }
        }
        setPickerAdapter(adapter, showSelected)
    }

    fun setSelection(selectedCountry: CountryInformation) {
        // Throws if no adapter has been set, because a null adapter cannot be cast. A -1 position
        // leaves the current selection unchanged.
        val position = (pickerSpinner?.adapter as EidCountryPickerAdapter).getItemPosition(selectedCountry)
        if (position != -1) {
            // Passing true asks the spinner to animate the change.
            pickerSpinner?.setSelection(position, true)
        }
    }

}
