/*
 * Keeps one static listener and one log MetaData per event source and routes incoming events to
 * them. The setters only replace the stored value, so passing null turns a source off and a later
 * set overrides an earlier one. Each delivery calls the listener first. Then, when a MetaData is
 * stored for that source, it ends that source's API log entry with the delivered value.
 */
package com.sybenex.android.mop.internal;

import android.net.Uri;

import com.sybenex.android.mop.ApiLogManager;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.OnCampaignEventListener;
import com.sybenex.android.mop.OnPurchaseRepeatedlyEventListener;
import com.sybenex.android.mop.OnWebViewEventListener;
import com.sybenex.android.mop.apigate.NcJSONObject;

/**
 * 웹뷰, 캠페인, 반복 결제에서 일어난 이벤트를 게임이 등록한 리스너에 전달한다.
 * 웹뷰와 캠페인 페이지는 "ncmop://custom_value?value=…" 로 값을 보낸다.
 */
public final class EventReceiverHandler {

    public static final int TYPE_WEB_VIEW = 0;
    public static final int TYPE_CAMPAIGN = 1;

    private static final String HOST_CUSTOM_VALUE = "custom_value";
    private static final String KEY_VALUE = "value";

    private static OnWebViewEventListener sWebViewEventListener;
    private static MetaData sWebViewEventMeta;
    private static OnCampaignEventListener sCampaignEventListener;
    private static MetaData sCampaignEventMeta;
    private static OnPurchaseRepeatedlyEventListener sPurchaseRepeatedlyEventListener;
    private static MetaData sPurchaseRepeatedlyEventMeta;

    private EventReceiverHandler() {
    }

    public static void setWebViewEventListener(OnWebViewEventListener listener) {
        sWebViewEventListener = listener;
    }

    public static void setWebViewEventMeta(MetaData meta) {
        sWebViewEventMeta = meta;
    }

    public static void setCampaignEventListener(OnCampaignEventListener listener) {
        sCampaignEventListener = listener;
    }

    public static void setCampaignEventMeta(MetaData meta) {
        sCampaignEventMeta = meta;
    }

    public static void setPurchaseRepeatedlyEventListener(OnPurchaseRepeatedlyEventListener listener) {
        sPurchaseRepeatedlyEventListener = listener;
    }

    public static void setPurchaseRepeatedlyEventMeta(MetaData meta) {
        sPurchaseRepeatedlyEventMeta = meta;
    }

    /**
     * custom_value 이벤트만 전달하고, 다른 host 는 무시한다. 리스너가 없으면 버린다.
     */
    public static void onReceive(int type, Uri uri) {
        if (uri == null || !HOST_CUSTOM_VALUE.equalsIgnoreCase(uri.getHost())) {
            return;
        }
        String value = uri.getQueryParameter(KEY_VALUE);
        // A type that is neither constant is ignored, and so is a type whose listener is not set;
        // no log entry is ended in either case.
        if (type == TYPE_WEB_VIEW && sWebViewEventListener != null) {
            sWebViewEventListener.onCustomValueEvent(value);
            endLog(value, sWebViewEventMeta);
        } else if (type == TYPE_CAMPAIGN && sCampaignEventListener != null) {
            sCampaignEventListener.onCustomValueEvent(value);
            endLog(value, sCampaignEventMeta);
        }
    }

    /**
     * 반복 결제 중 구매 한 건의 결과를 (API 도메인, 결과 JSON 문자열)로 전달한다.
     */
    public static void onReceive(int type, int apiDomain, NcJSONObject data, boolean needSendEventLog) {
        if (sPurchaseRepeatedlyEventListener == null) {
            return;
        }
        // A null result reaches the listener, and the log, as an empty string.
        String json = data == null ? "" : data.toString();
        sPurchaseRepeatedlyEventListener.onCustomValueEvent(apiDomain, json);
        // The event log is ended only when the caller asks for it, and then only if a MetaData was
        // set.
        if (needSendEventLog) {
            endLog(json, sPurchaseRepeatedlyEventMeta);
        }
    }

    private static void endLog(Object value, MetaData meta) {
        if (meta != null) {
            ApiLogManager.get().end(value, meta);
        }
    }
}
