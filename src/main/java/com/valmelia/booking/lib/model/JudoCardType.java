/*
 * Maps the payment provider's numeric card type codes onto CardType. Because a code is the
 * ordinal, constants may only be appended, never reordered or removed. Several codes share one
 * CardType: VISA_ELECTRON, VISA_DEBIT and VISA_PURCHASING all give VISA, and code 3
 * (VISA_ELECTRON) therefore yields VISA. Codes with no counterpart give UNKNOWN.
 */
package com.valmelia.booking.lib.model;

import io.card.payment.CardType;

/**
 * JudoKit's card type codes, in code order: a code is the ordinal.
 */
public enum JudoCardType {
    UNKNOWN(CardType.UNKNOWN),
    VISA(CardType.VISA),
    MASTERCARD(CardType.MASTERCARD),
    VISA_ELECTRON(CardType.VISA),
    SWITCH(CardType.MAESTRO),
    SOLO(CardType.MAESTRO),
    LASER(CardType.MAESTRO),
    CHINA_UNION_PAY(CardType.UNKNOWN),
    AMEX(CardType.AMEX),
    JCB(CardType.JCB),
    MAESTRO(CardType.MAESTRO),
    VISA_DEBIT(CardType.VISA),
    MASTERCARD_DEBIT(CardType.MASTERCARD),
    VISA_PURCHASING(CardType.VISA),
    DISCOVER(CardType.DISCOVER),
    CARNET(CardType.UNKNOWN),
    CARTE_BANCAIRE(CardType.UNKNOWN),
    DINERS_CLUB(CardType.DINERSCLUB);

    private final CardType creditCardType;

    JudoCardType(CardType creditCardType) {
        this.creditCardType = creditCardType;
    }

    public CardType toCreditCardType() {
        return creditCardType;
    }
}
