/*
 * Builds, without sending, the shop, goods, purchase-limit, subscription and warehouse API
 * requests. Every function wraps the access token as a SESSION NcAccessToken and returns an
 * NcHttpRequest, passing the numeric method codes 0 or 1 directly. Inputs reach the server either
 * as a query string built by Utils.addParameterToUrl or as a JSON body. Most body builders first
 * turn the caller's map into JSON and fall back to an empty object if that throws JSONException,
 * then put their fixed keys after the map's entries. getGameGoodsParams is shared by the goods
 * list and goods policy queries.
 */
package com.sybenex.android.mop.apigate.requests

import android.text.TextUtils
import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.extensions.loge
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ShopRequest {

    /**
     * Log tag used when a caller's map or json cannot be converted.
     */
    private val TAG = ShopRequest::class.java.simpleName

    /**
     * Builds the query for the goods endpoints. pg_goods_keys (comma-joined) and pg_id are added
     * only when the list is non-null and non-empty, and then every map entry except pg_id is
     * copied in. So list [a, b], pgId 7 and map {pg_id=9, lang=ko} give pg_goods_keys=a,b, pg_id=7
     * and lang=ko. An empty list with the same map gives only lang=ko and no pg_id at all.
     */
    private fun getGameGoodsParams(pgId: Int, list: List<String>?, map: MutableMap<String, Any?>?): NcJSONObject {
        val requestParams = NcJSONObject()
        var filteredPolicyParams: LinkedHashMap<String, Any?>?
        if (list != null && !list.isEmpty()) {
            requestParams.put("pg_goods_keys", list.joinToString(","))
            requestParams.put("pg_id", pgId)
        }
        if (map != null) {
            // pg_id는 위에서 별도로 설정하므로 추가 파라미터에서 제외한다
            filteredPolicyParams = LinkedHashMap<String, Any?>()
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.key != "pg_id") {
                    filteredPolicyParams[next.key] = next.value
                }
            }
            val iterator2 = filteredPolicyParams.entries.iterator()
            while (iterator2.hasNext()) {
                val next2 = iterator2.next()
                requestParams.put(next2.key, next2.value)
            }
        }
        return requestParams
    }

    /**
     * 상품 목록 조회
     *
     * @param pgId
     * @param accessToken
     * @param list
     * @param map
     * @param listener
     */
    internal fun getGameGoodsList(
        pgId: Int,
        accessToken: String?,
        list: List<String>?,
        map: Map<String, Any?>?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        // toMutableMap converts the map to the MutableMap type the helper takes; a null map stays
        // null and adds no extra keys.
        val url = Utils.addParameterToUrl("/goods/v2.0/goods", getGameGoodsParams(pgId, list, map?.toMutableMap()))
        return NcHttpRequest(0, url, null, token, listener)
    }

    /**
     * 상점 아이템 구매 가능 수량 조회(api3)
     *
     * @param list
     * @param currencyGroupId
     * @param params
     * @param accessToken Bearer {accessToken}
     * @param listener
     */
    internal fun getGameGoodsQuota(
        list: List<String?>?,
        currencyGroupId: String?,
        params: Map<String, Any?>?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var requestParams: NcJSONObject? = null
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        if (requestParams == null) {
            requestParams = NcJSONObject()
        }

        // The list goes under goods_ids as a JSON array, unlike the goods queries, which
        // comma-join their keys into one string.
        requestParams.put("goods_ids", JSONArray(list))
        requestParams.put("currency_group_id", currencyGroupId)
        // This is the same endpoint as getPaymentGoodsQuota. This variant identifies goods by
        // goods_ids and a currency group, not by pg_id and pg_goods_keys.
        return NcHttpRequest(1, "/mobile_limit/v1.0/me/purchase_quota", requestParams, token, listener)
    }

    /**
     * 전시항목 내의 상품 정보 조회
     *
     * @param displayKey
     * @param currencyGroupId
     * @param params
     * @param accessToken Bearer {accessToken}
     * @param listener
     */
    internal fun getGoodsListForDisplay(
        displayKey: String?,
        currencyGroupId: String?,
        params: Map<String, Any?>?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var requestParams: NcJSONObject? = null
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        if (requestParams == null) {
            requestParams = NcJSONObject()
        }
        requestParams.put("display_key", displayKey)
        requestParams.put("currency_group_id", currencyGroupId)

        // The same object is used both as the query string and as the request body, so display_key
        // and currency_group_id travel in both.
        val url = Utils.addParameterToUrl("/mobile_goods/v1.0/display_policies/goods", requestParams)
        return NcHttpRequest(0, url, requestParams, token, listener)
    }

    /**
     * 제한 목록을 조회합니다.
     *
     * @param accessToken Bearer {accessToken}
     * @param listener
     */
    internal fun getLimits(accessToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // An empty object is passed as the body rather than null, unlike the other reads here that
        // have no body.
        return NcHttpRequest(
            0,
            "/mobile_limit/v1.0/limits",
            NcJSONObject(),
            NcAccessToken(NcAccessToken.Type.SESSION, accessToken),
            listener)
    }


    /**
     * 스토어의 상품 정보를 조회합니다.
     *
     * @param storeId
     * @param accessToken Bearer {accessToken}
     * @param pgGoodsKeys
     * @param params
     * @param listener
     */
    internal fun getMarketGoods(
        storeId: Int,
        accessToken: String?,
        pgGoodsKeys: List<String?>?,
        params: Map<String, Any?>?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        // This starts from an empty object instead of null. If mapToJson throws, the request keeps
        // only pg_goods_keys.
        var requestParams = NcJSONObject()
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (exception: JSONException) {
            loge(TAG, "JSONException", exception)
        }
        // pgGoodsKeys is asserted non-null, so a null list throws NullPointerException; an empty
        // list gives an empty pg_goods_keys value.
        requestParams.put("pg_goods_keys", TextUtils.join(",", pgGoodsKeys!!))
        // storeId is formatted into the path. For example, 12 with keys [x, y] gives
        // /mobile_goods/v1.0/stores/12/goods with pg_goods_keys x,y and any params in the query.
        val url = Utils.addParameterToUrl(String.format("/mobile_goods/v1.0/stores/%s/goods", storeId), requestParams)
        return NcHttpRequest(0, url, null, token, listener)
    }

    /**
     * 해당 유저가 사용할 수 있는 상품 정책을 조회합니다.
     *
     * @param pgId
     * @param accessToken
     * @param pgGoodsKeys
     * @param params
     * @param listener
     */
    internal fun getMyGameGoodsPolicy(
        pgId: Int,
        accessToken: String?,
        pgGoodsKeys: List<String>?,
        params: Map<String, Any?>?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {

        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        // Shares getGameGoodsParams with getGameGoodsList, so pg_id is sent only together with a
        // non-empty key list.
        val url = Utils.addParameterToUrl("/goods/v2.0/me/goods/policy", getGameGoodsParams(pgId, pgGoodsKeys, params?.toMutableMap()))
        return NcHttpRequest(0, url, null, token, listener)
    }

    /**
     * 본인이 구매 가능한 상품 정보 조회
     *
     * @param gameAccountId
     * @param params
     * @param accessToken
     * @param listener
     */
    internal fun getMyLimit(
        gameAccountId: String?,
        params: Map<String, Any?>?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var requestParams: NcJSONObject? = null
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        if (requestParams == null) {
            requestParams = NcJSONObject()
        }
        // game_account_id is written after the map's entries. The inputs go as a body with method
        // code 0, whereas most code-0 requests here put their inputs in the URL.
        requestParams.put("game_account_id", gameAccountId)
        return NcHttpRequest(
            0,
            "/mobile_limit/v1.0/me/limits",
            requestParams,
            token,
            listener
        )
    }

    /**
     *  구독 상품에 대한 정보를 확인합니다.
     *
     * @param accessToken
     * @param listener
     */
    internal fun getMySubscriptions(
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(
            0,
            "/mpay/v1.0/subscription/me/subscriptions",
            null,
            token,
            listener)
    }


    /**
     * 계정의 창고 아이템 정보를 가져오는 api.
     *
     * @param accessToken
     * @param json
     * @param pageIndex
     * @param pageSize
     * @param listener
     */
    internal fun getMyWareHouseItems(
        json: JSONObject?,
        pageIndex: Int,
        pageSize: Int,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var body: NcJSONObject = NcJSONObject()
        try {
            // A non-null json is copied into a new NcJSONObject. If that throws, the error is
            // logged and the empty body is kept.
            if (json != null) body = NcJSONObject(json)
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        // The paging fields are written last, after whatever the caller's json supplied.
        body.put("page_index", pageIndex)
        body.put("page_size", pageSize)
        return NcHttpRequest(
            1, "/mobile_warehouse/v1.0/my/items", body, token, listener)
    }

    /**
     * 해당 유저가 구입할 수 있는 상품 제한을 조회
     *
     * @param list
     * @param params
     * @param accessToken
     * @param listener
     */
    internal fun getPaymentGoodsQuota(
        list: List<String?>?,
        params: Map<String, Any?>?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var requestParams: NcJSONObject? = null
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        if (requestParams == null) {
            requestParams = NcJSONObject()
        }
        // pg_id comes from the current NcEnvironment, not from the caller, and the keys go under
        // pg_goods_keys as a JSON array.
        requestParams.put("pg_id", NcEnvironment.get().pgId)
        requestParams.put("pg_goods_keys", JSONArray(list))
        return NcHttpRequest(
            1,
            "/mobile_limit/v1.0/me/purchase_quota",
            requestParams,
            token,
            listener)
    }

    /**
     * 결제 수단에 등록된 카드 중 연속결제 가능 카드 수 확인
     *
     * @param accessToken 액세스토큰
     * @param listener
     */
    internal fun getRebillingCount(
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        // There is no body or query; the session token is the only input.
        return NcHttpRequest(0,"/mpay/v1.0/payments/rebilling/count", null, token, listener)
    }

    /**
     * 구독 정책에 대한 정보를 확인합니다.
     *
     * @param pgId
     */
    internal fun getSubscriptions(
        pgId: Int,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        val requestParams = NcJSONObject()
        requestParams.put("pg_id", pgId)
        // pg_id is the only query parameter.
        val url = Utils.addParameterToUrl("/mpay/v1.0/subscription/policies", requestParams)
        return NcHttpRequest(0,url, null, token, listener)
    }

    /**
     * 본인의 구매 제한 등록
     *
     * @param gameAccountId
     * @param limitId
     * @param params
     * @param accessToken
     * @param listener
     */
    internal fun registerMyLimit(
        gameAccountId: String?,
        limitId: String?,
        params: Map<String, Any?>?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var requestParams: NcJSONObject? = null
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        if (requestParams == null) {
            requestParams = NcJSONObject()
        }
        // Same path as getMyLimit but with method code 1; limit_id and game_account_id are added
        // to the caller's fields.
        requestParams.put("limit_id", limitId)
        requestParams.put("game_account_id", gameAccountId)
        return NcHttpRequest(
            1,
            "/mobile_limit/v1.0/me/limits",
            requestParams,
            token,
            listener)
    }


}
