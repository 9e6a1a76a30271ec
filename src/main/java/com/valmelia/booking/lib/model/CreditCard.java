/*
 * Mutable payment-card record filled through one setter per field. Of its nine fields only the
 * token and the card type have getters here. The holder name, expiry, billing address, postcode,
 * consumer reference, save flag and number can be written but not read back through this class.
 */
package com.valmelia.booking.lib.model;

import java.util.Date;

import io.card.payment.CardType;

/**
 * A payment card as the booking web service keeps it: the provider's token, never the full number.
 */
public class CreditCard {

    private String cardToken;
    private String number;
    private String holderName;
    private String consumerReference;
    private Date expirationDate;
    /**
     * Holds the scanner library's CardType, the same type that JudoCardType maps its codes onto.
     */
    private CardType type;
    private boolean save;
    private String billingAddress;
    private String postcode;

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    /**
     * The last four digits.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setConsumerReference(String consumerReference) {
        this.consumerReference = consumerReference;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public CardType getType() {
        return type;
    }

    public void setType(CardType type) {
        this.type = type;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
