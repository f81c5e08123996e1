/*
 * Holds the compile-time constants the billing code shares. These are a retry expiry span, a
 * payment provider code, integer codes for item types, subscription change and subscription
 * failure, and names for custom log events. It also holds store-specific strings and the key names
 * used across the billing SDK. The expiry span works out as 15 × 24 × 60 × 60 = 1,296,000 in int
 * arithmetic, then times 1000L as a long, giving 1,296,000,000 ms. The nested classes only group
 * names, and callers read them without an instance, as in BillingConstants.Keys.TYPE. Every field
 * is a static final primitive or String set from a constant expression, so Java inlines the values
 * into calling classes. Changing one therefore needs its users recompiled.
 */
package com.sybenex.android.mop.billing;

/**
 * 결제 SDK 구현에 필요한 상수 모음입니다.
 */
public class BillingConstants {

    /** 결제 성공 후 만료 기한 (15일, 밀리초) */
    public static final long RETRY_PAY_COMPLETE_EXPIRE_DATE = 15 * 24 * 60 * 60 * 1000L;

    /** 구글 플레이스토어 채널 코드 */
    public static final int PAYMENT_PROVIDER_GOOGLE = 1;

    /** 결제에 필요한 아이템 타입을 정의한 클래스입니다. */
    public class ItemType {
        /** 소비 아이템 */
        public static final int CONSUMABLE = 1;
        /** 비소비 아이템 (구독 아닌 아이템) */
        public static final int NON_CONSUMABLE = 2;
        /** 자동 갱신형 구독 아이템 */
        public static final int AUTO_RENEWABLE_SUBSCRIPTION = 3;
        /** 만료형 구독 아이템 */
        public static final int NON_RENEWABLE_SUBSCRIPTION = 4;
    }

    /** 구독 그룹에서 구독 타입을 알기위해 필요한 상수 */
    public class SubscriptionChangeType {
        /**
         * Compared as plain ints, so a value outside 0 to 3 matches none of these names.
         */
        public static final int UNAVAILABLE = 0;         // 구독 변경 불가
        public static final int NEW_SUBSCRIPTION = 1;    // 신규 구독
        public static final int UPGRADE = 2;             // 구독 업그레이드
        public static final int DOWNGRADE = 3;           // 구독 다운그레이드
    }

    /** 구독 실패유형 정의 */
    public class SubscriptionFailType {
        /**
         * The codes run 0 through 8 with no gaps, so a new type would take 9. SUBS_EXTRA_ERROR
         * holds 0, which is also the default of an unset int field, so an uninitialised code reads
         * as this type.
         */
        public static final int SUBS_EXTRA_ERROR = 0;
        public static final int SUBS_PURCHASE_AT_DIFF_STORE = 1;
        public static final int SUBS_PURCHASE_SAME_SUBS = 2;
        public static final int SUBS_DIFF_GAME_ACCOUNT_PURCHASED_SAME_SUBS = 3;
        public static final int SUBS_DIFF_GAME_ACCOUNT_PURCHASED_GROUP_SUBS = 4;
        public static final int SUBS_INVALID_PURCHASE_TOKEN = 5;
        public static final int SUBS_PG_NOT_OWN_PURCHASE_TOKEN = 6;
        public static final int SUBS_GROUP_CONTAINS_ACCOUNT_HOLD = 7;
        public static final int SUBS_PROMOTION_REFUND_ABUSED = 8;
    }

    /** 커스텀 로그 이름 */
    public class CustomLogName {

