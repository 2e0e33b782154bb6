/*
 * Manages the PlaylistSong link table, where each row ties a playlist id (IdList) to a song id
 * (IdSong) with a PlayOrder position. Rows have no id of their own: every lookup, delete and
 * update matches on the IdList and IdSong pair, or on one of those columns alone. Each method uses
 * the shared database from MainDS, so MainDS must be open first, and cursorToModel turns each
 * result row into a PlaylistSong.
 */
package com.zenvaro.metronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvaro.metronome.Model.PlaylistSong;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongDS {

    private static String[] allColumns = {
            "IdList",
            "IdSong",
            "PlayOrder"
    };

    /**
     * The new row is read back by its IdList and IdSong pair, not by row id. If several rows share
     * that pair, the first row the query returns is the one given back.
     */
    public static PlaylistSong create(long IdPlaylist, long IdSong, long PlayOrder) {

        ContentValues values = new ContentValues();

        values.put("IdList", IdPlaylist);
        values.put("IdSong", IdSong);
        values.put("PlayOrder", PlayOrder);

        MainDS.GetInstance(null).GetDatabase().insert("PlaylistSong", null, values);

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("PlaylistSong", allColumns, "IdList = " + IdPlaylist + " and IdSong = " + IdSong, null, null, null, null);

        cursor.moveToFirst();
        PlaylistSong retVal = cursorToModel(cursor);
        cursor.close();

        return retVal;
    }

    /**
     * The same object is returned unchanged. No id is set on it, because link rows are identified
     * only by their pair.
     */
    public static PlaylistSong insert(PlaylistSong playlistsong) {
        ContentValues values = new ContentValues();

        values.put("IdList", playlistsong.GetIdPlaylist());
        values.put("IdSong", playlistsong.GetIdSong());
        values.put("PlayOrder", playlistsong.GetPlayOrder());

        MainDS.GetInstance(null).GetDatabase().insert("PlaylistSong", null, values);

        return playlistsong;
    }

    /**
     * Removes every row with this playlist and song pair, whatever its PlayOrder.
     */
    public static void delete(PlaylistSong playlistsong) {
        MainDS.GetInstance(null).GetDatabase().delete("PlaylistSong", "IdList = " + playlistsong.GetIdPlaylist() + " and IdSong = "
                + playlistsong.GetIdSong(), null);
    }

    /**
     * Removes all song links of one playlist at once. This method issues no delete on the Songs or
     * Playlists tables.
     */
    public static void deleteByPlaylist(int IdList) {
        MainDS.GetInstance(null).GetDatabase().delete("PlaylistSong", "IdList = " + IdList, null);
    }

    /**
     * Only PlayOrder is written, because the pair is the row's identity. Moving a song to another
     * playlist therefore takes a delete and an insert. The result is the number of rows matched.
     */
    public static int update(PlaylistSong playlistsong) {
        ContentValues values = new ContentValues();

        values.put("PlayOrder", playlistsong.GetPlayOrder());

        return MainDS.GetInstance(null).GetDatabase().update("PlaylistSong", values, "IdList = " + playlistsong.GetIdPlaylist() +
                " and IdSong = " + playlistsong.GetIdSong(), null);
    }

    public static PlaylistSong getById(long IdList, long IdSong) {

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("PlaylistSong", allColumns, "IdList = " + IdList + " and IdSong = " + IdSong, null, null, null, null);

        cursor.moveToFirst();
        // If the pair has no row, the result is null.
        PlaylistSong retVal = (cursor.isAfterLast()) ? null : cursorToModel(cursor);

        cursor.close();
        return retVal;
    }

    /**
     * Lists every playlist link for one song, in no requested order.
     */
    public static List<PlaylistSong> getBySong(long IdSong) {

        List<PlaylistSong> retVal = new ArrayList<PlaylistSong>();

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("PlaylistSong", allColumns, "IdSong = " + IdSong, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlaylistSong playlistSong = cursorToModel(cursor);
            retVal.add(playlistSong);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    public static List<PlaylistSong> getByPlaylist(long IdList) {

        List<PlaylistSong> retVal = new ArrayList<PlaylistSong>();

        // Sorted by PlayOrder ascending. For example, stored orders 3, 1, 2 come back as 1, 2, 3.
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("PlaylistSong", allColumns, "IdList = " + IdList,
                null, null, null, "PlayOrder ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlaylistSong playlistSong = cursorToModel(cursor);
            retVal.add(playlistSong);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    public static List<PlaylistSong> getAll() {

        List<PlaylistSong> retVal = new ArrayList<PlaylistSong>();

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("PlaylistSong", allColumns, null, null, null, null, null);


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlaylistSong playlistSong = cursorToModel(cursor);
            retVal.add(playlistSong);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    private static PlaylistSong cursorToModel(Cursor cursor) {
        PlaylistSong retVal = new PlaylistSong();

        // Each column is read by name, so the order of allColumns does not affect the mapping.
        retVal.SetIdPlaylist(cursor.getLong(cursor.getColumnIndex("IdList")));
        retVal.SetIdSong(cursor.getLong(cursor.getColumnIndex("IdSong")));
        retVal.SetPlayOrder(cursor.getLong(cursor.getColumnIndex("PlayOrder")));
        return retVal;
    }
}
