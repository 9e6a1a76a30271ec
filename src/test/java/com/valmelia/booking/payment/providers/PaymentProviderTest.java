/*
 * Tests the payment gateway against a local booking server: token payments and pre-authorisations,
 * voiding a receipt with a tip, and a payment held for 3-D Secure. setUp signs in the private
 * profile, stores a saved card for the payment consumer reference and builds the shared payment
 * parameters. Every gateway callback goes to done, which stores its argument in outcome; pay
 * clears it, starts the call and waits for it to be set. JudoStandIn's paid flag decides whether
 * payments succeed, and tearDown resets it.
 */
package com.valmelia.booking.payment.providers;

import static com.valmelia.booking.lib.TestApp.await;
import static com.valmelia.booking.lib.TestApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.judopay.judokit.android.JudoStandIn;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import app.booking.core.payment.PaymentGateway;
import app.booking.core.payment.model.PaymentParams;
import app.booking.core.payment.model.ThreeDSRequired;
import app.judo.model.PaymentResult;
import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentProviderTest {

    private BookingServer server;
    private PaymentGateway gateway;
    private PaymentParams params;
    /**
     * Shared by all the callbacks and read by await's polling, so an atomic reference keeps the
     * value visible across threads.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    /**
     * Ann has a saved card, token "tok1".
     */
    @Before
    public void setUp() {
        server = TestApp.startServer();
        TestApp.signIn(Profile.PRIVATE);
        gateway = get(PaymentGateway.class);
        String reference = get(BookingPropertiesProvider.class).getPaymentConsumerReference();
        CreditCard card = new CreditCard();
        card.setCardToken("tok1_:_cons1");
        card.setNumber("3436");
        card.setConsumerReference(reference);
        get(WsClient.class).addCreditCard(card).toBlocking().single();
        // Amount 12.5 against the saved card's token and the consumer reference above; the server
        // stores it as "12.50".
        params = new PaymentParams(12.5, reference, "tok1", "1 High Street");
    }

    @After
    public void tearDown() {
        // The paid flag is set through a static call, so it is reset here so that later tests
        // start with declined payments again.
        JudoStandIn.setPaid(false);
        server.stop();
    }

    @Test
    public void paymentsAndPreAuthorisationsByTokenAreDeclinedUnlessPaidAndReceiptsVoided() {
        // A declined payment reaches the error callback, so pay returns the exception's message.
        String declined = pay(false).toString();
        assertEquals("The card was declined", declined);

        JudoStandIn.setPaid(true);
        String paid = ((PaymentResult) pay(false)).getReceiptId();
        assertEquals("Success", server.receipt(paid).result);
        assertEquals("12.50", server.receipt(paid).amount);
        String preAuth = ((PaymentResult) pay(true)).getReceiptId();
        assertEquals("PreAuth", server.receipt(preAuth).type);

        // Voiding with a 2.00 tip reports 12.50 plus 2.00, that is 14.50.
        assertEquals(new BigDecimal("14.50"), gateway.voidReceipt(paid, 7L, "tips", new BigDecimal("2.00"), "GBP").toBlocking().single().getAmount());
        assertTrue(server.receipt(paid).voided);
        // onErrorReturn turns the second void's error into a value, so single returns it instead
        // of throwing, and its original type names the cause.
        assertEquals("ALREADY_VOIDED", ((CommunicationException) gateway.voidReceipt(paid, 7L, null, null, null)
                .map(Object.class::cast).onErrorReturn(e -> e).toBlocking().single()).getOriginalType());
    }

    @Test
    public void aPaymentWaitsForThreeDSecure() {
        JudoStandIn.setPaid(true);
        // With 3-D Secure required, the payment does not complete but comes back as a
        // ThreeDSRequired, and its receipt stays Pending.
        server.requireThreeDSecure(true);
        ThreeDSRequired required = (ThreeDSRequired) pay(false);
        String receiptId = required.getCardVerificationModel().getReceiptId();
        assertEquals("Pending", server.receipt(receiptId).result);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Cleared because the earlier pay left its outcome set, which would end the await below at
        // once.
        outcome.set(null);
        // The gateway hands over its dialog and the host activity shows it; returning Unit
        // satisfies the Kotlin function type.
        gateway.handleRequired3ds(required, dialog -> {
            dialog.show(host.getSupportFragmentManager(), "3ds");
            return kotlin.Unit.INSTANCE;
        }, this::done, this::done);
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> outcome.get() != null);
        assertEquals(receiptId, ((PaymentResult) outcome.get()).getReceiptId());
        assertEquals("Success", server.receipt(receiptId).result);
    }

    /**
     * The payment's outcome: its result, its exception's message, or the 3-D Secure it waits for.
     */
    private Object pay(boolean preAuth) {
        // Cleared first so the await waits for this call's callback rather than a stale one.
        outcome.set(null);
        if (preAuth) {
            gateway.executePreAuthPayment(params, this::done, this::done, this::done);
        } else {
            // The same done method serves all three callbacks, so outcome holds whichever one the
            // gateway calls.
            gateway.executePayment(params, this::done, this::done, this::done);
        }
        await(() -> outcome.get() != null);
        // Exceptions become their message, so declined payments can be compared as text.
        return outcome.get() instanceof Exception ? ((Exception) outcome.get()).getMessage() : outcome.get();
    }

    /**
     * Returns Unit so the method reference matches the Kotlin function types the gateway takes.
     */
    private kotlin.Unit done(Object result) {
        outcome.set(result);
        return kotlin.Unit.INSTANCE;
    }
}
