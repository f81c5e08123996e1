/*
 * Stand-in for the content providers of the phone vendors' app stores (device apps, not part of
 * the project); the host registers it for the vivo pre-download authority and for the "appstore"
 * channel of the sample cloud config. Paths: pre_download (query ?query=switchStatus&pkgName=,
 * update with switchStatus/pkgName: the background pre-download switch per game), support (1:
 * this store pre-downloads), files?md5= (the store's downloaded files, folder files/predownload,
 * as md5, fileUri, state 2 = ready), delete?file=… (deletes those of its files).
 */
package com.belmeno.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStoreProvider extends ContentProvider {
    private final Map<String, Integer> switchStatus = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private File folder() {
        File dir = new File(getContext().getFilesDir(), "predownload");
        dir.mkdirs();
        return dir;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uri.getLastPathSegment()) {
            case "pre_download": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"switchStatus"});
                cursor.addRow(new Object[]{switchStatus.getOrDefault(uri.getQueryParameter("pkgName"), 0)});
                return cursor;
            }
            case "support": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"support"});
                cursor.addRow(new Object[]{1});
                return cursor;
            }
            case "files": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"md5", "fileUri", "state"});
                File[] files = folder().listFiles();
                for (File file : files == null ? new File[0] : files) {
                    String md5 = md5(file);
                    if (md5.equalsIgnoreCase(uri.getQueryParameter("md5"))) {
                        cursor.addRow(new Object[]{md5, file.getAbsolutePath(), 2});
                    }
                }
                return cursor;
            }
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"pre_download".equals(uri.getLastPathSegment())) {
            return 0;
        }
        switchStatus.put(values.getAsString("pkgName"), Integer.parseInt(values.getAsString("switchStatus")));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (String path : uri.getQueryParameters("file")) {
            File file = new File(path);
            if (folder().equals(file.getParentFile()) && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    private static String md5(File file) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
