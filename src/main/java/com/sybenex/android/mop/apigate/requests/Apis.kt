/*
 * Holds the relative request paths for the API gateway client as string constants, grouped by the
 * service segment that starts each path. Most paths are complete as written. Others carry one or
 * two %s slots that must be filled in order, for example with String.format, before the path is
 * usable. Nothing here is state. Each value is a compile-time constant that Kotlin inlines where
 * it is read, so a caller in another module sees a changed value only after it is recompiled.
 */
package com.sybenex.android.mop.apigate.requests

/**
 * Each value starts with "/" and has no host, so it must be joined onto a base address that ends
 * without a trailing slash to avoid a double slash.
 */
object Apis {
    const val AUTHN_TOKEN = "/sessions/v1.0/authn_token"

    const val LOGIN_SESSIONS = "/sessions/v1.0/sessions"
    /**
     * The ";token" suffix is a literal part of the path, not a parameter; String.format leaves ";"
     * untouched because only "%" starts a format specifier.
     */
    const val LOGIN_SESSION_TOKEN = "/sessions/v1.0/login_sessions;token"
    const val POST_LOGIN_SESSIONS_PINCODE = "/sessions/v1.0/login_sessions;pin_code"
    /**
     * The slot is the entire last segment: String.format(SESSIONS, "abc") gives
     * "/sessions/v1.0/abc".
     */
    const val SESSIONS = "/sessions/v1.0/%s"

    const val GET_REPORT_RESTRICTED = "/reports/v1.0/session/reports/restricted"
    const val REPORT = "/reports/v1.0/session/reports"

    const val DEVICE_ID_SEND_FACTOR = "/device_id/v1.0/devices"

    /**
     * One slot, placed mid-path before "/context", so the argument must not contain "/" or it
     * would add path segments.
     */
    const val GET_CONTEXT_DATA_BY_REPORT_TYPE_ID = "/enforcement/v1.0/report_types/%s/context"
    const val GET_MY_DAILY_REPORT_LIMITS = "/enforcement/v1.0/reports/daily_report_limits"

    const val GUARDIAN_POLICIES = "/guardian/v1.0/policies"
    /**
     * The four paths that follow share the pattern "/guardian/v1.0/sessions/%s/...", and each
     * takes a single argument in the same position.
     */
    const val GUARDIAN_SEND_EMAIL = "/guardian/v1.0/sessions/%s/email/send"
    const val GUARDIAN_MEET_AGE_LIMIT = "/guardian/v1.0/sessions/%s/meet_age_limit"
    const val GUARDIAN_VERIFY_EMAIL = "/guardian/v1.0/sessions/%s/email/verify"
    const val GUARDIAN_AGREE = "/guardian/v1.0/sessions/%s/agree"

    const val USER_GET_MY_PROFILE = "/users/v1.0/me/user_profile"
    const val AGREEMENTS_MARKET_POLICIES = "/users/v1.0/agreements/%s/market_policies"
    const val SIGNUP = "/users/v1.0/signup"

    const val GOODS_LIST = "/goods/v2.0/goods"

    const val MOBILE_TRADE_GET_POLICY_INFO = "/mobile_trade/v2.0/policies"
    const val MOBILE_TRADE_CHECK_SALE_LIMIT = "/mobile_trade/v2.0/me/sales/limit"
    const val MOBILE_TRADE_GET_SELLING_ITEM_STATES = "/mobile_trade/v2.0/sales/valid/current_state"
    const val MOBILE_TRADE_CHART = "/mobile_trade/v2.0/sales/chart"
    const val MOBILE_TRADE_GET_SELLING_ITEMS = "/mobile_trade/v2.0/sales/valid"
    const val MOBILE_TRADE_GET_AVERAGE_SALE_PRICE_INFO = "/mobile_trade/v2.0/sales/average_sale_price"
    const val MOBILE_TRADE_GET_MY_SELLING_ITEMS = "/mobile_trade/v2.0/me/sales"
    const val MOBILE_TRADE_GET_DELIVERED_EARNINGS = "/mobile_trade/v2.0/me/earnings/changes"
    const val MOBILE_TRADE_GET_UNDELIVERED_EARNINGS = "/mobile_trade/v2.0/me/earnings"
    const val MOBILE_TRADE_FAVORITES = "/mobile_trade/v2.0/me/favorites"

