/*
 * Collects a cardholder name and card details, turns them into a Stripe token, and sends that
 * token to the backend for authorization before moving to the next step. When the request needs
 * payment, onCreate first fetches a payment key, and only then does the state become API_KEY_OK
 * and the inputs unlock. Pressing pay creates a token with that key. The token callback posts the
 * token id with the request id through PostPaymentCardTokenTask. Its result either marks the step
 * AUTHORIZED and continues, or returns to API_KEY_OK and shows an error dialog. Input listeners
 * enable the pay button only while isInputValid holds.
 */
package com.dravivia.idowner.step

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.dravivia.idowner.R
import com.dravivia.idowner.model.ApiServiceKey
import com.dravivia.idowner.model.PaymentAuthorizationResult
import com.dravivia.idowner.model.PaymentCardError
import com.dravivia.idowner.model.PaymentCardToken
import com.dravivia.idowner.task.GetApiServiceKeyPaymentTask
import com.dravivia.idowner.task.GetApiServiceKeyTask
import com.dravivia.idowner.task.PostPaymentCardTokenTask
import com.dravivia.idowner.task.ReportErrorAction
import com.dravivia.idowner.ui.MessageFragment
import com.dravivia.idowner.ui.PositiveButton
import com.dravivia.idowner.ui.UI
import com.dravivia.idowner.ui.custom.stripe.CustomCardInputWidget
import com.dravivia.idowner.utils.BitmapUtils
import com.dravivia.idowner.utils.ImageUtils
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.exception.CardException
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputListener

import org.json.JSONException

class PaymentStep : InputStepBaseActivity(), CardInputListener, TokenCallback, PostPaymentCardTokenTask.ResultHandler, CustomCardInputWidget.InputTextChangeListener {

    /**
     * Key returned by the backend for the Stripe client; tryGetAndPostCardToken does nothing while
     * it is null.
     */
    private var paymentApiKey: String? = null
    /**
     * Picasso holds targets by weak reference, so this field keeps the logo callback reachable
     * until the bitmap arrives.
     */
    private var logoTarget: Target? = null
    private var paymentCardToken: Token? = null
    /**
     * Drives which widgets are enabled and whether an API error closes the screen: INITIAL before
     * the key arrives, API_KEY_OK while the form is editable, AUTHORIZED once payment succeeded.
     */
    private var state = State.INITIAL

    /**
     * True only when the trimmed name is non-empty and the widget yields a card that passes
     * validateCard; a name of only spaces trims to "" and keeps pay disabled.
     */
    private val isInputValid: Boolean
        get() {
            val cardInput = findViewById<CustomCardInputWidget>(R.id.payment_card_input)
            val card = cardInput.card
            return cardName.isNotEmpty() && card != null && card.validateCard()
        }

    private val cardName: String
        get() = findViewById<TextInputEditText>(R.id.payment_name_input_field).text?.toString()?.trim() ?: ""

    private enum class State {
        INITIAL,
        API_KEY_OK,
        AUTHORIZED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment)
        val context = this

