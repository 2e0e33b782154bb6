/*
 * Holds the one SQLiteDatabase handle that the data-source classes reach through
 * GetInstance(null).GetDatabase(). The handle stays null until open() runs, and close() sets it
 * back to null so a later open() asks the helper for a writable database again.
 */
package com.zenvaro.metronome.DataSource;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenvaro.metronome.DatabaseHelper;
import com.zenvaro.metronome.MetronomeApplication;

public class MainDS {
    static MainDS _instance;

    private MainDS(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = null;
    }

    private SQLiteDatabase database = null;
    private DatabaseHelper dbHelper;

    public Boolean IsOpen(){
        return (database != null);
    }

    /**
     * A null context reuses the stored instance and builds one from the application context only
     * when none exists. A non-null context replaces the stored instance with a new unopened one,
     * so open() must be called again before callers use GetDatabase().
     */
    public static MainDS GetInstance(Context context){
        if (context == null) {
            if (_instance == null) {
                context = MetronomeApplication.getAppContext();
                _instance = new MainDS(context);
            }
        } else {
            _instance = new MainDS(context);
        }

        return _instance;
    }

    public void open() throws SQLException {
        if (!IsOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        if (IsOpen()) {
            dbHelper.close();
            database = null;
        }
    }

    public SQLiteDatabase GetDatabase(){
        return database;
    }
}