        /**
         * The value string, not the constant name, is what a logger receives. Most entries pair a
         * step of the billing flow with the kind of failure seen there.
         */
        public static final String PURCHASE = "purchase";
        public static final String PURCHASE_FOR_REFUND_START_BILLING_CLIENT_SERVICE_ERROR = "purchase_for_refund_start_billing_client_service_error";
        public static final String PURCHASE_FOR_REFUND_CHECK_REQUIRED_PARAM_ERROR = "purchase_for_refund_check_required_param_error";
        public static final String PURCHASE_ERROR_FINISH = "purchase_error_finish";
        public static final String PURCHASE_START_BILLING_CLIENT_SERVICE_ERROR = "purchase_start_billing_client_service_error";
        /**
         * The logged value says invalid_item_type while the name says NOT_SUPPORTED, so searches
         * of log output must use the value.
         */
        public static final String PURCHASE_ITEM_TYPE_NOT_SUPPORTED_ERROR = "purchase_invalid_item_type";
        public static final String FINISH = "finish";
        /**
         * Both RUN_GET_PURCHASE_STATE names log with a run_query_purchase_state prefix rather than
         * run_get.
         */
        public static final String RUN_GET_PURCHASE_STATE_NO_MATCHED_ITEM_ERROR = "run_query_purchase_state_no_matched_item_error";
        public static final String RUN_GET_PURCHASE_STATE_QUERY_PURCHASES_ERROR = "run_query_purchase_state_query_purchases_error";
        public static final String UNFINISHED_ORDER_ABNORMAL_FINISH = "unfinished_order_abnormal_finish";
        public static final String UNFINISHED_ORDERS_ERROR_FINISH = "unfinished_orders_error_finish";
        public static final String GET_UNFINISHED_ORDERS_QUERY_PURCHASES_ERROR = "get_unfinished_orders_query_purchases_error";
        public static final String MAKE_UNFINISHED_ORDERS_FOR_TEST_START_BILLING_CLIENT_SERVICE_ERROR = "make_unfinished_orders_for_test_start_billing_client_service_error";
        public static final String GET_UNFINISHED_ORDERS_QUERY_SUBS_SKU_DETAILS_ASYNC_ERROR = "get_unfinished_orders_query_subs_sku_details_async_error";
        public static final String CHECK_SUBSCRIPTION_QUERY_PURCHASES_ERROR = "check_subscription_query_purchases_error";
        public static final String GET_UNFINISHED_ORDERS_QUERY_INAPP_SKU_DETAILS_ASYNC_ERROR = "get_unfinished_orders_query_inapp_sku_details_async_error";
        public static final String CONSUME_ITEM_FOR_UNFINISHED_ORDERS_CONSUME_ASYNC_ERROR = "consume_item_for_unfinished_orders_consume_async_error";
        /**
         * This entry and the next keep a failed SKU detail query apart from one that succeeded but
         * returned an empty list.
         */
        public static final String CREATE_ORDER_QUERY_SKU_DETAILS_ASYNC_ERROR = "create_order_query_sku_details_async_error";
        public static final String CREATE_ORDER_QUERY_SKU_DETAILS_ASYNC_EMPTY_LIST_ERROR = "create_order_query_sku_details_async_empty_list_error";
        public static final String GOOGLE_PURCHASE_REGISTER_CALLBACK_ERROR = "google_purchase_register_callback_error";
        public static final String GOOGLE_PURCHASE_QUERY_PURCHASES_TARGET_PURCHASE_IS_NULL_ERROR = "google_purchase_query_purchases_target_purchase_is_null_error";
        public static final String GOOGLE_PURCHASE_STATE_PENDING_ERROR = "google_purchase_state_pending_error";
        public static final String GOOGLE_PURCHASE_QUERY_PURCHASES_ERROR = "google_purchase_query_purchases_error";
        public static final String GOOGLE_PURCHASE_QUERY_SKU_DETAILS_ASYNC_ERROR = "google_purchase_query_sku_details_async_error";
        public static final String GOOGLE_FINISH_ORDER_START_BILLING_CLIENT_SERVICE_ERROR = "google_finish_order_start_billing_client_service_error";
        public static final String GOOGLE_FINISH_ORDER_QUERY_PURCHASES_ERROR = "google_finish_order_query_purchases_error";
        public static final String GOOGLE_FINISH_ORDER_ACKNOWLEDGE_ERROR = "google_finish_order_acknowledge_error";
        public static final String GOOGLE_FINISH_ORDER_CONSUME_ASYNC_ERROR = "google_finish_order_consume_async_error";
        /**
         * As with the purchase entry above, the value says invalid_item_type rather than
         * not_supported.
         */
        public static final String GET_ITEMS_ITEM_TYPE_NOT_SUPPORTED_ERROR = "get_items_invalid_item_type";
        public static final String GET_ITEMS_START_BILLING_CLIENT_SERVICE_ERROR = "get_items_start_billing_client_service_error";
        public static final String GET_ITEMS_QUERY_SKU_DETAILS_ASYNC_ERROR = "get_items_query_sku_details_async_error";
        /**
         * Entries ending in _exception, this one and the two restore JSON ones, log thrown
         * exceptions and stay apart from the _error names around them.
         */
        public static final String GET_ITEMS_PROCESS_POST_SKU_DETAILS_LIST_EXCEPTION = "get_items_process_post_sku_details_list_exception";
        public static final String RESTORE_START_BILLING_CLIENT_SERVICE_ERROR = "restore_start_billing_client_service_error";
        public static final String RESTORE_QUERY_PURCHASES_ERROR = "restore_query_purchases_error";
        public static final String RESTORE_REQUEST_RESTORE_ERROR = "restore_request_restore_error";
        public static final String RESTORE_REQUEST_RESTORE_JSON_EXCEPTION = "restore_request_restore_json_exception";
        /**
         * The refund restore names mirror the plain restore names above, with a for_refund segment
         * added after restore.
         */
        public static final String RESTORE_FOR_REFUND_START_BILLING_CLIENT_SERVICE_ERROR = "restore_for_refund_start_billing_client_service_error";
        public static final String RESTORE_FOR_REFUND_QUERY_PURCHASES_ERROR = "restore_for_refund_query_purchases_error";
        public static final String RESTORE_FOR_REFUND_REQUEST_RESTORE_ERROR = "restore_for_refund_request_restore_error";
        public static final String RESTORE_FOR_REFUND_REQUEST_RESTORE_JSON_EXCEPTION = "restore_for_refund_request_restore_json_exception";
    }

