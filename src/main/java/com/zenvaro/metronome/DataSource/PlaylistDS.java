/*
 * Maps the Playlists table, whose only column is Id, to Playlist objects through static methods
 * that use the shared database from MainDS. Writes go through ContentValues, and reads turn each
 * cursor row into a Playlist with cursorToModel, closing the cursor before returning. MainDS must
 * already be open, because every method calls methods on GetDatabase() directly.
 */
package com.zenvaro.metronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvaro.metronome.Model.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDS {

    private static String[] allColumns = {
            "Id"
    };

    /**
     * Inserts a row with a null Id, which SQLite fills with the next row id, then reads it back by
     * that id so the returned Playlist carries the stored Id. A failed insert yields -1 as that id.
     */
    public static Playlist create() {
        ContentValues values = new ContentValues();

        long insertId = MainDS.GetInstance(null).GetDatabase().insert("Playlists", "Id", values);

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Playlists", allColumns, "Id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Playlist retVal = cursorToModel(cursor);
        cursor.close();

        return retVal;
    }

    /**
     * The values are empty, so the Playlist's own Id is not written. SQLite assigns a new id,
     * which is copied onto the same object and returned, or -1 if the insert failed.
     */
    public static Playlist insert(Playlist playlist) {
        ContentValues values = new ContentValues();

        long insertId = MainDS.GetInstance(null).GetDatabase().insert("Playlists", "Id", values);

        playlist.SetId(insertId);

        return playlist;
    }

    public static void delete(Playlist playlist) {
        MainDS.GetInstance(null).GetDatabase().delete("Playlists", "Id = " + playlist.GetId(), null);
    }

    /**
     * Returns the number of rows whose Id matched, so 0 means no playlist had that Id.
     */
    public static int update(Playlist playlist) {
        ContentValues values = new ContentValues();
        // Id is the only column, so it is written back unchanged.
        values.put("Id", playlist.GetId());

        return MainDS.GetInstance(null).GetDatabase().update("Playlists", values, "Id = " + playlist.GetId(), null);
    }

    public static Playlist getById(long id) {

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Playlists", allColumns, "Id=" + id, null, null, null, null);

        cursor.moveToFirst();
        // An empty result counts as being after the last row, so an id with no row returns null
        // instead of reading from an empty cursor.
        Playlist retVal = (cursor.isAfterLast()) ? null : cursorToModel(cursor);

        cursor.close();
        return retVal;
    }

    public static List<Playlist> getAll() {

        List<Playlist> retVal = new ArrayList<Playlist>();

        // No order is requested, so the list follows whatever order SQLite returns the rows in.
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Playlists", allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Playlist playlist = cursorToModel(cursor);
            retVal.add(playlist);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    private static Playlist cursorToModel(Cursor cursor) {
        Playlist retVal = new Playlist();

        // The column is looked up by name, so the order of allColumns does not matter here.
        retVal.SetId(cursor.getLong(cursor.getColumnIndex("Id")));

        return retVal;
    }
}
