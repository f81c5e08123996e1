/*
 * Gathers the SDK's shared constants in nested holder classes: account and login type codes,
 * numeric module codes, intent extra keys and action codes for the web view, REST path templates,
 * query keys for web auth callbacks, and store codes. The nested classes hold no state. The only
 * code that runs is getConfigPrivateKey, which passes straight through to BaseNdk. Path templates
 * that contain %s are filled with String.format and appended to a server host, as
 * ConsoleManager.send does with SCV_SERVER_SEND and the API key.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.ndk.BaseNdk;

public class Constants {

    /**
     * The charset is held as a name, for APIs that take the charset as a String rather than a
     * Charset object.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * The int account codes run from 0 to 5 with no gaps. Each of the three strings begins with
     * "@", so it is the part of an address after the local name.
     */
    public static class AccountType {
        public static final int EMAIL_ACCOUNT = 0;
        public static final int GP_ACCOUNT = 1;
        public static final int LINEAGE_ACCOUNT = 2;
        public static final int LINEAGE2_ACCOUNT = 3;
        public static final int GLOBAL_NCT_ACCOUNT = 4;
        public static final int GLOBAL_NCJ_ACCOUNT = 5;

        public static final String EMAIL_PLAYNC = "@mail.example";
        public static final String EMAIL_LINEAGE = "@first.mail.example";
        public static final String EMAIL_LINEAGE2 = "@second.mail.example";
    }

    /**
     * Integer forms of true and false, 1 and 0, for places where a result is passed as an int.
     */
    public static final int RESULT_TRUE = 1;
    public static final int RESULT_FALSE = 0;

    /**
     * Login behavior codes start at 1, so 0 is not one of them and can mark an unset value without
     * a clash.
     */
    public static final int LOGIN_BEHAVIOR_CLIENT = 1;
    public static final int LOGIN_BEHAVIOR_WEB = 2;
    public static final int LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW = 3;
    public static final int LOGIN_BEHAVIOR_IN_PROGRESS = 4;

    public static final int RECEIVER_WEB_VEIW = 0;
    public static final int RECEIVER_CAMPAIGN = 1;


    /**
     * This has the same value, 1, as RECEIVER_CAMPAIGN. One switch therefore cannot list both as
     * case labels, and the number 1 alone does not tell them apart.
     */
    public static final int RECEIVER_PURCHASE_REPEATEDLY = 1;

    // BeanFun
    public static final int MODULE_BEANFUN_AUTH_LOGIN = 30001;
    public static final int MODULE_BEANFUN_AUTH_LOGOUT = 30002;
    public static final int MODULE_BEANFUN_AUTH_LOGIN_BEANFUN = 30003;
    public static final int MODULE_BEANFUN_AUTH_GET_BEANFUN_AUTHN_TOKEN = 30004;

    // Google
    public static final int MODULE_GOOGLE_AUTH_LOGIN = 20001;
    public static final int MODULE_GOOGLE_AUTH_LOGOUT = 20002;
    public static final int MODULE_GOOGLE_AUTH_ASSOCIATE_ACCOUNT = 20003;
    /**
     * The Google codes go from 20003 to 20005, and no constant here uses 20004.
     */
    public static final int MODULE_GOOGLE_AUTH_LOGIN_GOOGLE = 20005;
    public static final int MODULE_GOOGLE_AUTH_GET_GOOGLE_AUTHN_TOKEN = 20006;
    public static final int MODULE_GOOGLE_PLAY_GAME_LOGOUT = 20007;


    // Twitter
    public static final int MODULE_TWITTER_AUTH_LOGIN = 40001;
    public static final int MODULE_TWITTER_AUTH_LOGOUT = 40002;
    public static final int MODULE_TWITTER_AUTH_GET_TWITTER_AUTH_TOKEN = 40003;
    public static final int MODULE_TWITTER_AUTH_LOGIN_TWITTER = 40004;
    public static final int MODULE_TWITTER_AUTH_GET_TWITTER_AUTHN_TOKEN = 40005;

    // Line
    public static final int MODULE_LINE_AUTH_LOGIN = 50001;
    public static final int MODULE_LINE_AUTH_LOGOUT = 50002;
    public static final int MODULE_LINE_AUTH_LOGIN_LINE = 50003;

    // Apple
    public static final int MODULE_APPLE_AUTH_LOGIN = 60001;
    public static final int MODULE_APPLE_AUTH_LOGOUT = 60002;
    public static final int MODULE_APPLE_AUTH_LOGIN_APPLE = 60003;
    public static final int MODULE_APPLE_AUTH_GET_APPLE_AUTHN_TOKEN = 60004;

    /**
     * The postfix begins with a dot, so appending it to a bucket name "x" gives "x.Android".
     */
    public static final String STORAGE_BUCKET_MAINTENANCE_POSTFIX = ".Android";
    public static final String STORAGE_BUCKET_MAINTENANCE_OBJECT_NAME = "common";

    /**
     * These are plain string values. String.equals against them is case-sensitive, so "Google"
     * does not match GOOGLE.
     */
    public static class LoginTypes {
        public static final String PLAYNC = "plaync";
        public static final String FACEBOOK = "facebook";
        public static final String GOOGLE = "google";
        public static final String GOOGLE_PLAY_GAME = "google_play_game";
        public static final String TWITTER = "twitter";
        public static final String LINE = "line";
        public static final String GUEST = "guest";
        public static final String GAMANIA = "gamania";
        public static final String VK = "vk";
        public static final String APPLEID = "appleid";
        public static final String NP_EMAIL = "np_email";
        public static final String NP_PHONE = "np_phone";
    }

    /**
     * Notification kinds start at 1, which leaves 0 free in the same way as the login behavior
     * codes.
     */
    public static class NotificationType {
        public static final int REMOTE = 1;
        public static final int LOCAL = 2;
    }


    /**
     * EXTRA_ACTION, EXTRA_PARAMS, the action codes and the EXTRA_KEY_ names are package-private,
     * but the EXTRA_PARAMS_KEY_ names and EXTRA_DEVICE_TAG are public. Code outside this package
     * can use the parameter keys and the device tag key but not the other names.
     */
    public static class WebView {

        static final String EXTRA_ACTION = "extra_action";
        static final String EXTRA_PARAMS = "extra_params";

        public static final String EXTRA_PARAMS_KEY_APPID = "appId";
        public static final String EXTRA_PARAMS_KEY_OS = "os";
        public static final String EXTRA_PARAMS_KEY_SDK = "sdk";
        public static final String EXTRA_PARAMS_KEY_APPVERSION = "appVersion";
        public static final String EXTRA_PARAMS_KEY_LOCALE = "locale";
        public static final String EXTRA_PARAMS_KEY_THEME = "theme";
        public static final String EXTRA_PARAMS_KEY_ADID = "adid";
        public static final String EXTRA_PARAMS_KEY_VERSION = "version";

        /**
         * Login action codes run from 1 to 15 with no gaps. ACTION_CUSTOM_URL and
         * ACTION_ACCOUNT_ERROR sit apart at 50 and 99, so a new login action can take 16 without
         * meeting them.
         */
        static final int ACTION_PLAYNC_LOGIN = 1;
        static final int ACTION_FACEBOOK_LOGIN = 2;
        static final int ACTION_GOOGLE_LOGIN = 3;
        static final int ACTION_TWITTER_LOGIN = 4;
        static final int ACTION_LINE_LOGIN = 5;
        static final int ACTION_APPLEID_LOGIN = 6;
        static final int ACTION_PLAYNC_LOGIN_PHONE = 7;
        static final int ACTION_PLAYNC_LOGIN_EMAIL = 8;
        static final int ACTION_VK_LOGIN = 9;
        static final int ACTION_NCT_LOGIN = 10;
        static final int ACTION_NCJ_LOGIN = 11;
        static final int ACTION_PLAY_STATION_LOGIN = 12;
        static final int ACTION_XBOX_LOGIN = 13;
        static final int ACTION_STEAM_LOGIN = 14;
        static final int ACTION_NINTENDO_ACCOUNT_LOGIN = 15;
        static final int ACTION_CUSTOM_URL = 50;
        static final int ACTION_ACCOUNT_ERROR = 99;

        /**
         * This is a key name, not a code. The int ACTION_ constants above are its possible values.
         */
        static final String ACTION_CODE = "action_code";

        static final String EXTRA_KEY_LOGIN_DATA = "extra_key_login_data";
        static final String EXTRA_KEY_IS_TRANSFER = "extra_key_is_transfer";
        static final String EXTRA_KEY_LOGIN_TYPE = "extra_key_login_type";
        static final String EXTRA_KEY_IS_CLIENT_CODE = "extra_key_is_client_code";
        static final String EXTRA_KEY_METADATA = "extra_key_metadata";
        static final String EXTRA_KEY_IS_ONLY_ONE_COUNTRY = "extra_key_is_only_one_country";
        public static final String EXTRA_DEVICE_TAG = "device_tag";
    }

    /**
     * Each path is relative, starts with "/" and carries no host. String.format fills each %s in
     * order, so STORAGE_GET_BUCKET_OBJECT with "b" and "o" gives
     * "/storage/v1.0/buckets/b/objects/o".
     */
    static class ApiUri {
        // Main
        static final String SESSIONS = "/sessions/v1.0/%s";

        // MOP
        static final String USERS_ME = "/users/v1.0/me";
        /**
         * USERS_DEVICES and USERS_DEVICE differ only in the plural, so a one-letter slip picks the
         * other endpoint.
         */
        static final String USERS_DEVICES = "/mobile_push/v1.0/devices";
        static final String USERS_DEVICE = "/mobile_push/v1.0/device";
        static final String USERS_ME_ACCOUNT_CREDENTIALS = "/users/v1.0/me/account/credentials";
        static final String USERS_ME_EXTERNAL_ACCOUNT_LINK = "/users/v1.0/me/external_account/link";
        static final String SEND_PUSH_WITH_NP = "/users/v1.0/user/device/message";
        static final String GUEST_TOKEN = "/sessions/v1.0/guest_token";
        static final String ACCESS_TOKEN = "/sessions/v1.0/%s/access_token";
        static final String CAMPAIGNS = "/campaigns/v1.0/";

        /**
         * ";start", ";end" and ";check" are literal parts of the path. String.format replaces only
         * %s and leaves the semicolons as they are.
         */
        static final String START_MOVING_GAME_ACCOUNT_ID = "/users/v1.0/me/game_accounts/move;start";
        static final String FINISH_MOVING_GAME_ACCOUNT_ID = "/users/v1.0/me/game_accounts/move;end";
        /**
         * With "T1" this gives "/users/v1.0/me/game_accounts/T1". String.format inserts the
         * argument without URL encoding, so any characters that need escaping must be encoded
         * before the call.
         */
        static final String GET_GAME_ACCOUNT_INFO_BY_TRANSFER_CODE = "/users/v1.0/me/game_accounts/%s";
        static final String GET_GAME_ACCOUNT_ID_MOVABLE_STATE = "/users/v1.0/me/game_accounts/move;check";

        /**
         * This takes one argument, placed between "/logs/v1.0/" and "/logs".
         */
        static final String MAP = "/logs/v1.0/%s/logs";
        static final String OAUTH_TOKEN = "/oauth2/v1.0/token";

        // Payment
        static final String PAY_TRY = "/mpay/v1.0/payment";
        static final String GET_PAY_TRY_INFO = "/mpay/v1.0/payment/try";
        static final String GET_REBILLING = "/mpay/v1.0/payments/rebilling";
        static final String GET_REBILLING_COUNT = "/mpay/v1.0/payments/rebilling/count";
        static final String PAY_PROMO_COMPLETE = "/mpay/v1.0/google/promocode/complete";
        static final String GOOGLE_PAY_COMPLETE = "/mpay/v1.0/payment/complete/google";
        static final String ONESTORE_PAY_COMPLETE = "/mpay/v1.0/payment/complete/onestore";
        static final String ONESTORE_PAYMENTS_TRY = "/mpay/v1.0/payments/try";
        /**
         * This takes one argument, the segment between "payment/" and "/fail". For "p9" it gives
         * "/mpay/v1.0/payment/p9/fail".
         */
        static final String PAY_FAIL = "/mpay/v1.0/payment/%s/fail";

        // ProfileImage
        static final String GET_PROFILE_IMAGE = "/profileimage/v1.0/game_profile_images/%s";
        /**
         * GET_PROFILE_IMAGE and SET_PROFILE_IMAGE each take one argument but differ by the "my/"
         * segment. MOBILEBIZ_USERS_PROFILE_IMAGE also takes one argument, while the two
         * MOBILEBIZ_MY_ paths take none.
         */
        static final String SET_PROFILE_IMAGE = "/profileimage/v1.0/my/game_profile_images/%s";
        static final String MOBILEBIZ_USERS_PROFILE_IMAGE = "/mobilebiz/v1.0/users/%s/profile_image";
        static final String MOBILEBIZ_MY_PROFILE_IMAGES = "/mobilebiz/v1.0/my/profile_images";
        static final String MOBILEBIZ_MY_PROFILE_IMAGE = "/mobilebiz/v1.0/my/profile_image";

        // Storage
        static final String STORAGE_GET_BUCKET = "/storage/v1.0/buckets/%s";
        static final String STORAGE_GET_BUCKET_OBJECT = "/storage/v1.0/buckets/%s/objects/%s";
        /**
         * This path has no %s and ends with "?", so whatever follows the "?" forms the query
         * string.
         */
        static final String STORAGE_GET_MULTIPLE_BUCKET_OBJECTS = "/storage/v1.0/buckets/objects;multi?";

        // SCV Server
        static final String SCV_SERVER_SEND = "/scvlog/v1.0/producer/message/%s/send";

        // Mobile Config
        static final String MOBILE_CONFIG_WHITE_LIST_CHECK = "/mobile_config/v1.0/whitelist/check";

        // Backup Auth
        static final String BACKUP_AUTH_MY_AUTH_TYPES = "/backup_auth/v1.0/my/auth_types";
        /**
         * Each path here takes one argument, the segment after "auth_types/". Register, auth and
         * unregister each come as a ";start" form and a ";finish" form, and INFO reads the same
         * segment.
         */
        static final String BACKUP_AUTH_REGISTER_START = "/backup_auth/v1.0/my/auth_types/%s/register;start";
        static final String BACKUP_AUTH_REGISTER_FINISH = "/backup_auth/v1.0/my/auth_types/%s/register;finish";
        static final String BACKUP_AUTH_START = "/backup_auth/v1.0/my/auth_types/%s/auth;start";
        static final String BACKUP_AUTH_FINISH = "/backup_auth/v1.0/my/auth_types/%s/auth;finish";
        static final String BACKUP_AUTH_DELETE_START = "/backup_auth/v1.0/my/auth_types/%s/unregister;start";
        static final String BACKUP_AUTH_DELETE_FINISH = "/backup_auth/v1.0/my/auth_types/%s/unregister;finish";
        static final String BACKUP_AUTH_GET_AUTH_TYPE_INFO = "/backup_auth/v1.0/my/auth_types/%s/info";

        // Device Auth
        static final String DEVICE_AUTH_MY_DEVICES = "/device_auth/v1.0/my/devices";
        /**
         * Every device path except DEVICE_AUTH_MY_DEVICES takes one argument, the segment after
         * "devices/".
         */
        static final String DEVICE_AUTH_MY_DEVICE_DESCRIPTION = "/device_auth/v1.0/my/devices/%s/description";
        static final String DEVICE_AUTH_START = "/device_auth/v1.0/my/devices/%s/auth;start";
        static final String DEVICE_AUTH_FINISH = "/device_auth/v1.0/my/devices/%s/auth;finish";

        // Secondary Auth
        static final String SECONDARY_AUTH_REGISTER_DEVICE_START = "/secondary_auth/v1.0/my/devices/register;start";
        /**
         * REGISTER_DEVICE_START has no %s, but REGISTER_DEVICE_FINISH has one, so the finish path
         * needs a value that the start path never carried. AUTH_START and AUTH_FINISH take no
         * argument.
         */
        static final String SECONDARY_AUTH_VERIFY_DEVICE_START = "/secondary_auth/v1.0/my/devices/%s/verify;start";
        static final String SECONDARY_AUTH_UNREGISTER_DEVICE = "/secondary_auth/v1.0/my/devices/%s/unregister";
        static final String SECONDARY_AUTH_AUTH_START = "/secondary_auth/v1.0/my/auth;start";
        static final String SECONDARY_AUTH_REGISTER_DEVICE_FINISH = "/secondary_auth/v1.0/my/devices/%s/register;finish";
        static final String SECONDARY_AUTH_VERIFY_DEVICE_FINISH = "/secondary_auth/v1.0/my/devices/%s/verify;finish";
        static final String SECONDARY_AUTH_AUTH_FINISH = "/secondary_auth/v1.0/my/auth;finish";

        // Mobile Trade
        static final String MOBILE_TRADE_GET_POLICY_INFO = "/mobile_trade/v1.0/policies";
        /**
         * Here %s comes right after "v1.0/", so "w" gives "/mobile_trade/v1.0/w/sales/limit".
         * GET_POLICY_INFO, GET_AVERAGE_SALE_PRICE_INFO, GET_SELLING_ITEM_STATES and
         * GET_SELLING_ITEMS take no argument.
         */
        static final String MOBILE_TRADE_CHECK_SALE_LIMIT = "/mobile_trade/v1.0/%s/sales/limit";
        static final String MOBILE_TRADE_GET_AVERAGE_SALE_PRICE_INFO = "/mobile_trade/v1.0/average_sale_price";
        static final String MOBILE_TRADE_GET_MY_SELLING_ITEMS = "/mobile_trade/v1.0/%s/sales";
        static final String MOBILE_TRADE_GET_SELLING_ITEM_STATES = "/mobile_trade/v1.0/sales/current_state";
        static final String MOBILE_TRADE_GET_UNDELIVERED_EARNINGS = "/mobile_trade/v1.0/%s/deliveries/earnings";
        static final String MOBILE_TRADE_GET_DELIVERED_EARNINGS = "/mobile_trade/v1.0/%s/deliveries/earnings/changes";
        static final String MOBILE_TRADE_GET_SELLING_ITEMS = "/mobile_trade/v1.0/sales";

        // Mobile Stock
        static final String MOBILE_STOCK_GET_POLICY_INFO = "/mobile_stock/v1.0/policies";
        /**
         * No mobile stock path takes an argument, so these are used as they stand, without
         * String.format.
         */
        static final String MOBILE_STOCK_CHECK_SALE_LIMIT = "/mobile_stock/v1.0/my/check_sale";
        static final String MOBILE_STOCK_GET_SALES_DATA = "/mobile_stock/v1.0/items";
        static final String MOBILE_STOCK_GET_MY_SELLING_ITEMS = "/mobile_stock/v1.0/my/sales";
        static final String MOBILE_STOCK_GET_MY_UNDELIVERED_ITEMS = "/mobile_stock/v1.0/my/deliveries";
        static final String MOBILE_STOCK_GET_MY_PURCHASED_ITEMS = "/mobile_stock/v1.0/my/purchases";

        // Account
        static final String ACCOUNT_SMS_OPTIN = "/account/v1.0/my/contacts/sms_optin";
    }

    static class ThirdPartyAuthWeb {
        static final String URL_GET_CLIENT_CODE = "/oauth/client_code";
        static final String URL_GET_AUTHNTOKEN = "/login/authntoken";
        static final String QUERY_KEY_APP_ID = "app_id";
        static final String QUERY_KEY_RETURN_URI = "return_uri";
        static final String QUERY_KEY_CUSTOM_SCHEME = "custom_scheme";
        static final String QUERY_KEY_CUSTOM_PARAMS = "custom_params";
        static final String QUERY_KEY_CALLBACK_TYPE = "callback_type";

        static final String RETURN_URL_SCHEME = "ncmop";
        static final String RETURN_URL_HOST = "nc_authn_token";
        static final String RETURN_URL_CLIENT_CODE = "oauth_client_code";
        static final String RETURN_URL_COUNTRY_SELECTION = "select_country";
        static final String RETURN_URL_GUEST_LOGIN = "guest_login";
        static final String RETURN_URL_SCHEME_DELIMITER = "://";

        /**
         * These are query parameter names read from a callback URL. ERROR_CODE names the
         * parameter, while CALLBACK_QUERY_ERROR_VALUE_CONSENT_REQUIRED below is one value it can
         * hold.
         */
        static final String CALLBACK_QUERY_KEY_AUTH_PROVIDER_CODE = "auth_provider_code";
        static final String CALLBACK_QUERY_KEY_CODE = "code";
        static final String CALLBACK_QUERY_KEY_ERROR_CODE = "error_code";
        static final String CALLBACK_QUERY_KEY_AUTHNTOKEN = "authn_token";
        static final String CALLBACK_QUERY_KEY_AD_PUSH_ENABLE = "ad_push_enable";
        static final String CALLBACK_QUERY_KEY_NIGHT_PUSH_ENABLE = "night_push_enable";
        static final String CALLBACK_QUERY_KEY_CONSENT_VALUE = "consent_value";

        static final String CALLBACK_QUERY_ERROR_VALUE_CONSENT_REQUIRED = "consent_required";
    }

    /**
     * Three of these literals equal the ones in ThirdPartyAuthWeb but are separate constants, so
     * editing one set leaves the other unchanged.
     */
    static class SignUp {
        static final String CALLBACK_QUERY_KEY_LOGIN_TOKEN = "login_token";
        static final String CALLBACK_QUERY_KEY_AD_PUSH_ENABLE = "ad_push_enable";
        static final String CALLBACK_QUERY_KEY_NIGHT_PUSH_ENABLE = "night_push_enable";
        static final String CALLBACK_QUERY_KEY_CONSENT_VALUE = "consent_value";
    }

    static class StepUp {
        static final String CALLBACK_QUERY_KEY_LOGIN_SESSION_ID = "login_session_id";
    }

    /**
     * DeviceFactor is an inner class, not a static one. Its field is a compile-time constant,
     * which an inner class may declare, so Constants.DeviceFactor.PLATFORM_ANDROID_ID is read
     * without any instance.
     */
    class DeviceFactor {
        static final String PLATFORM_ANDROID_ID = "Android";
    }

    /**
     * CUSTOM_VALUE_NAME and CUSTOM_VALUE_PARAMETER are two separate keys with different text.
     */
    public static final String CUSTOM_VALUE_NAME = "custom_value";
    public static final String CUSTOM_VALUE_PARAMETER = "values";
    /**
     * Store codes are lowercase strings, and as with LoginTypes a match against them is
     * case-sensitive.
     */
    public static class StoreCodes {
        public static final String ONE = "one";
        public static final String GOOGLE = "google";
    }

    /**
     * Nothing is cached here: each call goes to BaseNdk and returns whatever it yields.
     */
    public static String getConfigPrivateKey(){
        return BaseNdk.getConfigPrivateKey();
    }

}