    /** 원스토어 결제 관련 상수 */
    public class OneStore {
        /** 원스토어 결제 성공 코드 */
        public static final String ONE_STORE_SUCCESSCODE = "0000";
        /**
         * The two %s slots take the store's result code and message in that order. String.format
         * with "1001" and "fail" gives the fixed prefix followed by "code:1001, msg:fail".
         */
        public static final String ONE_STORE_ERROR_FORMAT = "OneStore code:%s, msg:%s";
        /** 원스토어 주문 정보 */
        public static final String ONE_STORE_ORDER_DATUM = "one_store_order_datum";
    }

    /** 삼성 결제 관련 상수 */
    public class Samsung {
        /**
         * A different string from Keys.ORDER_DATUM and the other store's order key, so one map can
         * hold all three without collision.
         */
        public static final String SAMSUNG_ORDER_DATUM = "samsung_order_datum";
    }

    /** 결제 SDK 전체에서 사용되는 키워드 값들 입니다. */
    public class Keys {

        /**
         * Keys are matched exactly and are case-sensitive, so changing a value breaks any data
         * written or read with the old spelling.
         */
        public static final String TYPE                         = "type";
        /** 결제 성공 데이터와 관련된 키 **/
        public static final String ORDER_DATUM                  = "order_datum";
        /**
         * The keys from here through ORDER_DATA belong to the success data group named above.
         */
        public static final String PAYMENT_DATA                 = "payment_data";
        public static final String GOODS_IDS                    = "goods_ids";
        public static final String ORDER_DATA                   = "order_data";
        /** 개별 에러 **/
        public static final String ERROR                   = "error";
        /**
         * Sits apart from the success data keys and carries the delivery state of an order.
         */
        public static final String DELIVERY_STATUS              = "delivery_status";

        /**
         * The singular goods key; GOODS_IDS above is the plural form.
         */
        public static final String GOODS_KEY                    = "goods_key";

        /**
         * Quantity of goods in an order.
         */
        public static final String QUANTITY                     = "quantity";

