/*
 * Resolves a URI returned by a picker or camera into a local file path, or copies the content into
 * the app's cache when no path can be found. getPath tries cheaper answers first: the path of a
 * file URI, this app's own FileProvider "root" mapping, storage and media document IDs, the _data
 * column of a query, and finally copyToCache. initProvider must run before getPath can recognise
 * the app's own provider URIs.
 */
package com.pridanex.cos;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Turns the URIs that pickers answer with into file paths.
 */
public class FileUtils {
    public static final String DOCUMENTS_DIR = "documents";
    /** The app's FileProvider authority; its "root" paths map back to files. */
    public static String AUTHORITY = "";

    public static void initProvider() {
        // This authority is built the same way as the one ShareKit uses for camera output, so
        // those URIs map back here.
        AUTHORITY = Cocos2dxHelper.getActivity().getPackageName() + ".fileProvider";
    }

    public static File getDocumentCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), DOCUMENTS_DIR);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * The file behind uri: a file URI's path, the app's own FileProvider path, a document or media
     * row's _data column, else a copy of the content in the document cache. Null when it can't be had.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // For example, /root/storage/x.jpg loses its first five characters and becomes
        // /storage/x.jpg.
        if (uri.getAuthority().equals(AUTHORITY) && uri.getPathSegments().size() > 1 && uri.getPathSegments().get(0).equals("root")) {
            return uri.getPath().substring("/root".length());
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            // A document ID such as primary:DCIM/a.jpg becomes the external storage directory plus
            // /DCIM/a.jpg; other volumes fall through to the copy.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Any media type other than video or audio is looked up as an image; the part
                // after the colon is the row _id.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                if (path != null) return path;
            }
            // Only all-digit IDs are looked up as public download rows; any other form goes on to
            // the copy.
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("\\d+")) {
                String path = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                if (path != null) return path;
            }
        } else {
            String path = getDataColumn(context, uri, null, null);
            if (path != null) return path;
        }
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The path is returned only if the file exists, so a stale or inaccessible _data
                // value falls through to copying.
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).exists()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.d("FileUtils", "no _data for " + uri + ": " + e);
        }
        return null;
    }

    private static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // getName keeps only the last part of the display name, so the copy cannot land
                // outside the cache folder.
                if (index >= 0 && cursor.getString(index) != null) return new File(cursor.getString(index)).getName();
            }
        } catch (Exception e) {
            Log.d("FileUtils", "no name for " + uri + ": " + e);
        }
        return uri.getLastPathSegment() == null ? "document" : new File(uri.getLastPathSegment()).getName();
    }

    private static String copyToCache(Context context, Uri uri) {
        // A later copy with the same name overwrites the earlier one.
        File file = new File(getDocumentCacheDir(context), getFileName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return file.getPath();
        } catch (Exception e) {
            Log.d("FileUtils", "can't copy " + uri + ": " + e);
            // A partly written file may remain in the cache, but the caller gets null.
            return null;
        }
    }
}
