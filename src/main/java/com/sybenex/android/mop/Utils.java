/*
 * Static helpers shared across the SDK: an API-group busy lock, WebView cookie clearing, launching
 * the fragment host activities, string masking, UTC date parsing, URL query building, device and
 * package lookups, hashing and opening store pages. The busy lock takes an order of calls:
 * checkApiStatusBusy must return false first, and the caller's callback is then wrapped with
 * wrapForReleaseApiStatusBusy so that the lock taken by tryLock is released when a result arrives.
 * Every other helper keeps no state; formatters and random generators are created on each call.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ApiStatus;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.RealPathUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 전반에서 쓰는 정적 도우미.
 */
public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Compared against the app's declared permission list in hasAdidPermission.
     */
    private static final String PERMISSION_AD_ID = "com.google.android.gms.permission.AD_ID";
    /**
     * The market scheme is tried first, and the web address is used only when no app handles it.
     */
    private static final String MARKET_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    private Utils() {
    }

    /**
     * Null becomes an empty string. The form encoding turns spaces into '+', and the raw value is
     * returned only if UTF-8 is reported as unsupported.
     */
    public static String UrlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 같은 그룹의 API 가 이미 실행 중이면 TOO_BUSY 에러를 콜백에 전달하고 true 를 반환한다.
     * 아니면 잠금을 얻고 false 를 반환한다.
     */
    public static boolean checkApiStatusBusy(NcDomain domain, NcCallback callback) {
        // When second is true the lock was taken and the caller may proceed. first appears only in
        // the busy message.
        Pair<NcDomain, Boolean> lock = ApiStatus.tryLock(domain);
        if (lock.second) {
            return false;
        }
        // With a null callback the busy state is reported only by the return value.
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(domain.getCode(), NcError.Error.TOO_BUSY,
                    "Another API is running: " + lock.first));
        }
        return true;
    }

    /**
     * 결과가 나오면 domain 의 잠금을 풀고 callback 에 전달하는 콜백.
     */
    public static NcCallback wrapForReleaseApiStatusBusy(final NcDomain domain, final NcCallback callback) {
        // The lock is released before the result is forwarded, so the forwarded callback may
        // already start another API of the same group.
        return new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                ApiStatus.releaseLock(domain);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
    }

    public static void removeAllCookies() {
        // The removal runs asynchronously with no completion callback, and flush then writes the
        // cookie store to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * url 에 보이는 쿠키를 모두 만료시킨다.
     */
    public static void clearCookiesForDomain(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        // A header such as "a=1; b=2" yields the names "a" and "b". Each is rewritten with an
        // empty value and an already-passed expiry so that the cookie manager drops it.
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=")[0].trim();
            cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        cookieManager.flush();
    }

    public static void startNcActivity(Activity activity, Class<? extends BaseNcFragment> fragment, Bundle data) {
        startFragmentActivity(activity, NcActivity.class, fragment, data);
    }

    public static void startNcSingleTopActivity(Activity activity, Class<? extends BaseNcFragment> fragment, Bundle data) {
        startFragmentActivity(activity, NcSingleTopActivity.class, fragment, data);
    }

    /**
     * activity 가 없으면(게스트 경로) 앱 context 에서 새 task 로 띄운다.
     */
    private static void startFragmentActivity(Activity activity, Class<? extends Activity> host,
                                              Class<? extends BaseNcFragment> fragment, Bundle data) {
        // With no activity the application context is used, which is why the new-task flag is
        // added below.
        Context context = activity != null ? activity : NcPlatformSdk.getApplicationContext();
        Intent intent = new Intent(context, host);
        intent.putExtra(NcActivity.EXTRA_FRAGMENT_NAME, fragment.getName());
        if (data != null) {
            intent.putExtra(NcActivity.EXTRA_FRAGMENT_DATA, data);
        }
        if (activity == null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 앞 두 글자만 남기고 '*' 로 가린다, 예: "player" → "pl****".
     */
    public static String masking(String value) {
        // Null and strings of two or fewer characters come back unchanged, so "ab" stays "ab".
        if (value == null || value.length() <= 2) {
            return value;
        }
        char[] stars = new char[value.length() - 2];
        Arrays.fill(stars, '*');
        return value.substring(0, 2) + new String(stars);
    }

    /**
     * 메일 주소의 아이디 부분만 가린다, 예: "player@example.com" → "pl****@example.com".
     */
    public static String maskingEmail(String email) {
        if (email == null || email.indexOf('@') < 0) {
            return masking(email);
        }
        int at = email.indexOf('@');
        return masking(email.substring(0, at)) + email.substring(at);
    }

    /**
     * ISO-8601 UTC 시각("2024-01-02T03:04:05Z", 밀리초는 있어도 됨)을 Date 로. 읽지 못하면 null.
     */
    public static Date convertUtcToDate(String utc) {
        if (TextUtils.isEmpty(utc)) {
            return null;
        }
        // Every 'Z' is removed, then a trailing '.digits' run, so "…T03:04:05.123Z" becomes
        // "…T03:04:05" and the fraction is dropped rather than parsed.
        String text = utc.replace("Z", "").replaceAll("\\.\\d+$", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Reading the text as UTC makes the returned Date the same instant on any device time
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            LogUtils.e(TAG, "convertUtcToDate", e);
            return null;
        }
    }

    public static String convertDateFormat(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // The pattern uses the device locale, so month and day names follow it. Because a new
        // formatter is built on each call, no SimpleDateFormat instance is shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 몰입 모드면 상태 바와 내비게이션 바를 숨긴다. window 가 null 이면 아무것도 하지 않는다.
     */
    @SuppressWarnings("deprecation")
    public static void setSystemUI(Window window, boolean immersive) {
        if (window == null) {
            return;
        }
        // setSystemUiVisibility replaces all flags, so a false immersive value also clears any
        // hiding flags set earlier and leaves only LAYOUT_STABLE.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 노치(디스플레이 컷아웃) 영역까지 화면을 쓰게 한다.
     */
    public static void setNotchScreen(Window window) {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices return without
        // change.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    public static JSONObject mapToJson(Map<String, ?> map) {
        return JsonUtils.mapToJson(map);
    }

    public static String addParameterToUrl(String url, JSONObject params) {
        // A null url becomes an empty string, and the result then starts with '?'.
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Parameters follow the JSONObject key iteration order.
                appendParameter(sb, key, params.opt(key));
            }
        }
        return sb.toString();
    }

    /**
     * "?k=v&…" 를 붙인다(이미 '?' 가 있으면 '&'). 값은 URL 인코딩한다.
     */
    public static String addParameterToUrl(String url, Map<?, ?> params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                appendParameter(sb, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return sb.toString();
    }

    private static void appendParameter(StringBuilder sb, String key, Object value) {
        // The separator is chosen on every append. The first parameter gets '?' unless one is
        // already present, and every later parameter gets '&'. For example, "h/p" with a=1 and
        // b="x y" gives "h/p?a=1&b=x+y". Null and JSONObject.NULL values give "k=".
        sb.append(sb.indexOf("?") < 0 ? '?' : '&')
                .append(UrlEncode(key)).append('=')
                .append(value == null || value == JSONObject.NULL ? "" : UrlEncode(String.valueOf(value)));
    }

    public static List<Object> transformJsonArrayToList(JSONArray array) {
        // A null array becomes an immutable empty list.
        return array == null ? Collections.emptyList() : JsonUtils.toList(array);
    }

    /**
     * 로그에 넣을 JSON 값. Map/배열/컬렉션은 JSON 으로, 그 밖의 객체는 문자열로. null 은 null.
     */
    public static Object getJsonEscapedString(Object value) {
        if (value == null) {
            return null;
        }
        // JSONObject.wrap returns null for values it cannot convert, and those values fall back to
        // toString.
        Object wrapped = JSONObject.wrap(value);
        return wrapped != null ? wrapped : value.toString();
    }

    public static String getCustomUserAgent() {
        return String.format(Locale.US, "NcMobileSdk/%s (Android %s; %s; %s)",
                NcPlatformSdk.getSdkVersionInternal(), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }

    public static String getCustomUserAgentForWebView(WebView webView) {
        return webView.getSettings().getUserAgentString() + " NcMobileSdk/" + NcPlatformSdk.getSdkVersionInternal();
    }

    public static String getRandomHexString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is one random lowercase hex digit, so a length of 32 carries 128
            // random bits.
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    /**
     * SIM, 네트워크, 기기 로캘 순서로 찾은 국가 코드(대문자 ISO 3166-1 alpha-2).
     */
    public static String getCountryCode(Context context) {
        // The lookup tries the SIM country first, then the network country, then the device
        // locale, stopping at the first non-empty value. A missing TelephonyManager skips the
        // first two.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Uppercasing with Locale.US avoids locale-specific case rules, and a null country becomes
        // "".
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 네트워크 조회를 하므로 메인 스레드 밖에서 부른다. 실패하면 null.
     */
    public static String getHostName() {
        try {
            // Any failure, including a failed name lookup, is logged and gives null.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            LogUtils.e(TAG, "getHostName", e);
            return null;
        }
    }

    /**
     * Wi-Fi(wlan0) 의 하드웨어 주소, 없으면 처음 찾은 인터페이스의 주소. withColon 이면 "aa:bb:…" 형식.
     * 찾지 못하면 "".
     */
    public static String getMacAddress(Context context, boolean withColon) {
        try {
            byte[] address = null;
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // The first interface with a non-empty hardware address is kept, and wlan0
                // replaces it whenever it is met. For example, the order eth0 then wlan0 gives
                // wlan0's address.
                if (mac != null && mac.length > 0 && (address == null || "wlan0".equals(ni.getName()))) {
                    address = mac;
                }
            }
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (withColon && sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two lowercase hex digits, with negative bytes treated as
                // unsigned. With withColon set the result looks like "aa:bb:cc"; without it,
                // "aabbcc".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "getMacAddress", e);
            return "";
        }
    }

    public static String getMetaDataFromManifest(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or key gives null. Any other value type goes through
            // String.valueOf, so an integer entry comes back as "123".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        // When the URL-based extractor finds nothing, the text after the last '.' is used.
        // Lowercasing before the lookup makes "PNG" and "png" give the same result.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (TextUtils.isEmpty(extension) && fileName.lastIndexOf('.') >= 0) {
            extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return RealPathUtils.getRealPath(context, uri);
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimension is looked up by name, and 0 is returned when it does not exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getFullDateTime(long millis) {
        // The time is formatted in the device time zone, to the millisecond.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 앱이 광고 ID 권한(AD_ID)을 선언했는지 {has_adid_permission} 으로 전달한다.
     */
    public static void hasAdidPermission(Context context, NcCallback callback) {
        boolean has = false;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Only the manifest's declared permissions are checked; no runtime grant is involved.
            // A null list counts as not declared.
            has = info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(PERMISSION_AD_ID);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "hasAdidPermission", e);
        }
        NcJSONObject data = new NcJSONObject();
        data.put("has_adid_permission", has);
        // The callback always fires, and a package lookup failure reports false.
        callback.onCompleted(new NcResult(data, null));
    }

    public static String toSHA256(String value) {
        return digest("SHA-256", value);
    }

    public static String toMD5(String value) {
        return digest("MD5", value);
    }

    /**
     * Null input gives null. The text is hashed as UTF-8 and returned as lowercase hex: 64
     * characters for SHA-256 and 32 for MD5.
     */
    private static String digest(String algorithm, String value) {
        if (value == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static void showAppStore(Activity activity, String packageName) {
        if (!view(activity, MARKET_URL + packageName)) {
            view(activity, STORE_WEB_URL + packageName);
        }
    }

    /**
     * url 을 열고, 열 앱이 없으면 fallback 을 연다. fallback 이 주소가 아니면 패키지 이름으로 보고 스토어를 연다.
     */
    public static void showAppStore(Activity activity, String url, String fallback) {
        if (!TextUtils.isEmpty(url) && view(activity, url)) {
            return;
        }
        if (TextUtils.isEmpty(fallback)) {
            return;
        }
        // A value containing "://" is opened as an address. Anything else is taken as a package
        // name and goes through the market-then-web lookup.
        if (fallback.contains("://")) {
            view(activity, fallback);
        } else {
            showAppStore(activity, fallback);
        }
    }

    private static boolean view(Activity activity, String url) {
        try {
            // Returns false only when no app handles the intent; any other exception propagates to
            // the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
