/*
 * Adds to BaseView the callback that closes the screen with the sent email.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import app.booking.lib.core.mvp.BaseView;

public interface ReceiptView extends BaseView {

    void finishWithResult(String email);
}
