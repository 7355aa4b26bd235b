/*
 * Turns a Uri into a filesystem path. A file Uri gives its own path directly; any other Uri is
 * answered by asking the content resolver for the media store's data column of the first row.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a content or file Uri.
 */
public class RealPathUtils {

    /**
     * A file Uri gives its path; a content Uri the media store's data column, or null.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor on every path. Any exception from the query or the
        // read, such as from a provider without that column, falls through to the null return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
