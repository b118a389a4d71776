/*
 * Stores equalizer presets, each a name and five band values, in a SQLite table. getPresets
 * returns every row in id order, addPreset inserts a row whose id the database assigns, and
 * updatePreset rewrites the row with a given id.
 */
package com.cylaza.volumeup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylaza.volumeup.model.EqualizerPreset;

import java.util.ArrayList;

public class PresetManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "presets.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PRESETS = "presets";

    public PresetManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so SQLite does not reuse the ids of deleted rows.
        db.execSQL("CREATE TABLE " + TABLE_PRESETS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<EqualizerPreset> getPresets() {
        ArrayList<EqualizerPreset> presets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PRESETS,
                new String[]{"id", "name", "band1", "band2", "band3", "band4", "band5"},
                null, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection array: 0 is id, 1 is name, and 2 to 6 are the
            // bands.
            presets.add(new EqualizerPreset(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)));
        }
        cursor.close();
        return presets;
    }

    public void addPreset(EqualizerPreset preset) {
        // toValues leaves out id, so any id set on the preset is ignored and the database picks
        // the new row's id.
        getWritableDatabase().insert(TABLE_PRESETS, null, toValues(preset));
    }

    public void updatePreset(EqualizerPreset preset, int id) {
        // The row is chosen by the id argument, not by preset.getId(). If no row has that id,
        // nothing changes.
        getWritableDatabase().update(TABLE_PRESETS, toValues(preset), "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues toValues(EqualizerPreset preset) {
        ContentValues values = new ContentValues();
        values.put("name", preset.getName());
        values.put("band1", preset.getBand1());
        values.put("band2", preset.getBand2());
        values.put("band3", preset.getBand3());
        values.put("band4", preset.getBand4());
        values.put("band5", preset.getBand5());
        return values;
    }
}
