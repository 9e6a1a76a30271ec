/*
 * Opens booking.db at schema version 2 and creates the tables of the money-back store and the
 * favourites store. The DAO it hands out works through this same helper.
 */
package com.valmelia.booking.lib.store.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.services.SpecialAddressProvider;

@Singleton
public class BookingDatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "booking.db";
    private static final int VERSION = 2;

    /**
     * Built with this before the constructor body runs. It only keeps the reference and opens
     * nothing.
     */
    private final MoneyBackDao moneyBackDao = new MoneyBackDao(this);

    @Inject
    public BookingDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MoneyBackDao.CREATE_TABLE);
        // onCreate runs only on a new database, so money_back's plain CREATE TABLE cannot meet an
        // existing table.
        db.execSQL(SpecialAddressProvider.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade only adds special_address if it is absent. money_back and its rows are left
        // as they are.
        db.execSQL(SpecialAddressProvider.CREATE_TABLE);
    }

    public MoneyBackDao getMoneyBackDao() {
        return moneyBackDao;
    }
}
