/*
 * Answers probe-strategy queries by calling another app's content provider through URIs given at
 * construction or copied from a config rule by from(). Each operation acquires its own unstable
 * provider client from clientUri, runs one query or delete, and closes the cursor and client in
 * finally, so no client is kept between calls. isSupportPreDownload reads a flag,
 * getPreDownloadFilePath looks up a finished file by md5, and deleteFiles asks the provider to
 * remove paths. An empty URI for an operation turns that operation off, and the download, pause
 * and enable callbacks do nothing.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.List;

/**
 * 通过 ContentProvider 的方式实现。
 */
public class GenericProbe implements ProbeStrategy {
    public static final String TAG = LogConfig.TAG + "-CommonFileMover";
    public final String channel;
    public final String clientUri;
    public final String preDownloadUri;
    public final String fileUri;
    public final String deleteUri;

    public GenericProbe(String channel, String clientUri, String preDownloadUri, String fileUri, String deleteUri) {

        this.channel = channel;
        this.clientUri = clientUri;
        this.preDownloadUri = preDownloadUri;
        this.fileUri = fileUri;
        this.deleteUri = deleteUri;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    /**
     * Returns null when clientUri is empty, and every caller treats null as "provider
     * unavailable". With an unstable client, a crash of the provider process shows up as an
     * exception in the call, which the callers catch.
     */
    private ContentProviderClient createClient() {
        if (StringUtil.isEmpty(clientUri)) {
            return null;
        }
        return AppUtil.getAppContext().getContentResolver()
                .acquireUnstableContentProviderClient(Uri.parse(clientUri));
    }


    @Override
    public boolean isSupportPreDownload() {
        if (StringUtil.isEmpty(preDownloadUri)) {
            return false;
        }
        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        boolean res = false;
        try {
            unstableClient = createClient();
            if (unstableClient == null) {
                LogUtil.d(TAG, "[isSupportPreDownload]: unstableClient get null. in channel: " + channel);
                return false;
            }

            // The provider is expected to return a row whose first column is 1 when pre-download
            // is supported; any other value, an empty or null cursor, or an exception leaves res
            // false.
            cursor = unstableClient.query(Uri.parse(preDownloadUri), null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int value = cursor.getInt(0);
                res = value == 1;
                LogUtil.d(TAG, "[isSupportPreDownload]: in channel: " + channel + " res: " + res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        return res;
    }


    @Override
    public String getPreDownloadFilePath(String gfPkgMd5, String gameChannel) {
        LogUtil.d(TAG, "[getPreDownloadFilePath]: fileName: " + gameChannel + " channel: " + channel);
        if (StringUtil.isEmpty(fileUri)) {
            return "none";
        }
        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        try {
            unstableClient = createClient();
            if (unstableClient == null) {
                return "none";
            }
            // The requested md5 goes in as a query parameter so the provider can filter its rows;
            // a base URI gains "?md5=" followed by the hash.
            String uri = Uri.parse(fileUri).buildUpon()
                    .appendQueryParameter("md5", gfPkgMd5)
                    .build().toString();
            cursor = unstableClient.query(Uri.parse(uri), null, null, null, null);
            if (cursor == null) {
                return "none";
            }
            int md5Index = cursor.getColumnIndex("md5");
            int fileUriIndex = cursor.getColumnIndex("fileUri");
            int stateIndex = cursor.getColumnIndex("state");
            // If any of the three columns is missing, the rows cannot be read reliably, so the
            // lookup gives up instead of reading a wrong column.
            if (md5Index < 0 || fileUriIndex < 0 || stateIndex < 0) {
                return "none";
            }
            while (cursor.moveToNext()) {
                String md5 = cursor.getString(md5Index);
                String fileUri = cursor.getString(fileUriIndex);
                int fileState = cursor.getInt(stateIndex);
                LogUtil.d(TAG, "[getPreDownloadFilePath]: "
                        + " in channel: " + channel
                        + " fileName: " + gameChannel
                        + " fileUri: " + fileUri
                        + " state: " + fileState);
                // A row matches only if its md5 equals the requested one ignoring case, its state
                // is 2 and its fileUri is non-empty; the first such row wins. A null gfPkgMd5
                // fails inside the try and ends as "none".
                if (gfPkgMd5.equalsIgnoreCase(md5)
                        && fileState == 2
                        && !TextUtils.isEmpty(fileUri)) {
                    return fileUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        // "none", not null, is the result of every path that finds no usable file.
        return "none";
    }


    @Override
    public boolean deleteFiles(List list) {
        if (StringUtil.isEmpty(deleteUri)) {
            return false;
        }
        ContentProviderClient unstableClient = null;
        try {
            unstableClient = createClient();
            if (unstableClient != null) {
                Uri.Builder builder = Uri.parse(deleteUri).buildUpon();
                // Each path becomes a repeated "file" parameter, so two paths give file=a&file=b.
                // A non-String element throws on the cast and makes the method return false; an
                // empty list still sends a delete with no paths.
                for (String filePath : (List<String>) list) {
                    builder.appendQueryParameter("file", filePath);
                }
                unstableClient.delete(builder.build(), null, null);
                // True only means the delete call finished without an exception; the row count the
                // provider returns is ignored.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(unstableClient);
        }
        return false;
    }

    @Override
    public void onDownloadResult(String gfPkgMd5, boolean success, String gameChannel) {
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    public static GenericProbe from(ProbeConfig.ProbeRule rule) {
        return new GenericProbe(rule.channel, rule.clientUri, rule.preDownloadUri, rule.fileUri, rule.deleteUri);
    }
}
