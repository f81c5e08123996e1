/*
 * Shows a series of campaigns in one dialog, front to back. newInstance puts the campaign JSON
 * list and MetaData into arguments, and onCreate reads them back. onCreateDialog turns each
 * web-view or image-view entry into a CampaignView on a Stack. onStart pops the top view into a
 * RelativeLayout and preloads the next one beneath it. Closing a view pops the next one forward;
 * when the stack is empty the dialog dismisses and notifies OnFinishListener. The progress spinner
 * follows load events only until the first pop.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sybenex.android.mop.internal.EventReceiverHandler;
import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NcCampaignDialogFragment extends BaseNcDialogFragment {

  public static final String NC_CAMPAIGN_DIALOG_FRAGMENT_KEY = "nc_campaign_dialog_fragment_key";

  private static final String TAG = NcCampaignDialogFragment.class.getSimpleName();

  private static final String BUNDLE_KEY_CAMPAIGN_JSON = "bundle_key_campaign_json";
  private static final String BUNDLE_KEY_METADATA = "bundle_key_metadata";
  private static final String SCHEME_NC_MOP = "ncmop";
  private ProgressSpinnerDialog mProgressSpinner;
  /**
   * Set true when the first view opens and false on the first advance in stackPop, so the spinner
   * only tracks loading of the first campaign shown.
   */
  private boolean mProgressVisible = true;

  private RelativeLayout mLayout;
  private OnFinishListener onFinishListener;
  private Stack<CampaignView> mStack;
  private CampaignView mTopCampaignView;
  /**
   * Holds the eType of the last entry read in setCampaignStack, skipped entries included;
   * onConfigurationChanged passes it to both visible views.
   */
  private int mEType;
  private JSONArray mCampaignJson;
  private MetaData mMetaData;

  static NcCampaignDialogFragment newInstance(List<JSONObject> campaignList, MetaData meta) {

    JSONArray jsonArray = new JSONArray();
    for (JSONObject item : campaignList) {
      jsonArray.put(item);
    }

    Bundle args = new Bundle();
    args.putString(BUNDLE_KEY_CAMPAIGN_JSON, jsonArray.toString());
    // MetaData travels as a Serializable in the arguments, so it is available again whenever
    // onCreate reads them.
    args.putSerializable(BUNDLE_KEY_METADATA, meta);

    NcCampaignDialogFragment fragment = new NcCampaignDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private CampaignView createCampaignView(final JSONObject campaignJson) throws Exception {

    CampaignView campaignView = new CampaignView(mContext, mMetaData);
    campaignView.setCampaign(campaignJson);
    campaignView.setOnEventListener(new CampaignView.OnEventListener() {
      @Override
      public void onAllDismiss() {
        LogUtils.d(TAG, "campaignView onAllDismiss");
        // Emptying the stack first sends stackPop to its dismiss branch, closing every remaining
        // campaign at once.
        mStack.removeAllElements();
        stackPop();
      }

      @Override
      public void onClose() {
        LogUtils.d(TAG, "campaignView onClose");
        stackPop();
      }

      @Override
      public void onImageViewClickEvent(final int type, final String clickUrl) {
        LogUtils.d(TAG, "campaignView onImageViewClickEvent : url : %s", clickUrl);
        // An empty URL sends no click log and opens nothing.
        if (TextUtils.isEmpty(clickUrl)) {
          return;
        }

        // optString yields an empty string when the campaign has no id.
        NcLogger.sendCampaignClickLog(campaignJson.optString("id"));

        // TYPE_EXTERNAL_BROWSER = 1;
        // TYPE_APP_STORE = 2;
        // TYPE_APP_LINK = 3;
        if (type == CampaignView.A_TYPE_OPEN_WEB) {
          PlatformSdkManager.get().startExternalBrowser(getActivity(), clickUrl, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
              if (!result.isSucceed()) {
                LogUtils.e(TAG, "openExternalBrowser error : " + result.getError());
              }
            }
          }, mMetaData);
        } else if (type == CampaignView.A_TYPE_OPEN_MARKET) {
          // The package name comes from the URL's id query parameter and may be null.
          Utils.showAppStore(getActivity(), clickUrl, getPackageName(clickUrl));
        } else if (type == CampaignView.A_TYPE_GAME_EVENT) {
          Uri uri = Uri.parse(clickUrl);
          // Game-event URLs act only with the ncmop scheme, compared ignoring case. The close
          // parameters reach campaignView.close as raw strings, null when absent, and the full URI
          // is then forwarded to the campaign event receiver.
          if (SCHEME_NC_MOP.equalsIgnoreCase(uri.getScheme())) {
            String host = uri.getHost();
            String campaignCloseAll = uri.getQueryParameter("campaign_close_all");
            String wvClose = uri.getQueryParameter("wv_close");
            String campaignClose = uri.getQueryParameter("campaign_close");
            campaignView.close(campaignCloseAll, campaignClose, wvClose);

            EventReceiverHandler.onReceive(EventReceiverHandler.TYPE_CAMPAIGN, uri);
          }
        }
      }

      @Override
      public void onLoadEvent(int event) {
        LogUtils.d(TAG, "campaignView onLoadEvent : %s", event);
        // STARTED shows the spinner and FINISHED hides it; other values are ignored. Neither has
        // any effect once mProgressVisible is false.
        switch (event) {
          case CampaignView.STARTED:
            showProgressSpinner();
            break;
          case CampaignView.FINISHED:
            hideProgressSpinner();
            break;
          default:
            break;

        }
      }

    });

    return campaignView;
  }

  private String getPackageName(String pUrl) {
    String packageName = null;
    try {
      Uri uri = Uri.parse(pUrl);
      packageName = uri.getQueryParameter("id");
      if (!TextUtils.isEmpty(packageName)) {
        return packageName;
      }
    } catch (Exception e) {
    }
    return null;
  }

  private void hideProgressSpinner() {
    LogUtils.d(TAG, "hideProgressSpinner mProgressVisible : " + mProgressVisible);
    if (mProgressVisible && mProgressSpinner != null) {
      mProgressSpinner.dismiss();
    }
  }

  private void openFirstCampaignView(Dialog dialog) {

    // With an empty or unset stack nothing is shown, and the dialog keeps its default content.
    if (mStack != null && mStack.size() > 0) {
      mLayout = new RelativeLayout(mContext);

      mProgressVisible = true;

      mTopCampaignView = mStack.pop();
      // The shown view is added first; openNextCampaignView then inserts the next one at index 0,
      // behind it in RelativeLayout drawing order.
      mLayout.addView(mTopCampaignView.getRootView());
      mTopCampaignView.showView();
      dialog.setContentView(mLayout);
      // The shown view loads with true and the preloaded one with false.
      mTopCampaignView.loadUrl(true);

      openNextCampaignView();
    }
  }

  private void openNextCampaignView() {
    if (mStack != null && mStack.size() > 0) {
      // peek rather than pop: the preloaded view stays on the stack until stackPop takes it and
      // shows it.
      mLayout.addView(mStack.peek().getRootView(), 0);
      mStack.peek().loadUrl(false);
    }

  }

  private void setCampaignStack(JSONArray campaignJsonArray) throws Exception {
    // Order matters: Stack.add pushes at the end, so the last JSON entry is shown first. Entries
    // A, B, C show C, with B preloaded behind it, then B, then A. Entries of any other eType are
    // skipped.
    mStack = new Stack<CampaignView>();
    for (int i = 0; i < campaignJsonArray.length(); i++) {
      JSONObject campaignJson = campaignJsonArray.getJSONObject(i);
      mEType = campaignJson.optInt("eType");
      if (mEType == CampaignView.TYPE_WEB_VIEW || mEType == CampaignView.TYPE_IMAGE_VIEW) {
        mStack.add(createCampaignView(campaignJson));
      }
    }
  }

  private void setDim(Dialog dialog) {
    // A fresh LayoutParams replaces the window attributes wholesale, setting only the dim flag and
    // a 50% dim amount.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    lp.dimAmount = 0.5f;
    if (dialog.getWindow() != null) {
      dialog.getWindow().setAttributes(lp);
      // Not-touch-modal lets touches outside the dialog window reach the windows behind it.
      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }
  }

  private void setFlagsFromParentActivity() {
    if (mContext instanceof Activity) {

      int flags = ((Activity) mContext).getWindow().getAttributes().flags;
      ((Activity) mContext).getWindow().addFlags(flags);

      ((Activity) mContext).getWindow()
          .addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

  }

  private void showProgressSpinner() {
    LogUtils.d(TAG, "showProgressSpinner mProgressVisible : " + mProgressVisible);
    if (mProgressVisible && mProgressSpinner != null) {
      mProgressSpinner.show();
    }
  }

  private void stackPop() {
    if (mStack != null && mStack.size() > 0) {
      mProgressVisible = false;

      // The next view is shown before the old top is removed, then becomes the top, and the one
      // after it is preloaded.
      CampaignView nextCampaignView = mStack.pop();
      nextCampaignView.showView();
      mLayout.removeView(mTopCampaignView.getRootView());

      mTopCampaignView = nextCampaignView;

      openNextCampaignView();
    } else {
      // Reached when no views remain, including after onAllDismiss clears the stack.
      dismiss();
      if (onFinishListener != null) {
        onFinishListener.onDismiss();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Before the first view has opened there is nothing to redraw.
    if (mTopCampaignView == null) {
      return;
    }
    mTopCampaignView.redraw(mEType);
    if (mStack.size() > 0) {
      mStack.peek().redraw(mEType);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setFlagsFromParentActivity();

    mProgressSpinner = new ProgressSpinnerDialog(getActivity());

    if (getArguments() != null) {
      try {
        mCampaignJson = new JSONArray(getArguments().getString(BUNDLE_KEY_CAMPAIGN_JSON));
        mMetaData = (MetaData) getArguments().getSerializable(BUNDLE_KEY_METADATA);
      } catch (JSONException e) {
        LogUtils.e(TAG, e.getMessage());
        // onError reaches a listener only if it was set before onCreate runs. After this failure
        // mCampaignJson stays null.
        if (onFinishListener != null) {
          onFinishListener.onError(NcError.Error.INVALID_JSON_DATA);
        }
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());

    setDim(dialog);
    try {
      // A null mCampaignJson makes setCampaignStack throw, which the generic catch reports as
      // UNKNOWN. mStack is assigned before the loop, so views added before a failing entry are
      // still shown.
      setCampaignStack(mCampaignJson);
    } catch (JSONException e) {
      LogUtils.e(TAG, "JSONException : ", e);
      if (onFinishListener != null) {
        onFinishListener.onError(NcError.Error.INVALID_JSON_DATA);
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "Exception : ", e);
      if (onFinishListener != null) {
        onFinishListener.onError(NcError.Error.UNKNOWN);
      }
    }

    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, even without a top view, so the back key
        // never dismisses the dialog directly; the top view's cancelWithLog handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          if (mTopCampaignView != null) {
            mTopCampaignView.cancelWithLog();
          }
          return true;
        }
        return false;
      }
    });

    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog().getWindow() != null) {
      getDialog().getWindow().setWindowAnimations(0);
    }
    // The layout is built only on the first start; later onStart calls after onStop keep the
    // current views.
    if (mTopCampaignView == null) {
      openFirstCampaignView(getDialog());
    }

  }

  void setOnFinishListener(OnFinishListener listener) {
    this.onFinishListener = listener;
  }

  interface OnFinishListener {

    void onDismiss();

    void onError(NcError.Error error);

  }
}
