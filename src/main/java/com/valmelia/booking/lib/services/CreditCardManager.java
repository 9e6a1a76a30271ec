/*
 * Keeps one card as Gson JSON under default_card in the private credit_cards preferences. Each get
 * parses a new CreditCard, so edits to a returned object are kept only after it is set again.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.CreditCard;

/**
 * Keeps the card the user pays with by default.
 */
@Singleton
public class CreditCardManager {

    private final SharedPreferences preferences;

    @Inject
    public CreditCardManager(Context context) {
        preferences = context.getSharedPreferences("credit_cards", Context.MODE_PRIVATE);
    }

    /** Null until a card was added, and after a sign-out. */
    public CreditCard getDefaultCreditCard() {
        String card = preferences.getString("default_card", null);
        return card == null ? null : new Gson().fromJson(card, CreditCard.class);
    }

    public void setDefaultCreditCard(CreditCard card) {
        // Gson writes a null card as "null", which the getter parses back to null.
        preferences.edit().putString("default_card", new Gson().toJson(card)).apply();
    }
}