    const val MOBILE_WAREHOUSE_GET_MY_ITEMS = "/mobile_warehouse/v1.0/my/items"

    const val MOBILE_PUSH_GET_DEVICE_TOPICS = "/mobile_push/v1.0/device/topics"
    /**
     * This differs from MOBILE_PUSH_GET_DEVICE_TOPICS only by the trailing "/%s" segment.
     */
    const val MOBILE_PUSH_DEVICE_TOPICS = "/mobile_push/v1.0/device/topics/%s"

    const val PROFILE_PERMANENT_FILE = "/fizz/v2.0/permanent_files"
    const val PROFILE_IMAGE_TOKEN = "/fizz/v2.0/tokens"
    const val PROFILE_IMAGE_GAME = "/profileimage/v1.0/my/game_profile_images/%s"

    const val SAMSUNG_PAY_COMPLETE = "/mpay/v1.0/payment/complete/samsung"
    /**
     * The constant name ends in "_V2" while the path ends in "/v6"; the path string is the value
     * that is sent.
     */
    const val ONESTORE_PAY_COMPLETE_V2 = "/mpay/v1.0/payment/complete/onestore/v6"

    const val GOOD_REVIEWS = "/good_reviews/v2.0/reviews"
    const val GOOD_REVIEWS_STATUS = "/good_reviews/v2.0/reviews/me/status"

    const val GET_USER_ACCOUNT_INFO = "/account/v1.0/me/user_credentials"
    const val USER_CREDENTIAL = "/account/v1.0/me/user_credentials/%s"
    const val GET_CHECK_CONDITION = "/account/v2.0/merge/condition;check"
    const val POST_MERGE_START = "/account/v2.0/merge;start"
    const val POST_MERGE_OBLIGATIONS = "/account/v2.0/merge/%s/obligations"
    const val POST_MERGE_END = "/account/v2.0/merge;end"
    /**
     * Same "/account/v2.0/merge/%s" prefix as POST_MERGE_OBLIGATIONS, while the ";start" and
     * ";end" paths above take no argument.
     */
    const val POST_MERGE_SESSION_GAME_ACCOUNT = "/account/v2.0/merge/%s/game_account"

    const val POST_DEVICE_TAG = "/deviceinfo/v1.0/subject/devices"
    const val PUT_DEVICE_TAG = "/deviceinfo/v1.0/subject/devices/tag/%s"

    const val PAYMENT_LIMIT = "/mobile_limit/v1.0/limits"
    const val PAYMENT_LIMIT_ME = "/mobile_limit/v1.0/me/limits"
    const val ITEM_QUOTA = "/mpay/v1.0/payments/quota"
    const val ITEM_PURCHASE_QUOTA = "/mobile_limit/v1.0/me/purchase_quota"

    const val GET_ACCOUNTS_BY_GAME_CODE = "/users/v1.0/me/games/%s/accounts"
    const val GET_APP_ID_GROUP_CODE = "/apps/v1.0/%s/group_code"

    const val GET_ADS_CONFIGURATION = "/ads/v1.0/config/%s"
    const val POST_COMPLETE_AD = "/ads/v1.0/ad/%s/complete"
    /**
     * Two slots filled left to right; with Java's Formatter, too few arguments throw
     * MissingFormatArgumentException, and extra ones are silently ignored.
     */
    const val POST_TRY_AD = "/ads/v1.0/ad/%s/%s/try"
    const val POST_FAIL_AD = "/ads/v1.0/ad/%s/fail"
    const val DELIVER_YOUTUBE_REWARDS = "/mpay/v1.0/reward/deliver/google"

    const val CHECK_SUBSCRIPTIONS = "/mpay/v1.0/subscription/me/subscriptions/check"

    const val PAY_TRY = "/mpay/v1.0/payment"
    const val GET_SUBSCRIPTION_STATUS = "/mpay/v1.0/subscription/me/subscriptions"
    const val GET_SUBSCRIPTION_PRODUCT_LIST = "/mpay/v1.0/subscription/policies"

    const val GET_REBILLING_COUNT = "/mpay/v1.0/payments/rebilling/count"

