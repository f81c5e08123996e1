package com.sybenex.android.mop

import android.content.Context

import com.sybenex.android.mop.internal.validate.NotEmptyValidator
import com.sybenex.android.mop.internal.validate.NotNullValidator
import com.sybenex.android.mop.internal.validate.RangeValidator
import com.sybenex.android.mop.internal.validate.Validate

import org.json.JSONObject

/**
 * Public entry points for shop calls. Each one builds MetaData, wraps the callback for API
 * logging, validates, and then hands off to ShopManager.
 */
object NcShop {

  /**
   * The simple class name is passed to setApiInfo as the API tag for every call below.
   */
  private val TAG = NcShop::class.java.simpleName

  /**
   * 비정상 환불 정책 정보 조회
   *
   * @param callback 콜백
   * @param data     메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getAbnormalRefundPolicyInfo(callback: NcCallback?,
                                  data: MetaData? = null) {
    // MetaData.get accepts the default null. The API info must be set before wrapping, because
    // ApiLogHelper.wrap and Validate both receive this metaData.
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getAbnormalRefundPolicyInfo", NcDomain.NcShop_GetAbnormalRefundPolicyInfo)

    // Validation failures are reported through this wrapper too, since Validate gets wrapCallback
    // rather than the raw callback.
    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    // No validators are added, but the call still goes through the Validate gate before reaching
    // ShopManager.
    if (!Validate(wrapCallback, metaData).isValid()) {
      return
    }

    ShopManager.getAbnormalRefundPolicyInfo(wrapCallback, metaData)
  }

  /**
   * 게임 상품 목록 조회
   *
   * @param goodsKeys 게임 상품 키 목록
   * @param extraData 추가 데이터
   * @param callback  콜백
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getGameGoodsList(goodsKeys: List<String>?,
                       extraData: Map<String, Any?>?,
                       callback: NcCallback?,
                       data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getGameGoodsList", NcDomain.NcShop_GetGameGoodsList)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    // goodsKeys and extraData are only logged, not checked, so a null or empty goodsKeys reaches
    // ShopManager unchanged.
    validate.setLog("goodsKeys=%s, extraData=%s", goodsKeys, extraData)

    if (!validate.isValid()) {
      return
    }

    ShopManager.getGameGoodsList(goodsKeys, extraData, wrapCallback, metaData)
  }

  /**
   * 게임 상품 목록 조회(전시 카테고리 상품목록)
   *
   * @param displayKey      카테고리 키
   * @param currencyGroupId 화폐 그룹 ID
   * @param extraData       추가 데이터
   * @param callback        콜백
   * @param data            메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getGameGoodsListForDisplay(displayKey: String?,
                                 currencyGroupId: String?,
                                 extraData: Map<String, Any?>?,
                                 callback: NcCallback?,
                                 data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getGameGoodsListForDisplay", NcDomain.NcShop_GetGameGoodsListForDisplay)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.setLog("extraData=%s", extraData)
    // Both keys must be non-empty. The !! below depends on these validators having rejected null.
    validate.addValidator(NotEmptyValidator("displayKey", displayKey))
    validate.addValidator(NotEmptyValidator("currencyGroupId", currencyGroupId))

    if (!validate.isValid()) {
      return
    }

    ShopManager.getGameGoodsListForDisplay(displayKey!!, currencyGroupId!!, extraData, wrapCallback, metaData)
  }

  /**
   * 게임 상품 주문 가능 횟수 조회
   *
   * @param goodsKeys       상품키 목록
   * @param currencyGroupId 화폐그룹 id
   * @param extraData       추가 데이터
   * @param callback        콜백
   * @param data            메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getGameGoodsQuotas(goodsKeys: List<String>?,
                         currencyGroupId: String?,
                         extraData: Map<String, Any?>?,
                         callback: NcCallback?,
                         data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getGameGoodsQuotas", NcDomain.NcShop_GetGameGoodsQuotas)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.setLog("extraData=%s", extraData)
    validate.addValidator(NotEmptyValidator("currencyGroupId", currencyGroupId))
    // The list is checked under the name "goodsIds", which is the name reported on failure.
    validate.addValidator(NotEmptyValidator("goodsIds", goodsKeys))

    if (!validate.isValid()) {
      return
    }

    // Non-null here only because the NotEmptyValidator checks above passed.
    ShopManager.getGameGoodsQuotas(goodsKeys!!, currencyGroupId!!, extraData, wrapCallback, metaData)
  }

  /**
   * 그룹 한도정책 조회
   *
   * @param callback 콜백
   * @param data     메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getLimits(callback: NcCallback?,
                data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getLimits", NcDomain.NcShop_GetLimits)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    if (!Validate(wrapCallback, metaData).isValid()) {
      return
    }

    ShopManager.getLimits(wrapCallback, metaData)
  }

  /**
   * Item Mall 결제 상품 목록 조회
   *
   * @param goodsKeys 상품 키 목록
   * @param options   추가 데이터
   * @param callback  콜백
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getMarketGoods(goodsKeys: List<String>?,
                     options: Map<String, Any?>?,
                     callback: NcCallback?,
                     data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getMarketGoods", NcDomain.NcShop_GetMarketGoods)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)
    val validate = Validate(wrapCallback, metaData)
    validate.setLog("options=%s", options)
    validate.addValidator(NotEmptyValidator("goodsKeys", goodsKeys))

    if (!validate.isValid()) {
      return
    }

    // goodsKeys is non-null here only because its NotEmptyValidator passed.
    ShopManager.getMarketGoods(goodsKeys!!, options, wrapCallback, metaData)
  }

  /**
   * 게임 상품 구매 정책 조회
   *
   * @param goodsKeys 상품 키 목록
   * @param extraData 추가 데이터
   * @param callback  콜백
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getMyGameGoodsPolicy(goodsKeys: List<String>?,
                           extraData: Map<String, Any?>?,
                           callback: NcCallback?,
                           data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getMyGameGoodsPolicy", NcDomain.NcShop_GetMyGameGoodsPolicy)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    // As in getGameGoodsList, goodsKeys is logged but not validated and may be null.
    validate.setLog("goodsKeys=%s, extraData=%s", goodsKeys, extraData)

    if (!validate.isValid()) {
      return
    }

    ShopManager.getMyGameGoodsPolicy(goodsKeys, extraData, wrapCallback, metaData)
  }

  /**
   * 캐릭터와 아이템 그룹을 통해 구매가능한 아이템 그룹 수량 조회
   *
   * @param extraData 추가 데이터
   * @param callback  콜백
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getMyLimit(extraData: Map<String, Any?>?,
                 callback: NcCallback?,
                 data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getMyLimit", NcDomain.NcShop_GetMyLimit)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.setLog("extraData=%s", extraData)

    if (!validate.isValid()) {
      return
    }

    ShopManager.getMyLimit(extraData, wrapCallback, metaData)
  }

  /**
   * 나의 구독 정보 조회
   *
   * @param callback 콜백
   * @param data     메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getMySubscriptions(callback: NcCallback?,
                         data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getMySubscriptions", NcDomain.NcShop_GetMySubscriptions)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    if (!Validate(wrapCallback, metaData).isValid()) {
      return
    }

    ShopManager.getMySubscriptions(wrapCallback, metaData)
  }

  /**
   * 나의 창고 아이템 조회
   *
   * @param params    조회할 파라미터
   * @param pageIndex 조회할 pageIndex
   * @param pageSize  사이즈
   * @param callback  callback
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getMyWareHouseItems(params: JSONObject?,
                          pageIndex: Int,
                          pageSize: Int,
                          callback: NcCallback?,
                          data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getMyWareHouseItems", NcDomain.NcShop_GetMyWarehouseItems)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    // The elvis operator means a null params is logged as the text "null".
    validate.setLog("params=%s", params ?: "null")
    // Paging is 1-based. pageIndex and pageSize below 1 are rejected, so 0 or a negative value
    // never reaches ShopManager.
    validate.addValidator(RangeValidator("pageIndex", pageIndex).setMin(1))
    validate.addValidator(RangeValidator("pageSize", pageSize).setMin(1))

    if (!validate.isValid()) {
      return
    }

    ShopManager.getMyWareHouseItems(params, pageIndex, pageSize, wrapCallback, metaData)
  }

  /**
   * 게임 상품 결제 가능 횟수 조회
   *
   * @param goodsKeys 게임 상품 키 배열
   * @param extraData 추가 데이터
   * @param callback  콜백
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getPaymentGoodsQuotas(goodsKeys: List<String>?,
                            extraData: Map<String, Any?>?,
                            callback: NcCallback?,
                            data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getPaymentGoodsQuotas", NcDomain.NcShop_GetPaymentGoodsQuotas)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.setLog("extraData=%s", extraData)
    validate.addValidator(NotEmptyValidator("goodsKeys", goodsKeys))

    if (!validate.isValid()) {
      return
    }

    ShopManager.getPaymentGoodsQuotas(goodsKeys!!, extraData, wrapCallback, metaData)
  }

  /**
   * 구독 정보 조회
   *
   * @param callback 콜백
   * @param data     메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getSubscriptions(callback: NcCallback?,
                       data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getSubscriptions", NcDomain.NcShop_GetSubscriptions)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    if (!Validate(wrapCallback, metaData).isValid()) {
      return
    }

    ShopManager.getSubscriptions(wrapCallback, metaData)
  }

  /**
   * 나의 아이템 그룹 수량 차감 API 요청 (아이템 구매 가능 여부 판정시)
   *
   * @param limitId   구매 가능 여부를 판정하기 위한 limitId
   * @param extraData 추가데이터
   * @param callback  콜백
   * @param data      메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun registerMyLimit(limitId: String?,
                      extraData: Map<String, Any?>?,
                      callback: NcCallback?,
                      data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "registerMyLimit", NcDomain.NcShop_RegisterMyLimit)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.setLog("extraData=%s", extraData)
    validate.addValidator(NotEmptyValidator("limitId", limitId))

    if (!validate.isValid()) {
      return
    }

    // limitId is non-null here only because its NotEmptyValidator passed.
    ShopManager.registerMyLimit(limitId!!, extraData, wrapCallback, metaData)
  }

  /**
   * Shows the abnormal refund alert. Unlike the query calls, it runs behind the per-domain busy
   * check.
   */
  @JvmStatic
  @JvmOverloads
  fun showAbnormalRefundAlert(context: Context?,
                              flags: Int,
                              callback: NcCallback?,
                              data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "showAbnormalRefundAlert", NcDomain.NcShop_ShowAbnormalRefundAlert)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    // Only null is rejected here. The !! on context below relies on this check.
    validate.addValidator(NotNullValidator("context", context))

