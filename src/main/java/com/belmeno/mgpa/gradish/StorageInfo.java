/*
 * Reports available and total bytes on the external storage root and the data partition. It uses
 * StatFs block counts times block size, and returns -1 whenever the directory is missing or the
 * query throws.
 */
package com.belmeno.mgpa.gradish;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 持久存储介质存空间信息采集类
 */
public class StorageInfo {

    /**
     * Eagerly created singleton. The class holds no state, so the one instance only groups the
     * four queries.
     */
    private static final StorageInfo INSTANCE = new StorageInfo();

    private StorageInfo() {
    }

    public static StorageInfo getInstance() {
        return INSTANCE;
    }

    /**
     * 外部存储(sdcard)的可用空间
     *
     * @return 可用空间大小，单位:byte
     */
    public long getExternalAvailableBytes() {
        // -1 stays the result unless the stat succeeds, so callers can tell "unknown" apart from
        // zero free bytes.
        long result = -1;
        try {
            File externalRoot = Environment.getExternalStorageDirectory();
            if (externalRoot.exists()) {
                StatFs stat = new StatFs(externalRoot.getPath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                // Available here means blocks usable by apps; for example 1000 blocks of 4096
                // bytes gives 4,096,000.
                result = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * 内部存储(手机内存)的可用空间
     *
     * @return 可用空间大小，单位:byte
     */
    public long getDataAvailableBytes() {
        // Same calculation as the external case, but for the root returned by
        // Environment.getDataDirectory().
        long result = -1;
        try {
            File dataRoot = Environment.getDataDirectory();
            if (dataRoot.exists()) {
                StatFs stat = new StatFs(dataRoot.getPath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                result = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * 外部存储(sdcard)的总空间
     *
     * @return 总空间大小，单位:byte
     */
    public long getExternalTotalBytes() {
        // Uses the total block count instead of the available count, so the result is the capacity
        // of the volume, not its free space.
        long result = -1;
        try {
            File externalRoot = Environment.getExternalStorageDirectory();
            if (externalRoot.exists()) {
                StatFs stat = new StatFs(externalRoot.getPath());
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                result = totalBlocks * blockSize;
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * 内部存储(手机内存)的总空间
     *
     * @return 总空间大小，单位:byte
     */
    public long getDataTotalBytes() {
        // Capacity of the data partition, with -1 on a missing directory or any exception.
        long result = -1;
        try {
            File dataRoot = Environment.getDataDirectory();
            if (dataRoot.exists()) {
                StatFs stat = new StatFs(dataRoot.getPath());
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                result = totalBlocks * blockSize;
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }
}
