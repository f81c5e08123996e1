/*
 * A singleton gateway through which the SDK's shop calls go. Each call first checks that the SDK
 * is initialized and, for all but the goods-list call, that a non-empty session is stored; when
 * the check fails, the error is reported and the call returns early. A call that passes builds a
 * ShopRequest from the stored session and its own arguments, then executes it with the caller's
 * MetaData. The reply comes back through one shared listener that turns it into an NcResultBuilder
 * result for the callback. The two refund dialog methods report success only when their dialog is
 * dismissed.
 */
package com.sybenex.android.mop

import android.content.Context
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.ShopRequest
import com.sybenex.android.mop.extensions.logd
import com.sybenex.android.mop.internal.CommonRefundAlertDialog
import com.sybenex.android.mop.internal.CommonRefundRestrictionDialog
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONObject

/**
 * SDK Shop에서 사용될 매니저다.
 */
object ShopManager : BaseManager() {
    /**
     * Returns true when the caller must stop, because an error has already been sent to the
     * callback. The initialization check comes first, so an uninitialized SDK reports
     * NOT_INITIALIZED even when there is no session. With withSession false and the SDK
     * initialized, the result is always false.
     */
    private fun checkCommonError(apiDomain: Int, withSession: Boolean, callback: NcCallback?): Boolean {
        logd("check common error")
        if (!NcPlatformSdk.isInitialized()) {
            sendInitializeError(apiDomain, NcError.Error.NOT_INITIALIZED, callback)
            return true
        }

        if (withSession) {
            // A null session skips the let block, and an empty one fails isNotEmpty. Both reach
            // the logout path, so a session of "" is treated like no session at all.
            NcPreference.getSession()?.let {
                if (it.isNotEmpty()) return false
            }
            // Both exits on this branch return true, so callers never send a request after
            // logoutInternalWithCallback has handled the callback.
            logoutInternalWithCallback(apiDomain, callback)
            return true
        }

        return false
    }

