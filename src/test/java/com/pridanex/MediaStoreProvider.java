/*
 * Serves MediaStore URIs in tests from an in-memory SQLite table named images. Query, update and
 * delete act on the whole table, or on one row when the URI ends in a numeric id. File contents
 * are opened from a private "media" directory, named by the URI's last path segment. A column is
 * added to the table the first time an insert or update names it.
 */
package com.pridanex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

/**
 * Test helper standing for the device's media store ("media" authority): image rows in SQLite, each
 * with a file for its content.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;
    /**
     * Names of the columns already in the table; Set.add answering true marks a key that still
     * needs an ALTER TABLE.
     */
    private final Set<String> columns = new HashSet<>();
    private File dir;

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database, so each provider instance starts with no rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name, mime_type, relative_path, _data)");
        columns.addAll(java.util.Arrays.asList("_id", "_display_name", "mime_type", "relative_path", "_data"));
        dir = getContext().getDir("media", 0);
        return true;
    }

    private String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        // For a URI ending in /5 with selection "x=?", the clause becomes "_id=5 AND (x=?)". A
        // collection URI such as EXTERNAL_CONTENT_URI ends in "media", not a number, so the
        // selection passes through unchanged, null included.
        return id != null && id.matches("\\d+") ? "_id=" + id + (selection == null ? "" : " AND (" + selection + ")") : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // An empty sort order is turned into null, so no ORDER BY is sent.
        return db.query("images", projection, where(uri, selection), args, null, null, sortOrder == null || sortOrder.isEmpty() ? null : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (String key : values.keySet()) {
            // The column is added with no type, as in the CREATE, which SQLite allows.
            if (columns.add(key)) db.execSQL("ALTER TABLE images ADD COLUMN " + key);
        }
        // The new row id becomes the URI's last segment, which openFile then uses as the file
        // name.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        for (String key : values.keySet()) {
            if (columns.add(key)) db.execSQL("ALTER TABLE images ADD COLUMN " + key);
        }
        return db.update("images", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI answers the same image type.
        return "image/*";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The last segment, which is the row id for item URIs, names the file in dir; parseMode
        // turns mode strings such as "r" or "w" into file flags.
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }
}
