/*
 * Stores each replayable request as one row and reads it back. insert fills the request's id from
 * the new row, getPendingRequests rebuilds requests from rows whose pending flag is 1, and update
 * and delete find the row by that id. toValues is the only mapping from request fields to columns,
 * and getPendingRequests reads the same columns back, so both sides must change together.
 */
package com.taldavia.iceberg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.taldavia.iceberg.IcebergContract.IcebergEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of the requests kept for another try (IcebergContract's table), shared by the
 * interceptor that stores them and the task service that replays them.
 */
public class IcebergDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on devices holding an older version, which discards every
     * stored request.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Iceberg.db";

    public IcebergDbHelper(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are kept as INTEGER 0 or 1 and the body as raw bytes; _ID is AUTOINCREMENT, so
        // ids only grow and ordering by it gives insertion order.
        db.execSQL("CREATE TABLE " + IcebergEntry.TABLE_NAME + " ("
                + IcebergEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + IcebergEntry.COLUMN_NAME_URL + " TEXT NOT NULL, "
                + IcebergEntry.COLUMN_NAME_EMPTYBODY + " INTEGER, "
                + IcebergEntry.COLUMN_NAME_TYPE + " TEXT, "
                + IcebergEntry.COLUMN_NAME_HEADERS + " TEXT, "
                + IcebergEntry.COLUMN_NAME_BODY + " BLOB, "
                + IcebergEntry.COLUMN_NAME_BODY_TYPE + " TEXT, "
                + IcebergEntry.COLUMN_NAME_PENDING + " INTEGER, "
                + IcebergEntry.COLUMN_NAME_RETRY + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table rather than migrating it, so no kept request survives a version change.
        db.execSQL("DROP TABLE IF EXISTS " + IcebergEntry.TABLE_NAME);
        onCreate(db);
    }

    public synchronized long insert(@NonNull IcebergRequest request) {
        // SQLiteDatabase.insert returns -1 on failure, and that -1 is then stored as the id, so
        // later update or delete calls for this request match no row.
        request.id = getWritableDatabase().insert(IcebergEntry.TABLE_NAME, null, toValues(request));
        return request.id;
    }

    /** The stored requests still waiting for a replay, oldest first. */
    public synchronized List<IcebergRequest> getPendingRequests() {
        List<IcebergRequest> requests = new ArrayList<>();
        // The selection matches rows where toValues wrote pending as 1, and sorting by _ID returns
        // the oldest first.
        Cursor cursor = getReadableDatabase().query(IcebergEntry.TABLE_NAME, null,
                IcebergEntry.COLUMN_NAME_PENDING + " = ?", new String[]{"1"}, null, null, IcebergEntry._ID);
        try {
            while (cursor.moveToNext()) {
                IcebergRequest request = new IcebergRequest();
                request.id = cursor.getLong(cursor.getColumnIndexOrThrow(IcebergEntry._ID));
                request.url = cursor.getString(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_URL));
                request.asEmptyBody = cursor.getInt(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_EMPTYBODY)) == 1;
                request.type = cursor.getString(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_TYPE));
                request.headers = cursor.getString(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_HEADERS));
                request.body = cursor.getBlob(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_BODY));
                request.bodyType = cursor.getString(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_BODY_TYPE));
                request.pending = cursor.getInt(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_PENDING)) == 1;
                request.retry = cursor.getInt(cursor.getColumnIndexOrThrow(IcebergEntry.COLUMN_NAME_RETRY));
                requests.add(request);
            }
        } finally {
            // This is in finally so the cursor closes even if getColumnIndexOrThrow throws for a
            // missing column.
            cursor.close();
        }
        return requests;
    }

    public synchronized void update(@NonNull IcebergRequest request) {
        // Rewrites every column from the request, not only retry or pending; the id is not in the
        // values, so the row keeps its key.
        getWritableDatabase().update(IcebergEntry.TABLE_NAME, toValues(request),
                IcebergEntry._ID + " = ?", new String[]{String.valueOf(request.id)});
    }

    public synchronized void delete(@NonNull IcebergRequest request) {
        getWritableDatabase().delete(IcebergEntry.TABLE_NAME,
                IcebergEntry._ID + " = ?", new String[]{String.valueOf(request.id)});
    }

    private static ContentValues toValues(IcebergRequest request) {
        // _ID is left out so insert lets SQLite assign it and update never changes it.
        ContentValues values = new ContentValues();
        values.put(IcebergEntry.COLUMN_NAME_URL, request.url);
        values.put(IcebergEntry.COLUMN_NAME_EMPTYBODY, request.asEmptyBody ? 1 : 0);
        values.put(IcebergEntry.COLUMN_NAME_TYPE, request.type);
        values.put(IcebergEntry.COLUMN_NAME_HEADERS, request.headers);
        values.put(IcebergEntry.COLUMN_NAME_BODY, request.body);
        values.put(IcebergEntry.COLUMN_NAME_BODY_TYPE, request.bodyType);
        values.put(IcebergEntry.COLUMN_NAME_PENDING, request.pending ? 1 : 0);
        values.put(IcebergEntry.COLUMN_NAME_RETRY, request.retry);
        return values;
    }
}
