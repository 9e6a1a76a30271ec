/*
 * Exercises the service that voids a pre-authorised payment and keeps the voids that fail in the
 * local database so they can be retried. setUp starts a BookingServer on port 8180 and takes both
 * the service and the money-back DAO from the application's injector, so the tests read the same
 * rows the service writes. The tests rely on the server refusing a receipt it has already voided,
 * which produces failures on demand. Stopping the server produces failures of another kind.
 */
package com.valmelia.booking.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmelia.booking.lib.model.MoneyBack;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.store.database.MoneyBackDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import app.booking.lib.core.BookingApplication;
import com.google.inject.Injector;
import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyBackServiceTest {

    private BookingServer server;
    private MoneyBackService service;
    private MoneyBackDao dao;

    @Before
    public void setUp() {
        server = BookingServer.start(8180);
        Injector injector = ((BookingApplication) RuntimeEnvironment.getApplication()).getInjector();
        service = injector.getInstance(MoneyBackService.class);
        dao = injector.getInstance(BookingDatabaseHelper.class).getMoneyBackDao();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aVoidThatFailsIsStoredForRetry() {
        service.preAuthVoid("1234", 7L, "R1", new BigDecimal("12.50"), "cancelled").toBlocking().single();
        assertTrue(stored().isEmpty());

        // The same receipt a second time fails, and its row is stored with every given detail and
        // a repeat count of 3.
        service.preAuthVoid("1234", 7L, "R1", new BigDecimal("12.50"), "cancelled").toBlocking().single();
        assertEquals(new MoneyBack("R1", "12.50", "1234", 7L, 3, "cancelled"), stored().get(0));

        server.stop();
        // With the server down the call still completes. The row for R2 is kept even though its
        // amount and other fields are null.
        service.preAuthVoid("5678", null, "R2", null, null).toBlocking().single();
        assertEquals(2, stored().size());
    }

    @Test
    public void retriesDropVoidedEntriesAndCountDownTheOthers() throws InterruptedException {
        // Voiding R1 and R2 here makes every later void of them fail, while R3 is never voided and
        // so will succeed.
        service.preAuthVoid(null, null, "R1", null, null).toBlocking().single();
        service.preAuthVoid(null, null, "R2", null, null).toBlocking().single();
        dao.createMoneyBack(new MoneyBack("R1", null, null, null, 3, null)).toBlocking().single();
        dao.createMoneyBack(new MoneyBack("R2", null, null, null, 1, null)).toBlocking().single();
        dao.createMoneyBack(new MoneyBack("R3", null, null, null, 3, null)).toBlocking().single();

        // Runs in the background. R3 succeeds and is deleted. R2 fails with 1 retry left and is
        // deleted. R1 fails and counts down from 3 to 2, which leaves exactly one row.
        service.loadAndSend();
        long end = System.currentTimeMillis() + 10_000;
        // Polls the database because loadAndSend returns nothing to wait on. The loop checks both
        // the size and the count so that it does not stop on an intermediate state.
        while (stored().size() != 1 || stored().get(0).getRepeatCounts() != 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals("R1", stored().get(0).getReceiptId());

        server.stop();
        dao.createMoneyBack(new MoneyBack("R4", null, null, null, 1, null)).toBlocking().single();
        // Both voids fail with the server down. R1 goes from 2 to 1, and R4, already at 1, is
        // deleted, so one row remains with a count of 1.
        service.loadAndSend();
        end = System.currentTimeMillis() + 10_000;
        while (stored().size() != 1 || stored().get(0).getRepeatCounts() != 1) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private List<MoneyBack> stored() {
        return dao.getAllMoneyBack().toBlocking().single();
    }
}