    const val MOBILE_COUPON_CONSUME_COUPON = "/coupon/v2.0/me/coupons/%s/redeem"
    /**
     * The query string is part of the constant, in the order page_index then page_size:
     * String.format(this, 0, 20) gives "/coupon/v2.0/me/coupons/pages?page_index=0&page_size=20".
     */
    const val MOBILE_COUPON_GET_CONSUMED_COUPONS = "/coupon/v2.0/me/coupons/pages?page_index=%s&page_size=%s"

    const val ACCOUNT_MY_EXTERNAL_ACCOUNT = "/account/v2.0/me/external_account"
    const val ACCOUNT_MY_EXTERNAL_ACCOUNT_WITH_PARAM = "/account/v2.0/me/external_account/%s"
    const val GET_ACCESS_TOKEN = "/account/v2.0/me/external_account/%s/access_token"

    const val GET_POLL_SUBSCRIBED = "/account/v2.0/merge/subscription"
    /**
     * Identical string to GET_POLL_SUBSCRIBED, so the path alone does not tell the two apart.
     */
    const val POST_SUBSCRIPTION_STATUS = "/account/v2.0/merge/subscription"

    const val GOODS_ME_GOODS = "/goods/v2.0/me/goods/policy"

    const val QR_CODE_RECOGNIZE = "/qr/v1.0/recognize"
    const val QR_CODE_CERTIFY = "/qr/v1.0/certify"
    const val QR_CODE_CANCEL = "/qr/v1.0/cancel"

    /**
     * The colon-separated segment is fixed text with no slot; no "%" appears in it, so formatting
     * would not alter it.
     */
    const val GET_PLATFORM_CODE_POLICY = "/platform_code/v1.0/codes/nrn:np:code:country/values"

    const val GET_USER_ACCOUNT_COUNTRY = "/account/v1.0/me/country"

    const val GET_CDST_RESULT = "/two_channel_auth/v1.0/cdst/result"
    const val POST_CDST_PINCODE = "/two_channel_auth/v1.0/cdst/pin_code"
    const val POST_CDST_START = "/two_channel_auth/v1.0/cdst/start"
    const val POST_CDST_FINISH = "/two_channel_auth/v1.0/cdst/finish"
    const val POST_CDST_PRESENT = "/two_channel_auth/v1.0/cdst/present"
    const val STORAGE_MODIFY_BUCKET = "/storage/v1.0/buckets/%s"
    /**
     * Bucket first, object second; swapping the arguments still builds a well-formed path, just
     * the wrong one.
     */
    const val STORAGE_MODIFY_BUCKET_OBJECT = "/storage/v1.0/buckets/%s/objects/%s"

    const val MOBILE_GOODS_LIST_DISPLAY = "/mobile_goods/v1.0/display_policies/goods"
    const val MOBILE_GOODS_STORES_GOODS = "/mobile_goods/v1.0/stores/%s/goods"



    const val GEOLOCATIONS = "/geolocations/v1.0/me"

    /**
     * This segment starts with a capital letter, unlike the other services, and must keep that
     * case exactly as written.
     */
    const val POLICY_MAINTENANCE = "/MobileAppConfigSdk/app/policy/maintenance"
    const val POLICY_CONFIGURATION = "/MobileAppConfigSdk/app/policy"
    const val POLICY_KEY = "/MobileAppConfigSdk/app/key"

    const val NLP_TRANSLATION_BATCH = "/translation/v1.0/batch"
    const val NLP_TRANSLATION_HEALTH = "/translation/v1.0/health"
    const val NLP_TRANSLATION_MAIL = "/translation/v1.0/mail"
    const val NLP_TRANSLATION_SHORT_TEXT = "/translation/v1.0/short_text"
    const val NLP_TRANSLATION_USERNAME = "/translation/v1.0/username"
    const val POST_ATTACHMENTS_TOKEN = "/enforcement/v1.0/reports/attachments;token"
    /**
     * Reports use v2.0 here while the other enforcement paths use v1.0, so each endpoint keeps its
     * own version.
     */
    const val POST_REPORTS = "/enforcement/v2.0/reports"

    const val DAILY_DASH_POLICIES = "/mobile_daily_dash/v1.0/policies/list"
    const val DAILY_DASH_BOARDS = "/mobile_daily_dash/v1.0/me/boards"
    const val DAILY_DASH_REWARDS = "/mobile_daily_dash/v1.0/me/rewards"

}
