/*
 * Serves one folder on disk as a document tree, so that code under test can create and write
 * picked documents in tests. serve stores the folder in a static field shared by every provider
 * method, registers the provider with Robolectric and returns the tree Uri, so it must run before
 * any query or open. Document ids map to files: "root" is the folder itself and any other id is a
 * file name inside it. call answers document creation with a Uri whose id is the display name, and
 * openFile later opens that mapped file in the requested mode.
 */
package com.obvarex.android.mytracks.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * The folder picker's side of the tests: one folder on disk served as a document tree (document "root" is
 * the folder, other documents are its files), answering the document queries, creation and opening.
 */
public class FolderDocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "test.folder.documents";
    /**
     * Null until serve runs, then read by every id lookup.
     */
    static File folder;

    /** Serves the given folder and answers the tree Uri a folder picker would hand back. */
    static Uri serve(File dir) {
        folder = dir;
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        // An id such as "track.gpx" resolves to track.gpx inside the served folder.
        return id.equals("root") ? folder : new File(folder, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A document counts as the directory only when its id resolves to the folder itself.
        boolean dir = file(uri).equals(folder);
        // RowBuilder.add(column, value) keeps a value only if that column is in the projection, so
        // the caller gets just the columns it asked for.
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream");
        // Directories advertise create support and files advertise write support.
        row.add(Document.COLUMN_FLAGS, dir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only document creation is answered; any other method gets null.
        if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) return null;
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        Bundle out = new Bundle();
        // No file is made here; the Uri only carries the name, and the file appears when openFile
        // opens it for writing.
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, name));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a string such as "w" into write, create and truncate flags, so writing
        // creates the file; opening a file that does not exist for reading throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
