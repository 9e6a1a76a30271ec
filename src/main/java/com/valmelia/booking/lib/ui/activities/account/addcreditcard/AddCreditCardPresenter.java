/*
 * Turns a Judo payment result into a stored credit card by building a CreditCard from its card and
 * consumer details and posting it through WsClient. The request runs on an IO thread and its
 * callbacks run on the main thread. On success the card becomes the default card, credit becomes
 * the default payment type, and the view is told it succeeded. On failure the view is closed. Both
 * outcomes log a "saveCard" analytics event. setDependencies must run before saveJudoCard, because
 * the service fields are assigned nowhere else.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.JudoCardType;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import app.judo.model.PaymentResult;
import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class AddCreditCardPresenter extends MvpPresenter<AddCardView> {
    private BookingPropertiesProvider bookingPropertiesProvider;
    private LoginManager loginManager;
    private WsClient wsClient;
    private CreditCardManager creditCardManager;

    /**
     * Reads the end date as two-digit month then two-digit year and returns the first day of that
     * month. For example "0725" gives month index 6 and year 2025. The time of day is left as the
     * current time.
     */
    private Calendar parseExpiryDate(String date) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.set(Calendar.MONTH, parseExpiryMonth(date));
        c.set(Calendar.YEAR, parseExpiryYear(date));
        return c;
    }

    /**
     * Calendar months are zero-based, hence the minus one. Text that is not two digits makes
     * Integer.valueOf throw.
     */
    private int parseExpiryMonth(String date) {
        return Integer.valueOf(date.substring(0, 2)) - 1;
    }

    /**
     * The two-digit year is always placed in the 2000s, so "31" becomes 2031.
     */
    private int parseExpiryYear(String date) {
        return Integer.valueOf(date.substring(2, 4)) + 2000;
    }

    /**
     * Both the card details and the consumer details are dereferenced when the card is built, so
     * all three values must be non-null.
     */
    private boolean isJudoResultValid(PaymentResult result) {
        return result != null && result.getCardDetails() != null && result.getConsumerDetails() != null;
    }

    public void showMessage(String text) {
        getViewState().showMessage(text);
    }

    public void onCancel() {
        getViewState().close();
    }

    public void setDependencies(WsClient wsClient, CreditCardManager creditCardManager, BookingPropertiesProvider bookingPropertiesProvider, LoginManager loginManager) {
        this.wsClient = wsClient;
        this.creditCardManager = creditCardManager;
        this.bookingPropertiesProvider = bookingPropertiesProvider;
        this.loginManager = loginManager;
    }

    /**
     * An invalid result is only logged and nothing is sent. Otherwise the card is built, then
     * saved asynchronously.
     */
    public void saveJudoCard(PaymentResult result) {
        if (!isJudoResultValid(result)) {
            com.valmelia.booking.lib.log.AppLog.error(AddCreditCardPresenter.class.getSimpleName(), "Judo result is not valid, save is unable");
            return;
        }

        CreditCard creditCard = new CreditCard();
        // card token and consumer token joined into one stored token
        creditCard.setCardToken(result.getCardDetails().getToken() + "_:_" + result.getConsumerDetails().getConsumerToken());
        creditCard.setNumber(result.getCardDetails().getCardNumber());
        // The holder name comes from the logged-in user rather than from the Judo result, so a
        // current user must exist.
        creditCard.setHolderName(loginManager.getCurrentUser().getName());
        creditCard.setConsumerReference(bookingPropertiesProvider.getPaymentConsumerReference());
        creditCard.setExpirationDate(parseExpiryDate(result.getCardDetails().getEndDate()).getTime());
        // The Judo type number is used as an index into the declaration order of JudoCardType. A
        // value outside that range throws ArrayIndexOutOfBoundsException.
        creditCard.setType(JudoCardType.values()[result.getCardDetails().getType()].toCreditCardType());
        creditCard.setSave(true);
        creditCard.setBillingAddress("");
        creditCard.setPostcode("");

        // The network call runs on the IO scheduler, and results are observed on the main thread
        // so that view-state calls happen on the UI thread.
        wsClient.addCreditCard(creditCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(card -> {
                    // The card returned by the server, not the locally built one, becomes the
                    // default.
                    creditCardManager.setDefaultCreditCard(card);
                    BookingBusinessLogic.setDefaultPaymentType(PaymentType.CREDIT);
                    getViewState().onSuccess();

                    AnalyticsParams params = new AnalyticsParams();
                    params.putString("type", ResourceStrings.cardTypeName(creditCard.getType()));
                    params.putString("success", "true");
                    AnalyticsLogger.logEvent("saveCard", params.build());
                }, th -> {
                    // On error the screen closes without a message, and only the analytics event
                    // records the failure.
                    getViewState().close();

                    AnalyticsParams params = new AnalyticsParams();
                    params.putString("type", ResourceStrings.cardTypeName(creditCard.getType()));
                    params.putString("success", "false");
                    AnalyticsLogger.logEvent("saveCard", params.build());
                });
    }
}