        /**
         * The only camelCase key in this class. Writing it as product_id would make it a different
         * key.
         */
        public static final String PRODUCT_ID                   = "productId";

        /**
         * The pg_ prefix on this and the following keys keeps payment-channel fields apart from
         * the app's own fields, such as APP_ID and CHAR_KEY.
         */
        public static final String PARENT_PAYMENT_ID            = "parent_payment_id";
        public static final String CURRENCY_GROUP_ID            = "currency_group_id";
        public static final String PG_ID                        = "pg_id";
        public static final String IS_CHECK_TOKEN               = "is_check_token";
        public static final String DETAILS                      = "details";
        public static final String APP_ID                       = "app_id";
        public static final String CHAR_KEY                     = "char_key";
        public static final String CHAR_NAME                    = "char_name";
        public static final String PG_ACCOUNT_KEY               = "pg_account_key";
        public static final String PG_PAYMENT_KEY               = "pg_payment_key";
        public static final String PAYMENT_AMOUNT               = "payment_amount";
        public static final String CURRENCY_CODE                = "currency_code";
        public static final String PG_GOODS_NAME                = "pg_goods_name";
        public static final String PG_GOODS_KEY                 = "pg_goods_key";
        /**
         * Differs from PG_GOODS_KEY only by the trailing s, so the two are easy to swap by
         * mistake.
         */
        public static final String PG_GOODS_KEYS                 = "pg_goods_keys";
        public static final String PG_GOODS_PRICE               = "pg_goods_price";
        public static final String PG_GOODS_TYPE                = "pg_goods_type";

        /**
         * Together with REMAINING_COUNT, this forms a pair of keys for a limit and the count left
         * under it.
         */
        public static final String LIMIT_ID = "limit_id";
        public static final String REMAINING_COUNT = "remaining_count";

        @Deprecated
        public static final String PAYMENT_REQUEST_DATA         = "payment_request_data";
        /**
         * The names from here through PAYMENT_ID are item and payment detail keys.
         */
        public static final String BASE64_PUBLIC_KEY            = "base64_public_key";
        public static final String COMMAND                      = "command";
        public static final String PRICE_AMOUNT_MICROS          = "price_amount_micros";
        public static final String PRICE_CURRENCY_CODE          = "price_currency_code";
        public static final String TITLE                        = "title";
        public static final String DESCRIPTION                  = "description";
        public static final String PRICE                        = "price";
        public static final String PAYMENT_ID                   = "payment_id";

        /**
         * The introductory offer and display keys that follow describe subscription pricing.
         */
        public static final String INTRODUCTORY_OFFER_CYCLE     = "introductory_offer_cycle";
        public static final String INTRODUCTORY_OFFER_PERIOD    = "introductory_offer_period";
        public static final String DISPLAY_KEY                  = "display_key";
        public static final String DISPLAY_PRICE                = "display_price";
        public static final String SUBSCRIPTION_PERIOD          = "subscription_period";
        public static final String INTRODUCTORY_OFFER_DISPLAY_PRICE = "introductory_offer_display_price";

        /**
         * The signature key; it is kept separate from PURCHASE_DATA below.
         */
        public static final String DATA_SIGNATURE               = "data_signature";

        /**
         * Plural key for a collection of purchase tokens.
         */
        public static final String PURCHASE_TOKENS              = "purchase_tokens";

        /**
         * The key for the purchase data itself, next to DATA_SIGNATURE above.
         */
        public static final String PURCHASE_DATA                = "purchase_data";

        /** 구독 관련 부분 */
        public static final String SUBSCRIPTION_DATA            = "subscription_data";

        /**
         * Key for a list of items.
         */
        public static final String ITEM_LIST                    = "item_list";

        // 각 PG별 로그인 아이디 키
        public static final String GAME_ACCOUNT_ID = "game_account_id";
        /**
         * Pairs with GAME_ACCOUNT_ID under the per-store login key comment above.
         */
        public static final String GAME_SERVER_ID = "game_server_id";
    }
}
