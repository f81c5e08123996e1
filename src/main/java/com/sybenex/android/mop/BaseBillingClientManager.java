/*
 * Base for billing client managers that deliver every outcome through the single mCallback,
 * wrapped by overridable pre- and post-callback hooks, with helpers that destroy the manager
 * before reporting.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

abstract class BaseBillingClientManager {
  private static final String TAG = "BaseBillingClientManager";
  protected NcCallback mCallback;

  abstract void destroy(OnDestroyListener listener);

  protected void executeCallbackPreAction() {}
  protected void executeCallbackPostAction() {}

  /**
   * Both hooks run even when mCallback is null, and a null result is replaced by a no-argument
   * success.
   */
  private void executeCallbackInternal(NcResult data) {
    executeCallbackPreAction();

    // Read into a local once so that the null check and the call use the same callback.
    NcCallback callback = mCallback;
    if(callback != null) {
      callback.onCompleted(data == null ? NcResultBuilder.buildSuccess() : data);
    }

    executeCallbackPostAction();
  }

  protected void sendEvent(NcResult data) {
    executeCallbackInternal(data);
  }

  protected void sendEvent(NcJSONObject data, NcJSONObject info) {
    executeCallbackInternal(NcResultBuilder.build(data, info));
  }

  protected void sendErrorEvent(NcJSONObject error) {
    executeCallbackInternal(NcResultBuilder.buildError(error));
  }

  /**
   * The error is sent only when the subclass's destroy invokes the listener, so the report follows
   * teardown.
   */
  protected void sendErrorEventAndDestroyManager(NcJSONObject error) {
    destroy(new OnDestroyListener() {
      @Override
      public void onDestroy() {
        sendErrorEvent(error);
      }
    });
  }

  protected void sendEventAndDestroyManager(NcResult data) {
    destroy(new OnDestroyListener() {
      @Override
      public void onDestroy() {
        sendEvent(data);
      }
    });
  }

  interface OnDestroyListener {
    public void onDestroy();
  }
}
