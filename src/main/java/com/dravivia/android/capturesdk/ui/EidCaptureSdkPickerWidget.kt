/*
 * A horizontal row made of a rounded icon box, a title with an instruction line beneath it, and a
 * hidden Spinner that holds the actual choices. init builds the views, reads the optional XML
 * attributes and pushes them through the property setters, which update the child views and
 * request a new layout. Tapping the text area opens the spinner and then shows it in place of the
 * texts. Subclasses install their adapter through setPickerAdapter and pass the cell text color to
 * it by overriding setAdapterCellTextColor.
 */
package com.dravivia.android.capturesdk.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravivia.android.capturesdk.R

abstract class EidCaptureSdkPickerWidget : LinearLayout {

    /**
     * Spinner mode, dialog unless set through the attributes.
     */
    private var pickerMode: Int = Spinner.MODE_DIALOG

    /**
     * Vertical column holding the title and the instruction label; it is also the tap target that
     * opens the spinner.
     */
    private val pickerInfoContainer: LinearLayout = LinearLayout(context)

    /**
     * Spinner element that presents the list of items.
     * Hidden by default and shown when the user clicks on the instructions layout.
     */
    var pickerSpinner: Spinner? = null

    /**
     * Instruction label shown under the picker title.
     * See [pickerInstructionLabelText]
     */
    private var pickerInstructionLabel = TextView(context)

    /**
     * Main text of the picker.
     * See [pickerTitleText]
     */
    private val pickerTitle = TextView(context)

    /**
     * Rounded background layout that holds the picker icon
     */
    protected val pickerIconBackground = FrameLayout(context)
    protected val pickerIcon = ImageView(context)

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Runs from each constructor after all property initializers, so pickerSpinner stays null
     * until the Spinner is created further down; defStyleAttr and defStyleRes default to 0 for the
     * shorter constructors.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        orientation = HORIZONTAL

        pickerInfoContainer.orientation = VERTICAL

        gravity = Gravity.CENTER_VERTICAL
        // Padding and margins in this method are raw pixel values.
        setPadding(10, 0, 10, 0)

        pickerIconBackground.setBackgroundResource(R.drawable.picker_icon_background)

        val left = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        left.marginEnd = 80
        left.marginStart = 50

        val layoutParamsIcon = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParamsIcon.gravity = Gravity.CENTER

        pickerIconBackground.addView(pickerIcon, layoutParamsIcon)

