/*
 * Stores favourite addresses in the special_address table, one row per name, and reads them all
 * back sorted by name. A rename is a delete of the old name followed by an insert of the new one.
 * Both steps go through the shared database helper, which also creates the table from
 * CREATE_TABLE.
 */
package com.valmelia.booking.lib.services;

import android.content.ContentValues;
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

    /**
     * name is the primary key, so two favourites can never share a name. BookingDatabaseHelper
     * runs this on create and on upgrade.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS special_address (name TEXT PRIMARY KEY, "
            + "address TEXT, latitude REAL, longitude REAL, notes TEXT)";

    private final BookingDatabaseHelper database;

    @Inject
    public SpecialAddressProvider(BookingDatabaseHelper database) {
        this.database = database;
    }

    /** Saves the favourite under its name, in place of the one saved as previousName. */
    public void save(SpecialAddress favorite, String previousName) {
        ContentValues values = new ContentValues();
        values.put("name", favorite.getAlias());
        values.put("address", favorite.getAddress());
        values.put("latitude", favorite.getLatitude());
        values.put("longitude", favorite.getLongitude());
        values.put("notes", favorite.getNotes());
        // Renaming "Home" to "House" deletes the Home row here. With no previous name, only the
        // insert runs.
        if (previousName != null) {
            database.getWritableDatabase().delete("special_address", "name = ?", new String[]{previousName});
        }
        // CONFLICT_REPLACE overwrites any row already saved under the new name; for example,
        // saving a second "Work" replaces the first.
        database.getWritableDatabase().insertWithOnConflict("special_address", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<SpecialAddress> getAll() {
        List<SpecialAddress> all = new ArrayList<>();
        // Rows come sorted by name. The try closes the cursor even if getColumnIndexOrThrow throws
        // on a missing column.
        try (Cursor cursor = database.getReadableDatabase().query("special_address", null, null, null, null, null, "name")) {
            while (cursor.moveToNext()) {
                SpecialAddress address = new SpecialAddress();
                address.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                address.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                address.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                address.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                address.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
                // Every row read here is tagged as a favourite, since the table holds nothing
                // else.
                address.setSource("FAVORITE");
                all.add(address);
            }
        }
        return all;
    }
}