        val toolbar = findViewById<Toolbar>(R.id.payment_actionbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.navigation_tint))

        // The logo is loaded only for a non-empty wordmark URI and scaled to 30 dp tall. A scaling
        // failure is only printed, so the screen still works without a logo.
        rqst.rp?.let { rp ->
            if (rp.wordmarkUri != null && rp.wordmarkUri!!.isNotEmpty()) {
                Picasso.with(context).load(rp.wordmarkUri).placeholder(R.drawable.ic_description_black_24dp).into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        try {
                            val scaled = BitmapUtils.scaleForHeight(bitmap, UI.dpToPx(30f))
                            val logo = BitmapDrawable(resources, scaled)
                            findViewById<Toolbar>(R.id.payment_actionbar).logo = logo
                        } catch (iae: IllegalArgumentException) {
                            iae.printStackTrace()
                        }
                    }

                    override fun onBitmapFailed(errorDrawable: Drawable?) {}

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                }.also { logoTarget = it })
            }
        }

        setSupportActionBar(findViewById(R.id.payment_actionbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        val drawable = ImageUtils.getTintedDrawable(context, R.drawable.ic_arrow_back_white_24dp, R.color.tint)
        actionBar?.setHomeAsUpIndicator(drawable)

        // Fills the label through a format string with the plan's label number and its total step
        // count.
        findViewById<TextView>(R.id.payment_step_number).text = String.format(getString(R.string.step_base_number_of), plan.getStepNumberForLabel(), plan.stepCount)
        findViewById<TextInputEditText>(R.id.payment_name_input_field).hint = getString(R.string.payment_card_name_holder)
        findViewById<CustomCardInputWidget>(R.id.payment_card_input).setCardInputListener(this)
        findViewById<CustomCardInputWidget>(R.id.payment_card_input).setInputTextChangeListener(this)
        listenForNameChange()

        // Without a needed payment no key is fetched, so the state stays INITIAL, paymentApiKey
        // stays null, and pressing pay does nothing.
        if (rqst.needsPayment()) {
            findViewById<PositiveButton>(R.id.payment_action_pay).text = String.format(getString(R.string.payment_action_pay), rqst.getLocalizedPayment(context))
            findViewById<TextView>(R.id.payment_amount).text = String.format(getString(R.string.payment_amount_label), rqst.getLocalizedPayment(context))
            // We need to get the api key to satisfy the payment and stripe sdk.
            getPaymentApiKey()
        }

        val nameInputField = findViewById<TextInputEditText>(R.id.payment_name_input_field)

        // Focusing the name field shows the card front; onFocusChange shows the back only for the
        // CVC field.
        nameInputField.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<ImageView>(R.id.payment_card_side_image).setImageDrawable(getDrawable(R.drawable.payment_card_front))
            }
        }

        findViewById<PositiveButton>(R.id.payment_action_pay).setOnClickListener { v -> tryGetAndPostCardToken() }

    }

    /**
     * Shows the spinner and disables all three inputs, so no second token request can start while
     * one is in flight.
     */
    private fun setBusy() {
        findViewById<ProgressBar>(R.id.payment_busy).visibility = View.VISIBLE
        findViewById<TextInputEditText>(R.id.payment_name_input_field).isEnabled = false
        findViewById<CustomCardInputWidget>(R.id.payment_card_input).isEnabled = false
        findViewById<PositiveButton>(R.id.payment_action_pay).isEnabled = false
    }

    /**
     * Always hides the spinner first. API_KEY_OK re-enables the inputs and sets pay from
     * isInputValid. AUTHORIZED calls setBusy, which shows the spinner again and keeps the form
     * locked while the step moves on.
     */
    private fun setState(state: State) {
        this.state = state
        findViewById<ProgressBar>(R.id.payment_busy).visibility = View.GONE
        if (this.state == State.API_KEY_OK) {
            findViewById<TextInputEditText>(R.id.payment_name_input_field).isEnabled = true
            findViewById<CustomCardInputWidget>(R.id.payment_card_input).isEnabled = true
            findViewById<PositiveButton>(R.id.payment_action_pay).isEnabled = isInputValid
        } else if (this.state == State.AUTHORIZED) {
            setBusy()
        }
    }

    /**
     * Success stores the key and unlocks the form. Failure reaches handleApiError while the state
     * is still INITIAL, so clicking the error dialog finishes the activity.
     */
    private fun getPaymentApiKey() {
        setBusy()
        val apiService = app.apiService!!
        GetApiServiceKeyPaymentTask(apiService, object : GetApiServiceKeyTask.ResultHandler {
            override fun onSuccess(apiServiceKey: ApiServiceKey) {
                paymentApiKey = apiServiceKey.key
                setState(State.API_KEY_OK)
            }

            override fun onApiError(throwable: Throwable) {
                handleApiError(throwable)
            }
        }).execute()
    }

    /**
     * Only the token id and request id are sent; the result arrives in this class's
     * onSuccess(PaymentAuthorizationResult) or onApiError.
     */
    private fun postCardToken(token: Token) {
        setBusy()
        val postPaymentCardTokenTask = PostPaymentCardTokenTask(app.apiService)
        postPaymentCardTokenTask.setHandler(this)
        postPaymentCardTokenTask.execute(PaymentCardToken(token.id, rqst.id))
    }

    private fun tryEnablePay() {
        val payButton = findViewById<PositiveButton>(R.id.payment_action_pay)
        payButton.isEnabled = isInputValid
    }

    /**
     * Checks run in order: key present, input valid, card non-null. The trimmed name is copied
     * onto the card so the token carries the cardholder name, and Stripe answers through
     * onSuccess(Token?) or onError.
     */
    private fun tryGetAndPostCardToken() {
        if (paymentApiKey != null) {
            if (isInputValid) {
                setBusy()
                val card = findViewById<CustomCardInputWidget>(R.id.payment_card_input).card
                if (card != null) {
                    val cardName = findViewById<TextInputEditText>(R.id.payment_name_input_field)
                    card.name = cardName.text?.toString()?.trim()
                    val stripe = Stripe(this, paymentApiKey)
                    stripe.createToken(card, this)
                }
            }
        }
    }

    private fun showCreateTokenError() {
        showMessageCard(MessageFragment.CreateArguments(
                getString(R.string.payment_error_tokenize_title),
                getString(R.string.payment_error_tokenize_message)))
    }

    private fun showAuthorizeCardError() {
        showMessageCard(MessageFragment.CreateArguments(
                getString(R.string.payment_error_authorize_title),
                getString(R.string.payment_error_authorize_message)))
    }

    /**
     * The error carries resource ids for its title and message, which getString resolves here.
     */
    private fun showCardError(error: PaymentCardError) {
        showMessageCard(MessageFragment.CreateArguments(
                getString(error.errorTitle),
                getString(error.errorMessage!!)))
    }

    /**
     * Every error dialog on this screen is shown under the same "card error" fragment tag.
     */
    private fun showMessageCard(messageBundle: Bundle) {
        val cardErrorMessage = MessageFragment()
        cardErrorMessage.arguments = messageBundle
        cardErrorMessage.show(supportFragmentManager, "card error")
    }

    /**
     * Only in INITIAL, when the form was never usable, does the dialog click close the activity;
     * in later states the user stays on the form to retry.
     */
    private fun handleApiError(throwable: Throwable) {
        Log.e(TAG, "onApiError: $throwable")
        var clickListener: DialogInterface.OnClickListener? = null
        if (state == State.INITIAL) {
            clickListener = DialogInterface.OnClickListener { _, _ -> finish() }
        }
        ReportErrorAction.fromServiceThrowable(throwable, app, clickListener).execute()
    }

    private fun listenForNameChange() {
        if (findViewById<TextInputEditText>(R.id.payment_name_input_field) != null) {
            findViewById<TextInputEditText>(R.id.payment_name_input_field).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    tryEnablePay()
                }
            })
        }
    }

    /**
     * A missing or empty token id is treated as a tokenization failure and nothing is posted.
     */
    override fun onSuccess(token: Token?) {
        if (token?.id == null || token.id.isEmpty()) {
            showCreateTokenError()
        } else {
            postCardToken(token)
        }
    }

    /**
     * Both branches first return to API_KEY_OK so the form is editable again. Card errors from
     * Stripe show the tokenization dialog, and any other exception goes through the general
     * API-error reporting.
     */
    override fun onError(error: Exception) {
        if (error is CardException) {
            setState(State.API_KEY_OK)
            showCreateTokenError()
        } else {
            setState(State.API_KEY_OK)
            onApiError(error)
        }
    }

    /**
     * Success needs an authorization whose isAuthorized is true. Otherwise errors are checked in
     * order: an explicit card error first, then a missing authorization reported as a
     * JSONException through the API-error path, then a plain decline.
     */
    override fun onSuccess(result: PaymentAuthorizationResult) {
        val authorization = result.authorization
        if (authorization != null && authorization.isAuthorized) {
            setState(State.AUTHORIZED)
            super.continueButtonClicked()
        } else {
            setState(State.API_KEY_OK)
            if (result.error != null) {
                showCardError(result.error!!)
            } else if (authorization == null) {
                onApiError(JSONException("PaymentCardAuthorization should have either error or authorization."))
            } else if (!authorization.isAuthorized) {
                showAuthorizeCardError()
            }
        }
    }

    override fun onApiError(throwable: Throwable) {
        handleApiError(throwable)
    }

    /**
     * The widget reports the focused field as a string; only "focus_cvc" flips the image to the
     * card back.
     */
    override fun onFocusChange(focusField: String) {
        if (focusField == "focus_cvc") {
            findViewById<ImageView>(R.id.payment_card_side_image).setImageDrawable(getDrawable(R.drawable.payment_card_back))
        } else {
            findViewById<ImageView>(R.id.payment_card_side_image).setImageDrawable(getDrawable(R.drawable.payment_card_front))
        }
    }

    /**
     * Each completion callback and each text change re-evaluates the pay button through
     * tryEnablePay.
     */
    override fun onCardComplete() {
        tryEnablePay()
    }

    override fun onExpirationComplete() {
        tryEnablePay()
    }

    override fun onCvcComplete() {
        tryEnablePay()
    }

    override fun onInputTextChanged() {
        tryEnablePay()
    }

    override fun onPostalCodeComplete() {
        // Unused
    }

    companion object {
        // Logcat tag
        private val TAG = PaymentStep::class.java.simpleName
    }
}
