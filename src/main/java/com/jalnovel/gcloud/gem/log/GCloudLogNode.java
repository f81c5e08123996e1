/*
 * Adapts Android-style log calls to GCloudLog as an ILogNode. Each call trims the tag, maps the
 * Android priority to a GCloudLog level, appends any stack trace, and emits the text in one piece
 * or in chunks no longer than MAX_LOG_LENGTH.
 */
package com.jalnovel.gcloud.gem.log;

import android.os.Build;
import android.util.Log;

import com.jalnovel.gcloud.gem.utils.Hardware;
import com.jalnovel.gcloud.gem.utils.log.ILogNode;

public final class GCloudLogNode implements ILogNode {
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_LOG_LENGTH = 4000;

    /**
     * A null tag becomes empty; tags longer than 23 characters are cut to 23 only when
     * Hardware.SDK_INT is below Build.VERSION_CODES.N and are kept whole otherwise.
     */
    private String getTag(String originalTag) {
        String tag = originalTag == null ? "" : originalTag;
        if (MAX_TAG_LENGTH < tag.length()) {
            return (Hardware.SDK_INT < Build.VERSION_CODES.N) ? tag.substring(0, MAX_TAG_LENGTH) : tag;
        }
        return tag;
    }

    private void log(int priority, String originalTag, String msg, Throwable tr) {
        String tag = this.getTag(originalTag);
        int logPriority = getPriority(priority);

        String logContent = msg == null ? "" : msg;
        if (tr != null) {
            logContent += '\n' + Log.getStackTraceString(tr);
        }

        // Text of 4000 characters or fewer is written as one message, newlines included.
        if (MAX_LOG_LENGTH >= logContent.length()) {
            GCloudLog.println(logPriority, tag, logContent);
            return;
        }

        // Split by lines, then ensure each line can fit into Log's maximum length.
        int logLength = logContent.length();
        // Each line is cut into chunks of at most 4000 characters: a 9000-character line prints 0
        // to 4000, 4000 to 8000 and 8000 to 9000. The do-while prints an empty line once as an
        // empty message, and lineBeginPos++ steps past the newline, which is never printed.
        for (int lineBeginPos = 0; lineBeginPos < logLength;) {
            int lineEndPos = logContent.indexOf('\n', lineBeginPos);
            lineEndPos = (-1 == lineEndPos) ? logLength : lineEndPos;
            do {
                int subLineEndPos = Math.min(lineEndPos, lineBeginPos + MAX_LOG_LENGTH);
                GCloudLog.println(logPriority,tag, logContent.substring(lineBeginPos, subLineEndPos));
                lineBeginPos = subLineEndPos;
            } while (lineBeginPos < lineEndPos);
            lineBeginPos++;
        }
    }

    /**
     * Log.ASSERT and any unknown priority map to LOG_LEVEL_NONE, which GCloudLog.println drops
     * without writing.
     */
    private int getPriority(int androidLogPriority) {
        switch (androidLogPriority) {
            case Log.ERROR:
                return GCloudLog.LOG_LEVEL_ERROR;
            case Log.WARN:
                return GCloudLog.LOG_LEVEL_WARNING;
            case Log.INFO:
                return GCloudLog.LOG_LEVEL_INFO;
            case Log.DEBUG:
            case Log.VERBOSE:
                return GCloudLog.LOG_LEVEL_DEBUG;
            default:
                return GCloudLog.LOG_LEVEL_NONE;
        }
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        log(priority, tag, msg, tr);
    }
}
