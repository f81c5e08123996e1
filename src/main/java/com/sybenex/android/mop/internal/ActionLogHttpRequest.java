/*
 * Extends NcHttpRequest so each request can be bracketed by an ActionLogHandler. When action
 * logging is on, execute creates the handler and records the start, then runs the request.
 * onResponse hands the response to the handler before the parent's own response handling. The
 * action name given to every constructor labels that handler.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

public class ActionLogHttpRequest extends NcHttpRequest {

  private String mAction;
  /**
   * Stays null unless execute ran with logging enabled; onResponse checks for null so that a flag
   * switched on mid-request does not dereference a missing handler.
   */
  private ActionLogHandler mActionLogHandler;

  public ActionLogHttpRequest(String action, int method, NcHttpRequest.UrlFormatWithSession urlFormatWithSession,
      JSONObject bodyJson, NcAccessToken accessToken, BaseHttpRequest.Listener listener) {
    super(method, urlFormatWithSession, bodyJson, accessToken, listener);
    mAction = action;
  }

  public ActionLogHttpRequest(String action, int method, String urlString, JSONObject bodyJson,
      NcAccessToken accessToken, BaseHttpRequest.Listener listener) {
    super(method, urlString, bodyJson, accessToken, listener);
    mAction = action;
  }

  public ActionLogHttpRequest(String action, int method, String urlString, JSONObject bodyJson,
      NcAccessToken accessToken, Integer timeout, BaseHttpRequest.Listener listener) {
    // Passes null for the parent's extra argument that sits between the access token and the
    // timeout.
    super(method, urlString, bodyJson, accessToken, null, timeout, listener);
    mAction = action;
  }

  public ActionLogHttpRequest(String action, int method, String urlString, JSONObject bodyJson,
      NcAccessToken accessToken, Integer timeout, int maxRetryCount, BaseHttpRequest.Listener listener) {
    super(method, urlString, bodyJson, accessToken, null, timeout, listener);
    // The retry count can only be applied after super returns, because Java requires the super
    // call to come first.
    setRetryCount(maxRetryCount);
    mAction = action;
  }

  @Override
  public void execute(MetaData metaData) {
    if (NcEnvironment.get().getEnableActionLog()) {
      mActionLogHandler = new ActionLogHandler(ActionLogHandler.LOG_TYPE_SECTION, mAction);
      mActionLogHandler.sendStartLog();
    }
    super.execute(metaData);
  }

  @Override
  public HttpResponse onResponse(NcJSONObject request, NcJSONObject response) {
    if (NcEnvironment.get().getEnableActionLog() && (mActionLogHandler != null)) {
      mActionLogHandler.sendEndLog(response);
    }
    return super.onResponse(request, response);
  }
}
