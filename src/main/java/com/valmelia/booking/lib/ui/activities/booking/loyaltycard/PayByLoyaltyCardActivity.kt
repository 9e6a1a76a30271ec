/*
 * Lets the user choose how much of a booking to pay with a loyalty card and returns that amount to
 * the calling screen. onCreate wires the amount field, the Done and skip buttons and the info icon
 * to PayByLoyaltyCardPresenter. It then hands the presenter the card, initial amount and total
 * price from the intent. The presenter parses and checks the amount, then calls back through the
 * PayByLoyaltyCardView methods below to fill fields, show errors, toggle Done and finish with a
 * result.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valmelia.booking.lib.R
import app.booking.lib.core.ui.base.BaseActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import com.jakewharton.rxbinding.view.RxView
import com.valmelia.booking.lib.exception.BookingErrorResolver
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.ui.view.EchoToolbar
import com.valmelia.booking.lib.utils.common.ServiceLocator
import com.valmelia.booking.lib.utils.rx.ClickTransformers
import com.valmelia.booking.lib.utils.views.moveCursorToEnd
import com.valmelia.booking.lib.utils.views.setVisible
import com.valmelia.booking.lib.utils.views.setupToolbar
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent

class PayByLoyaltyCardActivity : BaseActivity(), PayByLoyaltyCardView {

    @InjectPresenter
    lateinit var payByLoyaltyCardPresenter: PayByLoyaltyCardPresenter

    companion object {
        const val EXTRA_LOYALTY_CARD = "extra_loyalty_card"
        const val EXTRA_AMOUNT = "extra_amount"
        const val EXTRA_PRICE = "extra_price"
        /**
         * Key of the result extra; both Done and skip finish with RESULT_OK and a Double stored
         * here, 0.0 for skip.
         */
        const val EXTRA_LOYALTY_CARD_AMOUNT = "extra_loyalty_card_amount"

        /**
         * Builds the only intent whose extras this screen reads; the cast picks the Parcelable
         * overload so getParcelableExtra can read the card back.
         */
        @JvmStatic
        fun createIntent(context: Context, loyaltyCard: LoyaltyCard, initialAmount: Double, totalPrice: Double): Intent {
            return Intent(context, PayByLoyaltyCardActivity::class.java)
                    .putExtra(EXTRA_LOYALTY_CARD, loyaltyCard as Parcelable)
                    .putExtra(EXTRA_AMOUNT, initialAmount)
                    .putExtra(EXTRA_PRICE, totalPrice)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_by_loyalty_card)
        setupToolbar(findViewById<EchoToolbar>(R.id.echoToolbar), R.string.pay_by_loyalty_card)

        // add listener for change amount
        RxTextView.editorActionEvents(findViewById<EditText>(R.id.editLoyaltyCardAmount)) { event: TextViewEditorActionEvent? ->
            event != null && event.actionId() == EditorInfo.IME_ACTION_DONE
        }
            .subscribe {
                // Only the keyboard's Done action passes the handler above, and it submits the
                // field the same way as the Done button.
                payByLoyaltyCardPresenter.onAmountEntered(findViewById<EditText>(R.id.editLoyaltyCardAmount).text.toString())
            }

        // textChanges emits the current text on subscription and after every edit, including text
        // set by showAmount or clearAmountField. As a result, the Done button is enabled exactly
        // when the field is not blank.
        RxTextView.textChanges(findViewById<EditText>(R.id.editLoyaltyCardAmount))
                .subscribe {
                    payByLoyaltyCardPresenter.onAmountTextChanged(findViewById<EditText>(R.id.editLoyaltyCardAmount).text.toString())
                }

        // click listener for do not use card
        RxView.clicks(findViewById<Button>(R.id.buttonDoNotUseCard))
            .compose(ClickTransformers.throttleClicks())
            .subscribe {
                // Skipping returns 0.0 as the amount.
                payByLoyaltyCardPresenter.skipPayment()
            }

        // click listener for done button
        RxView.clicks(findViewById<Button>(R.id.buttonDone))
            .compose(ClickTransformers.throttleClicks())
            .subscribe {
                payByLoyaltyCardPresenter.onAmountEntered(findViewById<EditText>(R.id.editLoyaltyCardAmount).text.toString())
            }

        // click listener for info icon
        RxView.clicks(findViewById<ImageView>(R.id.iconInfo))
                .compose(ClickTransformers.throttleClicks())
                .subscribe {
                    payByLoyaltyCardPresenter.onInfoRequested()
                }

        // initialize
        val presenter = payByLoyaltyCardPresenter
        // Without a card, the method returns before initialize, so no amount or balance is shown.
        val loyaltyCard = intent.getParcelableExtra<LoyaltyCard>(EXTRA_LOYALTY_CARD) ?: return
        // A missing amount or price reads as 0.0, and an amount of 0.0 leaves the field empty.
        val amount = intent.getDoubleExtra(EXTRA_AMOUNT, 0.0)
        val price = intent.getDoubleExtra(EXTRA_PRICE, 0.0)
        // Passed to the presenter as its formatter for currency text.
        val resourceStrings = ServiceLocator.getDefaultInstance().formatUtilities

        presenter.initialize(loyaltyCard, amount, price, resourceStrings)
    }

    override fun openLoyaltyCardInfo(loyaltyCard: LoyaltyCard) {
        startActivity(LoyaltyCardInfoActivity.createIntent(this, loyaltyCard))
    }

    override fun showBalance(formatCurrency: String) {
        findViewById<TextView>(R.id.textBalance).text = formatCurrency
    }

    /**
     * The cursor is moved to the end so further typing appends to the prefilled amount.
     */
    override fun showAmount(formatCurrency: String) {
        findViewById<EditText>(R.id.editLoyaltyCardAmount).setText(formatCurrency)
        findViewById<EditText>(R.id.editLoyaltyCardAmount).moveCursorToEnd()
    }

    override fun clearAmountField() {
        findViewById<EditText>(R.id.editLoyaltyCardAmount).setText(null)
        findViewById<EditText>(R.id.editLoyaltyCardAmount).moveCursorToEnd()
    }

    /**
     * Puts the amount under EXTRA_LOYALTY_CARD_AMOUNT and closes the screen with RESULT_OK.
     */
    override fun returnResult(amount: Double) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LOYALTY_CARD_AMOUNT, amount))
        finish()
    }

    /**
     * The message comes from BookingErrorResolver and the warning container is made visible;
     * nothing in this screen hides it again.
     */
    override fun showError(bookingException: BookingException) {
        findViewById<TextView>(R.id.information).text = BookingErrorResolver().getErrorMessage(bookingException)
        findViewById<View>(R.id.containerWarning).setVisible(true)
    }

    override fun setDoneEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.buttonDone).isEnabled = enabled
    }
}
