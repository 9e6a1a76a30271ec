package app.booking.lib.payment;

/**
 * The payment provider's settings for the screens that pay; injected where a payment may start.
 */
public class JudoSettings {
}
