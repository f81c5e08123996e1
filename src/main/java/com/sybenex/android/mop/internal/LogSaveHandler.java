/*
 * Stores log entries in per-batch files inside the app's files directory. Every public method is
 * synchronized on the one shared instance, so writers and readers do not interleave. inputLog
 * never checks the size limit, so the limit holds only if checkPolicy is called first with the
 * entry's size. File order and error counts live only in the file names, which parse reads, so a
 * renamed file keeps its place.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Saves MAP log entries in files until they are uploaded. Each file holds up to the max count of
 * entries, one JSON object per line, and is named "<created millis>_<error count>.log", so the
 * oldest file comes first and an upload error renames it with a raised count.
 * The total size of the files is kept under the limit size (KB; 0 = no limit): with overflow
 * policy 0 a new entry that does not fit is dropped, with policy 1 the oldest files make room.
 */
public class LogSaveHandler {
    private static final String TAG = LogSaveHandler.class.getSimpleName();
    private static final String DIR_NAME = "ncmop_map_log";
    private static final String EXTENSION = ".log";
    private static final int MAX_ERROR_COUNT = 3;
    /**
     * A file whose name says it was created more than seven days ago counts as expired in
     * checkDeleteFileByDate.
     */
    private static final long MAX_FILE_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);

    /**
     * Created on the first get. checkInstance reports whether that has happened without creating
     * it.
     */
    private static LogSaveHandler mInstance;

    private final File mDir;
    /**
     * In KB: the default 100 means 102400 bytes.
     */
    private int mLogLimitSize = 100;
    private int mLogOverflowPolicy = 0;
    private int mLogMaxCount = NcEnvironment.DEFAULT_MAP_LOG_MAX_COUNT;

    private LogSaveHandler(Context context) {
        mDir = new File(context.getFilesDir(), DIR_NAME);
    }

    public static synchronized boolean checkInstance() {
        return mInstance != null;
    }

    public static synchronized LogSaveHandler get() {
        if (mInstance == null) {
            mInstance = new LogSaveHandler(NcPlatformSdk.getApplicationContext());
        }
        return mInstance;
    }

    public synchronized void setLogLimitSize(int limitSize) {
        mLogLimitSize = limitSize;
    }

    public synchronized void setLogOverflowPolicy(int overflowPolicy) {
        mLogOverflowPolicy = overflowPolicy;
    }

    public synchronized void setLogMaxCount(int maxCount) {
        mLogMaxCount = maxCount;
    }

    /**
     * Whether an entry of the given size still fits. Under policy 1 the oldest files are deleted
     * until it does.
     */
    public synchronized boolean checkPolicy(int size) {
        if (mLogLimitSize <= 0) {
            return true;
        }
        // Example: a limit of 100 gives 102400 bytes. With 102000 bytes already on disk, a
        // 600-byte entry makes 102600, which does not fit. Policy 0 returns false at once, and
        // policy 1 deletes the oldest file and tests again.
        long limit = mLogLimitSize * 1024L;
        List<File> files = listFiles();
        while (totalSize(files) + size > limit) {
            // Under policy 1 this also returns false once every file is gone and the entry alone
            // is still larger than the limit.
            if (mLogOverflowPolicy != 1 || files.isEmpty()) {
                return false;
            }
            files.remove(0).delete();
        }
        return true;
    }

    /**
     * Appends the entry to the newest file, or starts a new file when that one is full.
     */
    public synchronized boolean inputLog(NcJSONObject log) {
        List<File> files = listFiles();
        File file = files.isEmpty() ? null : files.get(files.size() - 1);
        // Only the newest file's non-empty lines are counted. If that file is unreadable,
        // readLines gives an empty list, so the file still counts as having room.
        if (file == null || readLines(file).size() >= mLogMaxCount) {
            // A new file starts with error count 0 and the current time, which places it last in
            // listFiles.
            file = new File(mDir, System.currentTimeMillis() + "_0" + EXTENSION);
        }
        // The directory is created on the first write, so until then listFiles finds no directory
        // and returns an empty list.
        if (!mDir.exists() && !mDir.mkdirs()) {
            return false;
        }
        // Opened in append mode, so earlier entries stay and each entry becomes one line.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((log.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "inputLog", e);
            return false;
        }
    }

    /**
     * With a null name, the oldest saved file; otherwise the name itself while that file exists.
     * "" when there is none.
     */
    public synchronized String getSavedFileName(String fileName) {
        if (fileName == null) {
            List<File> files = listFiles();
            return files.isEmpty() ? "" : files.get(0).getName();
        }
        return new File(mDir, fileName).exists() ? fileName : "";
    }

    public synchronized NcJSONObject[] readLog(String fileName) {
        List<NcJSONObject> logs = new ArrayList<>();
        if (!TextUtils.isEmpty(fileName)) {
            // Lines that are not valid JSON are logged and skipped, so the array can be shorter
            // than the file's line count.
            for (String line : readLines(new File(mDir, fileName))) {
                try {
                    logs.add(new NcJSONObject(line));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "readLog", e);
                }
            }
        }
        return logs.toArray(new NcJSONObject[0]);
    }

    public synchronized void deleteSavedFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            new File(mDir, fileName).delete();
        }
    }

    public synchronized boolean checkDeleteFileByDate(String fileName) {
        // A name that cannot be parsed gives a creation time of 0 and so counts as expired.
        return System.currentTimeMillis() - parse(fileName, 0) > MAX_FILE_AGE_MILLIS;
    }

    public synchronized boolean checkDeleteFileByErrorCount(String fileName) {
        // The count includes the failure being handled now: 1000_2.log gives 2 + 1 = 3, which
        // reaches MAX_ERROR_COUNT, while 1000_1.log gives 2 and is kept.
        return parse(fileName, 1) + 1 >= MAX_ERROR_COUNT;
    }

    /**
     * Renames the file with its error count raised by one and returns the new name.
     */
    public synchronized String increaseFileErrorCount(String fileName) {
        // Example: 1000_2.log becomes 1000_3.log. The creation part is kept, so the file keeps its
        // place in the order. If the rename fails, the old name comes back unchanged.
        String newName = parse(fileName, 0) + "_" + (parse(fileName, 1) + 1) + EXTENSION;
        if (!new File(mDir, fileName).renameTo(new File(mDir, newName))) {
            return fileName;
        }
        return newName;
    }

    /** Part 0 (created millis) or 1 (error count) of a file name; 0 when unreadable. */
    private static long parse(String fileName, int part) {
        try {
            // A name without "_" throws ArrayIndexOutOfBoundsException and a non-numeric part
            // throws NumberFormatException; both, like a null name, fall back to 0.
            return Long.parseLong(fileName.replace(EXTENSION, "").split("_")[part]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private List<File> listFiles() {
        // Only .log files count. listFiles returns null when the directory is missing, and that
        // becomes an empty list.
        File[] files = mDir.listFiles((dir, name) -> name.endsWith(EXTENSION));
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        // Sorted by creation time, oldest first; checkPolicy deletes from the front and
        // getSavedFileName(null) returns the front.
        list.sort((a, b) -> Long.compare(parse(a.getName(), 0), parse(b.getName(), 0)));
        return list;
    }

    private static long totalSize(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    private static List<String> readLines(File file) {
        try {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Blank lines are skipped, so they count neither as entries in readLog nor toward
                // the max count in inputLog.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
