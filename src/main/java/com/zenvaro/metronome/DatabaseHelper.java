/*
 * Creates and versions the app's SQLite file with four tables: songs, playlists, playlist entries
 * and key/value settings. onCreate builds the tables, then seeds five settings and six playlists
 * with ids 1 to 6. onUpgrade drops every table and calls onCreate, so any version increase resets
 * saved songs, playlists and settings to those defaults. SQLiteOpenHelper calls onCreate when the
 * file is first opened and onUpgrade when the stored version is older than DATABASE_VERSION.
 */
package com.zenvaro.metronome;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  public static final String TABLE_SONG = "Songs";
  public static final String COL_SONG_ID = "Id";
  public static final String COL_SONG_NAME = "Name";
  public static final String COL_SONG_TEMPO = "Tempo";
  public static final String COL_SONG_METRUMUPPER = "MetrumUp";
  public static final String COL_SONG_METRUMLOWER = "MetrumLo";
  public static final String COL_SONG_BAR = "Bar";
  public static final String COL_SONG_SUBDIVISION = "SubDivision";
  public static final String COL_SONG_VOLUME = "Volume";

  public static final String TABLE_PLAYLIST = "Playlists";
  public static final String COL_PLAYLIST_ID = "Id";

  public static final String TABLE_PLAYLISTSONG = "PlaylistSong";
  public static final String COL_PLAYLISTSONG_LISTID = "IdList";
  public static final String COL_PLAYLISTSONG_SONGID = "IdSong";
  public static final String COL_PLAYLISTSONG_ORDER = "PlayOrder";

  public static final String TABLE_SETTING = "Settings";
  public static final String COL_SETTING_KEY = "Key";
  public static final String COL_SETTING_VALUE = "Value";

  private static final String DATABASE_NAME = "data.db";
  /**
   * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which here
   * erases all stored data.
   */
  private static final int DATABASE_VERSION = 12;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    // Bar is stored as text, unlike the other song columns; AUTOINCREMENT keeps SQLite from
    // reusing the ids of deleted songs.
    String DATABASE_CREATE = "create table " + TABLE_SONG + "( " + COL_SONG_ID + " integer primary key autoincrement, " + COL_SONG_NAME + " text not null, " + COL_SONG_TEMPO + " integer not null, " + COL_SONG_METRUMUPPER + " integer not null, " + COL_SONG_METRUMLOWER + " integer not null, " + COL_SONG_BAR + " text not null, " + COL_SONG_SUBDIVISION + " integer not null, " + COL_SONG_VOLUME + " integer not null );";

    db.execSQL(DATABASE_CREATE);

    // A playlist row holds only its id; its songs live in the PlaylistSong table.
    DATABASE_CREATE = "create table " + TABLE_PLAYLIST + "( " + COL_PLAYLIST_ID + " integer primary key autoincrement );";

    db.execSQL(DATABASE_CREATE);

    // Each row links a playlist id to a song id with a play order; the schema declares no key or
    // constraint, so the same pair may appear more than once.
    DATABASE_CREATE = "create table " + TABLE_PLAYLISTSONG + "( " + COL_PLAYLISTSONG_LISTID + " integer not null, " + COL_PLAYLISTSONG_SONGID + " integer not null, " + COL_PLAYLISTSONG_ORDER + " integer not null );";

    db.execSQL(DATABASE_CREATE);

    // Key has no unique constraint, and every value is text, even for numeric settings.
    DATABASE_CREATE = "create table " + TABLE_SETTING + "( " + COL_SETTING_KEY + " text not null, " + COL_SETTING_VALUE + " text not null );";

    db.execSQL(DATABASE_CREATE);

    ContentValues values;

    // Default settings, all stored as strings, e.g. "flashLevel" as "10"; these rows exist only
    // after onCreate, so a fresh install or upgrade starts from these values.
    values = new ContentValues();
    values.put(COL_SETTING_KEY, "instrument");
    values.put(COL_SETTING_VALUE, "0");
    db.insert(TABLE_SETTING, null, values);

    values = new ContentValues();
    values.put(COL_SETTING_KEY, "vibro");
    values.put(COL_SETTING_VALUE, "1");
    db.insert(TABLE_SETTING, null, values);

    values = new ContentValues();
    values.put(COL_SETTING_KEY, "flashLevel");
    values.put(COL_SETTING_VALUE, "10");
    db.insert(TABLE_SETTING, null, values);

    values = new ContentValues();
    values.put(COL_SETTING_KEY, "flash");
    values.put(COL_SETTING_VALUE, "0");
    db.insert(TABLE_SETTING, null, values);

    values = new ContentValues();
    values.put(COL_SETTING_KEY, "accent");
    values.put(COL_SETTING_VALUE, "1");
    db.insert(TABLE_SETTING, null, values);

    // Six empty playlists are made with fixed ids 1 to 6, written directly into the autoincrement
    // column.
    values = new ContentValues();
    values.put(COL_PLAYLIST_ID, 1);
    db.insert(TABLE_PLAYLIST, null, values);

    values = new ContentValues();
    values.put(COL_PLAYLIST_ID, 2);
    db.insert(TABLE_PLAYLIST, null, values);

    values = new ContentValues();
    values.put(COL_PLAYLIST_ID, 3);
    db.insert(TABLE_PLAYLIST, null, values);

    values = new ContentValues();
    values.put(COL_PLAYLIST_ID, 4);
    db.insert(TABLE_PLAYLIST, null, values);

    values = new ContentValues();
    values.put(COL_PLAYLIST_ID, 5);
    db.insert(TABLE_PLAYLIST, null, values);

    values = new ContentValues();
    values.put(COL_PLAYLIST_ID, 6);
    db.insert(TABLE_PLAYLIST, null, values);

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // oldVersion and newVersion are not consulted; IF EXISTS keeps each drop from failing when a
    // table is missing from the file.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLISTSONG);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTING);
    onCreate(db);
  }
}