    if (!validate.isValid()) {
      return
    }

    // The domain is read back from the value setApiInfo stored above, so both must name the same
    // NcDomain constant.
    val apiDomain = NcDomain.valueOf(metaData.getApiDomain())
    // This runs only after validation passes, so an invalid call returns before any busy handling.
    // If the domain is reported busy, the call ends here.
    if (Utils.checkApiStatusBusy(apiDomain, wrapCallback)) {
      return
    }

    // ShopManager gets the release wrapper, so the busy status is tied to this callback rather
    // than to wrapCallback directly.
    val releaseCallback = Utils.wrapForReleaseApiStatusBusy(apiDomain, wrapCallback)
    ShopManager.showAbnormalRefundAlert(context!!, flags, releaseCallback, metaData)
  }

  /**
   * Same validation, busy check and release wrapping as showAbnormalRefundAlert, for the
   * restriction screen.
   */
  @JvmStatic
  @JvmOverloads
  fun showAbnormalRefundRestriction(context: Context?, callback: NcCallback?, data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "showAbnormalRefundRestriction", NcDomain.NcShop_ShowAbnormalRefundRestriction)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.addValidator(NotNullValidator("context", context))

    if (!validate.isValid()) {
      return
    }

    val apiDomain = NcDomain.valueOf(metaData.getApiDomain())
    if (Utils.checkApiStatusBusy(apiDomain, wrapCallback)) {
      return
    }

    val releaseCallback = Utils.wrapForReleaseApiStatusBusy(apiDomain, wrapCallback)
    ShopManager.showAbnormalRefundRestriction(context!!, releaseCallback, metaData)
  }
}
