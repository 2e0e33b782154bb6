/*
 * Stores string settings as Key and Value rows in the Settings table, using the shared database
 * from MainDS. Every lookup by key binds the key through a "?" argument instead of placing it in
 * the SQL text. create inserts a row and reads it back by key, and cursorToModel turns each row
 * into a Setting.
 */
package com.zenvaro.metronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvaro.metronome.Model.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingDS {

    private static String[] allColumns = {
            "Key",
            "Value",
    };
    public static Setting create(String key, String value) {
        ContentValues values = new ContentValues();

        values.put("Key", key);
        values.put("Value", value);

        MainDS.GetInstance(null).GetDatabase().insert("Settings", null, values);

        // String.valueOf turns a null key into the text "null", so a null key is matched as that
        // literal text.
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Settings", allColumns, "Key = ?", new String[]{String.valueOf(key)}, null, null, null);

        cursor.moveToFirst();
        Setting retVal = cursorToModel(cursor);
        cursor.close();

        return retVal;
    }

    public static Setting insert(Setting setting) {
        ContentValues values = new ContentValues();

        values.put("Key", setting.GetKey());
        values.put("Value", setting.GetValue());

        MainDS.GetInstance(null).GetDatabase().insert("Settings", null, values);

        return setting;
    }

    public static void delete(Setting setting) {
        MainDS.GetInstance(null).GetDatabase().delete("Settings", "Key = ?", new String[]{String.valueOf(setting.GetKey())});
    }

    /**
     * The row is found by the setting's current key. Key is written back with the same value, so
     * in effect only Value changes. The result is the number of rows changed: 0 means no setting
     * had that key, and no row is inserted.
     */
    public static int update(Setting setting) {
        ContentValues values = new ContentValues();

        values.put("Key", setting.GetKey());
        values.put("Value", setting.GetValue());

        return MainDS.GetInstance(null).GetDatabase().update("Settings", values, "Key = ?", new String[]{String.valueOf(setting.GetKey())});
    }

    public static Setting getSettingByKey(String key) {

        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Settings", allColumns, "Key = ?", new String[]{String.valueOf(key)}, null, null, null);

        cursor.moveToFirst();
        // A key with no row gives null, so callers can tell a missing setting apart from one whose
        // value is empty.
        Setting retVal = (cursor.isAfterLast()) ? null : cursorToModel(cursor);

        cursor.close();
        return retVal;
    }

    public static List<Setting> getAllSettings() {

        List<Setting> retVal = new ArrayList<Setting>();

        // Returns every setting in no requested order.
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query("Settings", allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Setting setting = cursorToModel(cursor);
            retVal.add(setting);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    private static Setting cursorToModel(Cursor cursor) {
        Setting retVal = new Setting();

        retVal.SetKey(cursor.getString(cursor.getColumnIndex("Key")));
        retVal.SetValue(cursor.getString(cursor.getColumnIndex("Value")));

        return retVal;
    }
}
