/*
 * Serves the video table from in-memory SQLite. Unlike the device's media store, query, update and
 * delete ignore the uri, so an item uri acts on all rows the selection matches. getType gives null
 * rather than a MIME type, and scan leaves duration empty.
 */
package com.alleno.video_editor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for authority
 * "media" over one SQLite table of videos. Register it with
 * Robolectric.setupContentProvider(MediaStoreStub.class, "media"), then fill it with scan(folder).
 */
public class MediaStoreStub extends ContentProvider {
    private static final String TABLE = "video";
    private static final String[] VIDEO_ENDINGS = {".mp4", ".m4v", ".3gp", ".webm", ".mkv"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, datetaken INTEGER)");
        return true;
    }

    /** Adds a row for each video file in the folder, as the device's media scanner would. */
    public MediaStoreStub scan(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            for (String ending : VIDEO_ENDINGS) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(ending)) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Video.Media.SIZE, file.length());
                    values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
                    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, file.lastModified());
                    insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
