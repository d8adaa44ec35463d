/*
 * A fake documents provider that serves the picked SD-card tree from real files under
 * ShadowSdCard.root(). A document id is "SD:" followed by the path below the root, so file() maps
 * an id to a File by dropping those three characters. query answers both a single-document Uri and
 * a children listing, call handles delete requests, and openFile opens the file itself.
 * DocumentFile lookups, reads, writes and deletes in the app therefore reach real files.
 */
package kr.or.pridazo.resizepic4me;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test host: the system's storage documents provider for the SD card of {@link ShadowSdCard}, whose
 * tree the user picked. Document ids are "SD:" and the path below the card's root. (Robolectric
 * calls a provider's pre-O query form, which DocumentsProvider refuses, so the protocol is served
 * here by hand.)
 */
public class SdCardDocuments extends ContentProvider {

    /**
     * The tree's root document id is SD:, with the colon percent-encoded in the Uri.
     */
    static final String TREE_URI = "content://com.android.externalstorage.documents/tree/SD%3A";

    static void register() {
        // Registered with the system's external-storage documents authority, so tree Uris like
        // TREE_URI resolve here.
        Robolectric.setupContentProvider(SdCardDocuments.class, "com.android.externalstorage.documents");
    }

    private static File file(Uri documentUri) {
        // substring(3) drops the "SD:" prefix, so SD:Pictures/a.jpg maps to root/Pictures/a.jpg
        // and SD: maps to the root itself.
        return new File(ShadowSdCard.root(), DocumentsContract.getDocumentId(documentUri).substring(3));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        // A Uri ending in children lists the folder's entries; any other Uri gives a single row
        // for the document itself, marked by a null name.
        String[] names = "children".equals(uri.getLastPathSegment()) ? file(uri).list() : new String[]{null};
        for (String name : names) {
            // Child ids are joined with "/" except directly under the root id: SD: plus a.jpg
            // gives SD:a.jpg, and SD:Pictures plus a.jpg gives SD:Pictures/a.jpg.
            String id = name == null ? documentId : documentId + (documentId.endsWith(":") ? "" : "/") + name;
            File file = new File(ShadowSdCard.root(), id.substring(3));
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "image/*");
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("android:deleteDocument".equals(method)) {
            // DocumentsContract.deleteDocument arrives as this call, with the document Uri in the
            // "uri" extra; the result of the file delete is not passed back.
            file((Uri) extras.getParcelable("uri")).delete();
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the backing file directly in the requested mode string, such as "r" or "w".
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Decides folder or file from the disk, the same way query fills its MIME column.
        return file(uri).isDirectory() ? Document.MIME_TYPE_DIR : "image/*";
    }

    @Override
    public boolean onCreate() {
        return true;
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
