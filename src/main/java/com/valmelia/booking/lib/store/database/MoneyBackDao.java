/*
 * Maps MoneyBack objects to rows of the money_back table, keyed by receipt id. Each method wraps
 * its SQL in Observable.fromCallable, so the database is opened and used only on subscription, on
 * the subscriber's scheduler, and again on each new subscription. Writes use the helper's writable
 * database and reads its readable one; values builds the rows, and getAllMoneyBack reads back the
 * same columns.
 */
package com.valmelia.booking.lib.store.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmelia.booking.lib.model.MoneyBack;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The stored pre-authorisation voids, keyed by receipt id. A write is done when its Observable is
 * subscribed to, and hands on its result.
 */
public class MoneyBackDao {

    /**
     * receipt_amount is TEXT, so amounts are kept as the strings MoneyBack holds. The constant is
     * package-private for BookingDatabaseHelper.onCreate.
     */
    static final String CREATE_TABLE = "CREATE TABLE money_back (receipt_id TEXT PRIMARY KEY, "
            + "receipt_amount TEXT, card_number TEXT, job_id INTEGER, repeat_counts INTEGER, comment TEXT)";

    private final BookingDatabaseHelper helper;

    MoneyBackDao(BookingDatabaseHelper helper) {
        this.helper = helper;
    }

    public Observable<Long> createMoneyBack(MoneyBack moneyBack) {
        // Emits the new row id, or -1 if the insert fails. CONFLICT_REPLACE means a second void
        // with the same receipt id replaces the first.
        return Observable.fromCallable(() -> helper.getWritableDatabase()
                .insertWithOnConflict("money_back", null, values(moneyBack), SQLiteDatabase.CONFLICT_REPLACE));
    }

    public Observable<Integer> updateMoneyBack(MoneyBack moneyBack) {
        // Emits the number of rows changed, which is 0 when no row has this receipt id. No row is
        // created in that case.
        return Observable.fromCallable(() -> helper.getWritableDatabase()
                .update("money_back", values(moneyBack), "receipt_id = ?", new String[]{moneyBack.getReceiptId()}));
    }

    public Observable<Integer> deleteMoneyBackById(String receiptId) {
        // Emits how many rows were deleted, 0 for an unknown receipt id.
        return Observable.fromCallable(() -> helper.getWritableDatabase()
                .delete("money_back", "receipt_id = ?", new String[]{receiptId}));
    }

    public Observable<List<MoneyBack>> getAllMoneyBack() {
        return Observable.fromCallable(() -> {
            List<MoneyBack> all = new ArrayList<>();
            // There is no ORDER BY, so the list comes in whatever order SQLite returns.
            try (Cursor cursor = helper.getReadableDatabase().query("money_back", null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // A NULL job_id is read back as a null Long rather than 0. repeat_counts has
                    // no such check.
                    all.add(new MoneyBack(
                            cursor.getString(cursor.getColumnIndexOrThrow("receipt_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("receipt_amount")),
                            cursor.getString(cursor.getColumnIndexOrThrow("card_number")),
                            cursor.isNull(cursor.getColumnIndexOrThrow("job_id")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("job_id")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("repeat_counts")),
                            cursor.getString(cursor.getColumnIndexOrThrow("comment"))));
                }
            }
            return all;
        });
    }

    private static ContentValues values(MoneyBack moneyBack) {
        ContentValues values = new ContentValues();
        values.put("receipt_id", moneyBack.getReceiptId());
        values.put("receipt_amount", moneyBack.getReceiptAmount());
        values.put("card_number", moneyBack.getCardNumber());
        // A null job id is stored as SQL NULL, which the reader maps back to null.
        values.put("job_id", moneyBack.getJobId());
        values.put("repeat_counts", moneyBack.getRepeatCounts());
        values.put("comment", moneyBack.getComment());
        return values;
    }
}
