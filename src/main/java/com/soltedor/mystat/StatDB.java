/*
 * Keeps stat behaviours as JSON text in a SQLite table "behavior" (one row per behaviour, with its
 * session) until they are sent. insertBehavior returns the new row's id, updateDuration later
 * patches that row's duration by the same id, and queryBehaviors returns the ids alongside the
 * contents so that deleteBehaviors can remove just the rows that were read and leave any inserted
 * after. Every method is synchronized on the helper, so these steps don't interleave on one
 * instance.
 */
package com.soltedor.mystat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/** The behaviours waiting for upload, in database stat_db. */
public class StatDB extends SQLiteOpenHelper {

    public StatDB(Context context) {
        // The database file is stat_db at schema version 1; onCreate runs only when the file
        // doesn't exist yet.
        super(context, "stat_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them, so ORDER BY id in queryBehaviors
        // gives insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS behavior (id INTEGER PRIMARY KEY AUTOINCREMENT, session TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The new row's id. */
    public synchronized String insertBehavior(String sessionId, String json) {
        ContentValues values = new ContentValues();
        values.put("session", sessionId);
        values.put("content", json);
        // insert gives the new rowid, or -1 when the insert fails, which is returned as "-1".
        return String.valueOf(getWritableDatabase().insert("behavior", null, values));
    }

    /** Sets the behaviour's duration ("dbd" of its "d"), in seconds. */
    public synchronized void updateDuration(String id, int seconds) {
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT content FROM behavior WHERE id = ?", new String[]{id})) {
            // An id with no row leaves the table unchanged.
            if (!c.moveToFirst()) return;
            JSONObject content = new JSONObject(c.getString(0));
            JSONObject d = content.optJSONObject("d");
            // A content without a "d" object gets one, so {"a":1} with seconds 30 becomes
            // {"a":1,"d":{"dbd":30}}.
            if (d == null) {
                d = new JSONObject();
                content.put("d", d);
            }
            d.put("dbd", seconds);
            ContentValues values = new ContentValues();
            values.put("content", content.toString());
            // Unparsable content or a database error makes the catch leave the row as it was.
            db.update("behavior", values, "id = ?", new String[]{id});
        } catch (Exception e) {
        }
    }

    /** {"ids": [...], "contents": [JSONObject...]} of all stored rows. */
    public synchronized JSONObject queryBehaviors() {
        JSONObject result = new JSONObject();
        JSONArray ids = new JSONArray();
        JSONArray contents = new JSONArray();
        try (Cursor c = getWritableDatabase().rawQuery("SELECT id, content FROM behavior ORDER BY id", null)) {
            while (c.moveToNext()) {
                ids.put(c.getString(0));
                // A row whose content isn't valid JSON throws here; the catch then skips both puts
                // below, so the result is an empty object with no "ids" or "contents".
                contents.put(new JSONObject(c.getString(1)));
            }
            result.put("ids", ids);
            result.put("contents", contents);
        } catch (Exception e) {
        }
        return result;
    }

    public synchronized void deleteBehaviors(JSONArray ids) {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < ids.length(); i++) {
            // Each id gets its own delete statement; an id with no row is ignored.
            db.delete("behavior", "id = ?", new String[]{ids.optString(i)});
        }
    }
}
