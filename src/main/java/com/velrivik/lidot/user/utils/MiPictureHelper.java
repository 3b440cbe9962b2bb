/*
 * Turns a picture Uri into a file-system path. A file Uri gives its own path. A document Uri from
 * the media or downloads provider is mapped to a content Uri for one row. Any other content Uri is
 * queried as it is. Each content case ends in getDataColumn, which reads the DATA column of the
 * first matching row.
 */
package com.velrivik.lidot.user.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picture Uri that the album (or a document picker) hands back.
 */
public class MiPictureHelper {

    /**
     * Returns null when the Uri names no file the media store knows.
     */
    public static String getPath(Context context, Uri uri) {
        // A null scheme fails both scheme checks here, because equalsIgnoreCase(null) is false.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris must be checked before the plain content case, since they also use the
        // content scheme but need their id mapped first.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "image:42" names row 42 of the images table.
                String id = docId.substring(docId.indexOf(':') + 1);
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{id});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                long downloadId;
                try {
                    // A non-numeric id ends the lookup with null rather than an exception.
                    downloadId = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downloadId);
                return getDataColumn(context, contentUri, null, null);
            }
            // Document Uris from any other provider are not resolved.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Queries only the DATA column. Selection and its arguments may be null to match the Uri's own
     * row.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, including the return inside the
        // block.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // A null cursor or an empty result falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; a cursor without the DATA column throws instead of
                // returning null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
