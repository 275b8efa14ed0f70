/*
 * Serves as the MediaStore content provider during tests, registered under MediaStore.AUTHORITY.
 * install resets the static lists and seeds camera photos from their taken times. query returns
 * one row for each photo. insert records the values and returns a uri whose id is the record's
 * 1-based position. update merges new values into that record, and openFile maps the same id to a
 * file in the cache directory.
 */
package com.obvarex.android.mytracks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The phone's MediaStore for the tests: camera photos to query (id, date taken), and media the app inserts and writes. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Each entry is {id, dateTaken}, and ids start at 1 in list order.
     */
    static final List<long[]> photos = new ArrayList<>();
    /**
     * Copies of the values given to insert; the record for uri id n is at index n-1.
     */
    static final List<ContentValues> inserted = new ArrayList<>();

    /**
     * Both lists are static and would keep earlier tests' data, so they are cleared first. For
     * example, install(100, 200) seeds {1,100} and {2,200}.
     */
    static FakeMediaStore install(long... takenTimes) {
        photos.clear();
        inserted.clear();
        for (int i = 0; i < takenTimes.length; i++) photos.add(new long[]{i + 1, takenTimes[i]});
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Each media id is backed by the cache file "media-<id>", so content the app writes through
     * openFile can be read back from there.
     */
    static File file(Uri uri) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + ContentUris.parseId(uri));
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The selection, its arguments and the sort order are ignored, so every seeded photo is
        // returned.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long[] photo : photos) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // _ID and DATE_TAKEN come from the photo, DATA is a made-up camera path built from
                // the id, and any other column is 0.
                row[i] = column.equals(MediaStore.Images.Media._ID) ? (Object) photo[0]
                        : column.equals(MediaStore.Images.Media.DATE_TAKEN) ? (Object) photo[1]
                        : column.equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/Camera/p" + photo[0] + ".jpg" : (Object) 0;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(new ContentValues(values));
        // The id is the list size after the add, so the first insert gets id 1.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The new values are merged into the stored record, for example an IS_PENDING change after
        // writing. An id with no record makes get throw.
        inserted.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file's mode is parsed from the caller's mode string, such as "w" or "r".
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
