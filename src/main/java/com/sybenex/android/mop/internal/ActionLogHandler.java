/*
 * Gates action logging on NcEnvironment's enable flag. sendStartLog stamps the start time, and
 * each end overload turns its input into a result code and optional error text before passing them
 * to the int overload, which here only repeats the flag check. Every path returns early when
 * logging is disabled, and exceptions in the bodies are caught and dropped, so logging cannot fail
 * the caller.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class ActionLogHandler {

  public final static int LOG_RESULT_SUCCESS = 1;
  public final static int LOG_RESULT_ERROR = 0;

  /**
   * The log type values are distinct bits; LOG_TYPE_SECTION is the default until the constructor
   * overwrites it.
   */
  public final static int LOG_TYPE_POINT = 0x01;
  public final static int LOG_TYPE_SECTION = 0x02;

  private int mLogType = LOG_TYPE_SECTION;
  private String mAction;
  private Long mCreatedAt;

  public ActionLogHandler(int logType, String action) {
    mLogType = logType;
    mAction = action;
  }

  public void sendEndLog(NcJSONObject error) {
    if (!NcEnvironment.get().getEnableActionLog()) {
      return;
    }

    try {
      int resultCode = LOG_RESULT_ERROR;
      String errorString = null;
      // A null error means success: resultCode becomes 1 and errorString stays null.
      if (error == null) {
        resultCode = LOG_RESULT_SUCCESS;
      } else {
        resultCode = LOG_RESULT_ERROR;
        errorString = error.toString();
      }
      sendEndLog(resultCode, errorString);
    } catch (Exception e) {
    }
  }

  public void sendStartLog() {
    if (!NcEnvironment.get().getEnableActionLog()) {
      return;
    }

    try {
      mCreatedAt = System.currentTimeMillis();
    } catch (Exception e) {

    }
  }

  public void sendEndLog(NcResult ncResult) {
    if (!NcEnvironment.get().getEnableActionLog()) {
      return;
    }

    try {
      int resultCode = LOG_RESULT_ERROR;
      String errorString = null;
      // A null ncResult throws here and is swallowed by the catch, so no end log is sent.
      if (ncResult.hasError()) {
        resultCode = LOG_RESULT_ERROR;
        errorString = ncResult.getError().toString();
      } else {
        resultCode = LOG_RESULT_SUCCESS;
      }
      sendEndLog(resultCode, errorString);
    } catch (Exception e) {
    }
  }

  public void sendEndLog(int resultCode, String error) {
    if (!NcEnvironment.get().getEnableActionLog()) {
      return;
    }
  }
}