    internal fun getAbnormalRefundPolicyInfo(callback: NcCallback?, meta: MetaData) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getRebillingCount(
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getGameGoodsList(
        goodsIds: List<String>?,
        params: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData
    ) {
        // This is the only shop call that passes withSession false, so it runs without a logged-in
        // session. The session from NcPreference is still forwarded and may be null or empty here.
        if (checkCommonError(meta.apiDomain, false, callback)) return

        ShopRequest.getGameGoodsList(
            NcEnvironment.get().pgId,
            NcPreference.getSession(),
            goodsIds,
            params,
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getGameGoodsListForDisplay(
        displayKey: String,
        currencyGroupId: String,
        params: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData
    ) {
        // The display key and currency group are forwarded unchanged; this method does not check
        // them.
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getGoodsListForDisplay(
            displayKey,
            currencyGroupId,
            params,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getGameGoodsQuotas(
        goodsIds: List<String>,
        currencyGroupId: String,
        params: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getGameGoodsQuota(
            goodsIds,
            currencyGroupId,
            params,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    /**
     * Unlike getMyLimit, this request carries only the session and no game account id.
     */
    internal fun getLimits(callback: NcCallback?, meta: MetaData) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getLimits(
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getMarketGoods(
        goodsKeys: List<String>,
        params: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getMarketGoods(
            NcEnvironment.get().pgId,
            NcPreference.getSession(),
            goodsKeys,
            params,
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getMyGameGoodsPolicy(
        goodsIds: List<String>?,
        params: Map<String, Any?>?,
        callback: NcCallback?, meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getMyGameGoodsPolicy(
            NcEnvironment.get().pgId,
            NcPreference.getSession(),
            goodsIds,
            params,
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getMyLimit(
        params: Map<String, Any?>?,
        callback: NcCallback?, meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        // The game account id is read from preferences at call time, next to the session, and is
        // not checked here.
        ShopRequest.getMyLimit(
            NcPreference.getGameAccountId(),
            params,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getMySubscriptions(callback: NcCallback?, meta: MetaData) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getMySubscriptions(
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    /**
     * Takes its filters as a JSONObject rather than a Map. pageIndex and pageSize are passed
     * through with no range check in this method.
     */
    internal fun getMyWareHouseItems(params: JSONObject?, pageIndex: Int, pageSize: Int, callback: NcCallback?, meta: MetaData) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getMyWareHouseItems(
            params,
            pageIndex,
            pageSize,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    /**
     * Uses goods keys and no pgId or currency group, unlike getGameGoodsQuotas.
     */
    internal fun getPaymentGoodsQuotas(
        goodsKeys: List<String>,
        params: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getPaymentGoodsQuota(
            goodsKeys,
            params,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    internal fun getSubscriptions(callback: NcCallback?, meta: MetaData) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.getSubscriptions(
            NcEnvironment.get().pgId,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    /**
     * Sends limitId together with the stored game account id and session, through the same
     * listener as the read calls.
     */
    internal fun registerMyLimit(
        limitId: String,
        params: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        ShopRequest.registerMyLimit(
            NcPreference.getGameAccountId(),
            limitId,
            params,
            NcPreference.getSession(),
            getHttpRequestListener(callback, meta)
        ).execute(meta)
    }

    /**
     * Reports to the callback only when the dialog is dismissed, whatever the cause. The payload
     * is always a success whose "status" is the dialog's result.
     */
    internal fun showAbnormalRefundAlert(
        context: Context,
        displayType: Int,
        callback: NcCallback?,
        meta: MetaData
    ) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        val dialog = CommonRefundAlertDialog.build(context).also { alertDialog ->
            alertDialog.setDisplayType(displayType)
            // alertDialog.result is read inside the listener, so it holds the value the dialog has
            // when it is dismissed, not the value it had when built.
            alertDialog.setOnDismissListener {
                callback?.onCompleted(
                    NcResultBuilder.buildSuccess(
                        NcJSONObject().also { json ->
                            json.put("status", alertDialog.result)
                        }
                    )
                )
            }
        }

        // show() runs after the dismiss listener is attached, so the dismissal is always reported.
        dialog.show()
    }

    internal fun showAbnormalRefundRestriction(context: Context, callback: NcCallback?, meta: MetaData) {
        if (checkCommonErrorWithSession(meta.apiDomain, callback)) return

        // Unlike the alert, this dialog's dismissal reports a success with no payload.
        val dialog = CommonRefundRestrictionDialog.build(context).also {
            it.setOnDismissListener {
                callback?.onCompleted(NcResultBuilder.buildSuccess())
            }
        }

        dialog.show()
    }

    /**
     * Shorthand for the session-requiring form that every shop call except getGameGoodsList uses.
     */
    private fun checkCommonErrorWithSession(apiDomain: Int, callback: NcCallback?): Boolean {
        return checkCommonError(apiDomain, true, callback)
    }

    /**
     * A new listener is built for each request and captures that call's callback and meta. With a
     * null callback, both outcomes are dropped silently.
     */
    private fun getHttpRequestListener(callback: NcCallback?, meta: MetaData): BaseHttpRequest.Listener {
        return object : BaseHttpRequest.Listener {
            override fun onError(response: HttpResponse) {
                // The response and meta go to checkSessionError along with a lambda. When that
                // lambda runs, it wraps its argument in an error result tagged with
                // meta.apiDomain.
                checkSessionError(response, {
                    callback?.onCompleted(
                        NcResultBuilder.buildError(
                            meta.apiDomain,
                            it
                        )
                    )
                }, meta)
            }

            override fun onResponse(response: HttpResponse) {
                // Only response.data reaches the caller; the rest of the HttpResponse is
                // discarded.
                callback?.onCompleted(NcResultBuilder.buildSuccess(response.data))
            }
        }
    }
}