        // Children go in as icon box, then text column, and later the spinner, so the spinner
        // takes the space to the right of the icon once the texts are hidden.
        addView(pickerIconBackground, left)
        addView(pickerInfoContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        pickerInfoContainer.addView(pickerTitle, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        pickerInfoContainer.addView(pickerInstructionLabel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        pickerInfoContainer.gravity = Gravity.CENTER_VERTICAL

        // Defaults used when attrs is null or an attribute is absent: black colors, empty texts,
        // dialog mode and the accent color for the icon box.
        var textStrColor = Color.BLACK
        var instructionStr: CharSequence = ""
        var titleStr: CharSequence = ""
        var labelTextColor = Color.BLACK
        var titleTextColor = Color.BLACK
        var promptString: CharSequence = ""
        var pickerIconBackgroundColor = ContextCompat.getColor(context, R.color.colorAccent)

        if (attrs != null) {
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.EidCaptureSdkPickerWidget, defStyleAttr, defStyleRes
            )
            // recycle in finally returns the TypedArray even if reading an attribute throws.
            try {
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_mode)) {
                    pickerMode = typedArray.getInt(R.styleable.EidCaptureSdkPickerWidget_eid_picker_mode,
                        Spinner.MODE_DIALOG)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_cell_text_color)) {
                    textStrColor = typedArray.getInt(R.styleable.EidCaptureSdkPickerWidget_eid_picker_cell_text_color,
                        Color.BLACK)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_instruction_text)) {
                    instructionStr = typedArray.getText(R.styleable.EidCaptureSdkPickerWidget_eid_picker_instruction_text)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_show_picker_action_text)) {
                    titleStr = typedArray.getText(R.styleable.EidCaptureSdkPickerWidget_eid_picker_show_picker_action_text)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_instruction_text_color)) {
                    labelTextColor = typedArray.getInt(R.styleable.EidCaptureSdkPickerWidget_eid_picker_instruction_text_color,
                        Color.BLACK)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_show_picker_action_text_color)) {
                    titleTextColor = typedArray.getInt(R.styleable.EidCaptureSdkPickerWidget_eid_picker_show_picker_action_text_color,
                        Color.BLACK)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_prompt)) {
                    promptString = typedArray.getText(R.styleable.EidCaptureSdkPickerWidget_eid_picker_prompt)
                }
                if (typedArray.hasValue(R.styleable.EidCaptureSdkPickerWidget_eid_picker_icon_background_color)) {
                    pickerIconBackgroundColor = typedArray.getInt(R.styleable.EidCaptureSdkPickerWidget_eid_picker_icon_background_color, ContextCompat.getColor(context, R.color.colorAccent)
                    )
                }
            } finally {
                typedArray.recycle()
            }
        }

        // Created only now because the mode read from XML has to be passed to the Spinner
        // constructor and cannot be changed afterwards.
        pickerSpinner = Spinner(context, pickerMode)
        // Remove Spinner default background tint
        pickerSpinner?.background?.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Load values from custom attributes
        cellTextColor = textStrColor
        // These assignments run after the Spinner exists so the pickerPrompt setter can reach it;
        // the cellTextColor assignment just above calls the subclass's setAdapterCellTextColor
        // while no adapter is set yet.
        pickerInstructionLabelText = instructionStr
        pickerTitleText = titleStr
        pickerInstructionLabelTextColor = labelTextColor
        pickerTitleTextColor = titleTextColor
        pickerPrompt = promptString
        // The tint setter works on pickerIconBackground's background, which has to be set from
        // picker_icon_background earlier in init.
        this.pickerIconBackgroundColor = pickerIconBackgroundColor

        addView(pickerSpinner, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        pickerInstructionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        pickerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // The cast holds because the label was added to a LinearLayout above, which gave it
        // LinearLayout.LayoutParams.
        val labelLayoutParams = pickerInstructionLabel.layoutParams as LinearLayout.LayoutParams
        labelLayoutParams.setMargins(0, 15, 0, 0)
        pickerInstructionLabel.layoutParams = labelLayoutParams
        pickerInstructionLabel.alpha = 0.5f

        pickerSpinner?.id = R.id.picker_spinner_id
        pickerInfoContainer.id = R.id.picker_action_show_picker_id
        pickerInstructionLabel.id = R.id.picker_label_id
        pickerIcon.id = R.id.picker_icon_id

        // Default view should have spinner element hidden and custom instructions visible
        pickerInfoContainer.visibility = View.VISIBLE
        pickerSpinner?.visibility = View.GONE

        // Add on click listener attribute to the pickerInfoContainer
        pickerInfoContainer.setOnClickListener(object : OnClickListener {

            // Show the picker dialog by executing the spinner performClick
            // and hide the pickerInfoContainer that show the instruction text
            override fun onClick(v: View?) {
                // performClick opens the spinner's dialog or dropdown, then the text column is
                // hidden and the spinner shown in its place; nothing in this class switches them
                // back.
                pickerSpinner?.performClick()
                pickerInfoContainer.visibility = View.GONE
                pickerSpinner?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Example: an adapter with count 1 (or 0) leaves the spinner visible and disabled with no
     * selection listener, so the item is shown but no selection is reported; with count 2 or more
     * the texts stay in front and the listener is attached.
     */
    protected fun setPickerAdapter(adapter: BaseAdapter, itemSelectedListener: AdapterView.OnItemSelectedListener) {
        pickerSpinner?.adapter = adapter

        if (adapter.count <= 1) {
            // set state as disabled
            pickerInfoContainer.visibility = View.GONE
            pickerSpinner?.visibility = View.VISIBLE
            pickerSpinner?.isEnabled = false
        } else {
            pickerSpinner?.onItemSelectedListener = itemSelectedListener
        }
    }

    abstract fun setAdapterCellTextColor(color: Int)

    /**
     * Each property setter below stores the value, pushes it to its child view or adapter, then
     * calls invalidate and requestLayout so the widget redraws and is measured again.
     */
    var cellTextColor: Int = Color.BLACK
        set(value) {
            field = value
            setAdapterCellTextColor(value)
            invalidate()
            requestLayout()
        }

    public var pickerInstructionLabelText: CharSequence = ""
        set(value) {
            field = value
            pickerInstructionLabel.text = value
            invalidate()
            requestLayout()
        }

    public var pickerTitleText: CharSequence = ""
        set(value) {
            field = value
            pickerTitle.text = value
            invalidate()
            requestLayout()
        }

    /**
     * The prompt is the title of the Spinner's dialog; while pickerSpinner is null the value stays
     * in the field and is not forwarded.
     */
    public var pickerPrompt: CharSequence = ""
        set(value) {
            field = value
            pickerSpinner?.prompt = value
            invalidate()
            requestLayout()
        }

    public var pickerInstructionLabelTextColor: Int = Color.BLACK
        set(value) {
            field = value
            pickerInstructionLabel.setTextColor(value)
            invalidate()
            requestLayout()
        }

    public var pickerTitleTextColor: Int = Color.BLACK
        set(value) {
            field = value
            pickerTitle.setTextColor(value)
            invalidate()
            requestLayout()
        }

    /**
     * Set the picker icon background color
     */
    public var pickerIconBackgroundColor: Int = ContextCompat.getColor(context, R.color.colorAccent)
        set(value) {
            // The initializer writes the backing field directly, so the tint is applied only when
            // this setter runs, as it does at the end of init.
            field = value
            setRoundedCornerBackgroundColor(value, pickerIconBackground)
            invalidate()
            requestLayout()
        }

    /**
     * Tints the background of the given view with the given color.
     */
    internal fun setRoundedCornerBackgroundColor(color: Int, view: View) {
        // SRC_ATOP paints the color only where the drawable is opaque, which keeps its rounded
        // shape; the view must already have a background.
        val background = view.background
        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
