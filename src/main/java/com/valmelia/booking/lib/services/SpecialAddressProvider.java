package com.valmelia.booking.lib.services;

import android.database.Cursor;

import com.google.inject.Inject;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved favourite addresses, kept in the database under their names.
 */
public class SpecialAddressProvider {

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS special_address (name TEXT PRIMARY KEY, "
            + "address TEXT, latitude REAL, longitude REAL)";

    private final BookingDatabaseHelper database;

    @Inject
    public SpecialAddressProvider(BookingDatabaseHelper database) {
        this.database = database;
    }

    public List<SpecialAddress> getAll() {
        List<SpecialAddress> all = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().query("special_address", null, null, null, null, null, "name")) {
            while (cursor.moveToNext()) {
                SpecialAddress address = new SpecialAddress();
                address.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                address.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                address.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                address.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                address.setSource("FAVORITE");
                all.add(address);
            }
        }
        return all;
    }
}
