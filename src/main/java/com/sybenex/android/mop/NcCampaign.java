/*
 * Exposes static campaign calls. Each builds MetaData tagged with this class, the method name and
 * an NcDomain, and wraps the caller's callback through ApiLogHelper. It then runs Validate and
 * returns early when that fails. Valid calls go to CampaignManager, except listener registration,
 * which goes to EventReceiverHandler. showCampaigns also returns early while its domain is busy,
 * and otherwise passes on a callback wrapped by Utils.wrapForReleaseApiStatusBusy.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ApiStatus;
import com.sybenex.android.mop.internal.EventReceiverHandler;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

public class NcCampaign {

  private static final String TAG = NcCampaign.class.getSimpleName();

  @Deprecated
  public static void closeCampaign() {
    NcCampaign.closeCampaign(null);
  }

  @Deprecated
  public static void closeCampaign(MetaData meta) {
    MetaData metaData = MetaData.get(meta).setApiInfo(TAG, "closeCampaign", NcDomain.NcCampaign_CloseCampaign);
    // There is no caller callback, yet wrapping null still gives Validate a logging callback to
    // report through.
    NcCallback callback = ApiLogHelper.wrap(null, metaData);

    if (!new Validate(callback, metaData).isValid()) {
      return;
    }

    //If there is a lock you already have before closing it, you need to unlock it.
    if (ApiStatus.isLocked(NcDomain.NcCampaign_ShowCampaigns)) {
      ApiStatus.releaseLock(NcDomain.NcCampaign_ShowCampaigns);
    }

    CampaignManager.get().closeCampaign();
  }

  public static void prefetchCampaigns(List<String> placements, NcCallback callback) {
    NcCampaign.prefetchCampaigns(placements, callback, null);
  }

  public static void prefetchCampaigns(List<String> placements, NcCallback callback, MetaData meta) {
    MetaData metaData = MetaData.get(meta).setApiInfo(TAG, "prefetchCampaigns", NcDomain.NcCampaign_PrefetchCampaigns);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    // Placements are only recorded for the log; no validator is added, so a null or empty list
    // passes validation.
    validate.setLog("placements=%s", placements);
    if (!validate.isValid()) {
      return;
    }

    CampaignManager.get().prefetchCampaigns(placements, callback, metaData);
  }

  public static void setOnCampaignEventListener(OnCampaignEventListener listener) {
    NcCampaign.setOnCampaignEventListener(listener, null);
  }

  public static void setOnCampaignEventListener(OnCampaignEventListener listener, MetaData meta) {
    MetaData metaData = MetaData.get(meta).setApiInfo(TAG, "setOnCampaignEventListener", NcDomain.NcCampaign_SetOnCampaignEventListener);

    // Built without a callback, since listener registration has nothing to report back to.
    Validate validate = new Validate(metaData);
    validate.addValidator(new NotNullValidator("onCampaignEventListener", listener));
    if (!validate.isValid()) {
      return;
    }

    EventReceiverHandler.setCampaignEventListener(listener);
    // A second MetaData built from the same meta is tagged with the OnCampaignEvent domain and
    // stored for later events. The first one, for this registration call, is ended on the next
    // line, since no wrapped callback exists to end it.
    EventReceiverHandler.setCampaignEventMeta(MetaData.get(meta).setApiInfo(TAG, "setOnCampaignEventListener", NcDomain.NcCampaign_OnCampaignEvent));
    ApiLogManager.get().end(metaData);
  }

  public static void showCampaigns(Activity activity, String placement, NcCallback callback) {
    NcCampaign.showCampaigns(activity, placement, callback, null);
  }

  public static void showCampaigns(Activity activity, String placement, NcCallback callback, MetaData meta) {
    MetaData metaData = MetaData.get(meta).setApiInfo(TAG, "showCampaigns", NcDomain.NcCampaign_ShowCampaigns);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.addValidator(new NotNullValidator("activity", activity));
    validate.addValidator(new NotEmptyValidator("placement", placement));
    if (!validate.isValid()) {
      return;
    }

    // Rebuilds the enum from the domain recorded on metaData by setApiInfo above.
    NcDomain apiDomain = NcDomain.valueOf(metaData.getApiDomain());
    // The busy check runs only after validation succeeds; it receives the callback so a busy
    // result can be reported through it.
    if (Utils.checkApiStatusBusy(apiDomain, callback)) {
      return;
    }

    // Wrapping comes after the busy check, so only a call that got past it carries the releasing
    // wrapper.
    callback = Utils.wrapForReleaseApiStatusBusy(apiDomain, callback);

    CampaignManager.get().showCampaigns(activity, placement, callback, metaData);
  }

  public interface NcCampaignCallback {

    void onComplete(NcJSONObject jsonObject);

    void showNativeCampaign(NcJSONObject jsonObject);
  }

}
