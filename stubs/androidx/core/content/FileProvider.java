/*
 * Knows only cache-path and external-files-path roots, while androidx's FileProvider also reads
 * root-path, files-path, external-path, external-cache-path and external-media-path.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.core's FileProvider (AAR not served): a content provider, declared in the
 * manifest, that hands out content:// URIs for the app's files under the roots its paths resource
 * (meta-data android.support.FILE_PROVIDER_PATHS) names, and opens them for the app that gets the
 * URI (e.g. the camera writing a photo, a share target reading an image). The URI path is the
 * root's name, then the file's path below that root.
 */
public class FileProvider extends ContentProvider {
    /**
     * Throws IllegalArgumentException when no provider with this authority is declared, or when
     * none of its roots holds the file.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        // The first matching root in HashMap order wins, where androidx picks the longest matching
        // root.
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (path.startsWith(rootPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority).appendPath(root.getKey())
                        .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /** The roots of the provider's paths resource by name (cache-path and external-files-path). */
    private static Map<String, File> roots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No FileProvider declared for authority " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            for (int type; parser != null && (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                File base = type != XmlPullParser.START_TAG ? null
                        : parser.getName().equals("cache-path") ? context.getCacheDir()
                        : parser.getName().equals("external-files-path") ? context.getExternalFilesDir(null) : null;
                if (base != null) {
                    roots.put(parser.getAttributeValue(null, "name"), canonical(new File(base, parser.getAttributeValue(null, "path"))));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return roots;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    /** The file a URI of this provider names; FileNotFoundException when its root is not configured. */
    private File file(Uri uri) throws FileNotFoundException {
        String name = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        File root = roots(getContext(), uri.getAuthority()).get(name);
        if (root == null) {
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        }
        // The result is not canonicalized or checked to lie under the root, which androidx does,
        // throwing SecurityException.
        return new File(root, uri.getPath().substring(name.length() + 1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * query and getType give null here; androidx answers a display-name and size cursor and an
     * extension-based MIME type.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return file(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
