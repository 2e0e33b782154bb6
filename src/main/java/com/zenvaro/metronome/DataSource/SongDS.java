/*
 * Maps the Songs table, which holds name, tempo, metre (MetrumUp and MetrumLo), bar, subdivision
 * and volume, to Song objects through the shared database from MainDS. Writes copy the Song fields
 * into ContentValues, and reads use one of two mappers. cursorToModel handles plain Songs rows.
 * cursorToModelForPlaylist handles the join with PlaylistSong from getByPlaylist and also fills
 * the song's order from PlayOrder. MainDS must be open before any method runs.
 */
package com.zenvaro.metronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvaro.metronome.Model.Song;

import java.util.ArrayList;
import java.util.List;

public class SongDS {

    private static String[] allColumns = {
            "Id",
            "Name",
            "Tempo",
            "MetrumUp",
            "MetrumLo",
            "Bar",
            "SubDivision",
            "Volume"
    };

    /**
     * No Id is supplied, so SQLite assigns one. The row is then read back by that id, so the
     * returned Song carries the stored values and the new Id.
     */
    public static Song create(String name, int tempo, int metrumUp, int metrumLo, String bar, int subdivision, int volume) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Tempo", tempo);
        values.put("MetrumUp", metrumUp);
        values.put("MetrumLo", metrumLo);
        values.put("Bar", bar);
        values.put("SubDivision", subdivision);
        values.put("Volume", volume);

        long insertId = MainDS.GetInstance(null).GetDatabase().insert("Songs", null, values);

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Songs", allColumns, "Id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Song retVal = cursorToModel(cursor);
        cursor.close();

        return retVal;
    }

    /**
     * Every field except Id is copied. The generated id, or -1 if the insert failed, is written
     * back onto the same Song object, which is then returned.
     */
    public static Song insert(Song song) {
        ContentValues values = new ContentValues();
        values.put("Name", song.GetName());
        values.put("Tempo", song.GetTempo());
        values.put("MetrumUp", song.GetMetrumUpper());
        values.put("MetrumLo", song.GetMetrumLower());
        values.put("Bar", song.GetBarString());
        values.put("SubDivision", song.GetSubdivision());
        values.put("Volume", song.GetVolume());

        long insertId = MainDS.GetInstance(null).GetDatabase().insert("Songs", null, values);
        song.SetId(insertId);
        return song;
    }

    /**
     * Deletes only from Songs. This method issues no delete on PlaylistSong.
     */
    public static void delete(Song song) {
        MainDS.GetInstance(null).GetDatabase().delete("Songs", "Id = " + song.GetId(), null);
    }

    /**
     * Rewrites every column except Id for the row with the song's Id. The result is the number of
     * rows matched, so 0 means there was no such song.
     */
    public static int update(Song song) {
        ContentValues values = new ContentValues();

        values.put("Name", song.GetName());
        values.put("Tempo", song.GetTempo());
        values.put("MetrumUp", song.GetMetrumUpper());
        values.put("MetrumLo", song.GetMetrumLower());
        values.put("Bar", song.GetBarString());
        values.put("SubDivision", song.GetSubdivision());
        values.put("Volume", song.GetVolume());

        return MainDS.GetInstance(null).GetDatabase().update("Songs", values, "Id = " + song.GetId(), null);
    }

    public static Song getById(long id) {

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Songs", allColumns, "Id=" + id, null, null, null, null);

        cursor.moveToFirst();
        Song retVal = (cursor.isAfterLast()) ? null : cursorToModel(cursor);

        cursor.close();
        return retVal;
    }

    public static List<Song> getByPlaylist(long IdList) {

        // Returns one row per link, so a song linked twice in the same playlist appears twice. The
        // rows are sorted by PlayOrder. For example, links with orders 2 and 1 return the order-1
        // song first.
        Cursor playlistSongsCursor = MainDS.GetInstance(null).GetDatabase().rawQuery("SELECT Songs.Id, Songs.Name, Songs.Tempo, " +
                "Songs.MetrumUp, Songs.MetrumLo, Songs.Bar, Songs.SubDivision, Songs.Volume, PlaylistSong.PlayOrder  " +
                "FROM Songs JOIN PlaylistSong ON Songs.Id=PlaylistSong.IdSong WHERE PlaylistSong.IdList = " + IdList + " ORDER BY PlayOrder ASC;", null);

        List<Song> retVal = new ArrayList<Song>();

        playlistSongsCursor.moveToFirst();
        while(!playlistSongsCursor.isAfterLast()){
            Song song = cursorToModelForPlaylist(playlistSongsCursor);
            retVal.add(song);
            playlistSongsCursor.moveToNext();
        }
        playlistSongsCursor.close();
        return retVal;
    }

    public static List<Song> getAll() {

        List<Song> retVal = new ArrayList<Song>();

        // Sorted by Id in descending order. For example, ids 5, 3, 8 come back as 8, 5, 3.
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Songs", allColumns, null, null, null, null, "Id DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Song song = cursorToModel(cursor);
            retVal.add(song);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    /**
     * Differs from cursorToModel only by reading PlayOrder into SetOrder. It therefore needs a
     * cursor that has a PlayOrder column, such as the join in getByPlaylist.
     */
    private static Song cursorToModelForPlaylist(Cursor cursor) {
        Song retVal = new Song();

        retVal.SetId(cursor.getLong(cursor.getColumnIndex("Id")));
        retVal.SetName(cursor.getString(cursor.getColumnIndex("Name")));
        // Integer columns are read as long and narrowed to int, to match the int parameters that
        // create writes.
        retVal.SetTempo((int) cursor.getLong(cursor.getColumnIndex("Tempo")));
        retVal.SetMetrumUpper((int) cursor.getLong(cursor.getColumnIndex("MetrumUp")));
        retVal.SetMetrumLower((int) cursor.getLong(cursor.getColumnIndex("MetrumLo")));
        retVal.SetOrder((int) cursor.getLong(cursor.getColumnIndex("PlayOrder")));
        retVal.SetBar(cursor.getString(cursor.getColumnIndex("Bar")));
        retVal.SetSubdivision((int) cursor.getLong(cursor.getColumnIndex("SubDivision")));
        retVal.SetVolume((int) cursor.getLong(cursor.getColumnIndex("Volume")));

        return retVal;
    }

    private static Song cursorToModel(Cursor cursor) {
        Song retVal = new Song();

        // Leaves the order unset, because plain Songs rows have no PlayOrder column.
        retVal.SetId(cursor.getLong(cursor.getColumnIndex("Id")));
        retVal.SetName(cursor.getString(cursor.getColumnIndex("Name")));
        retVal.SetTempo((int) cursor.getLong(cursor.getColumnIndex("Tempo")));
        retVal.SetMetrumUpper((int) cursor.getLong(cursor.getColumnIndex("MetrumUp")));
        retVal.SetMetrumLower((int) cursor.getLong(cursor.getColumnIndex("MetrumLo")));
        retVal.SetBar(cursor.getString(cursor.getColumnIndex("Bar")));
        retVal.SetSubdivision((int) cursor.getLong(cursor.getColumnIndex("SubDivision")));
        retVal.SetVolume((int) cursor.getLong(cursor.getColumnIndex("Volume")));

        return retVal;
    }
}
