/*
 * Replaces the bridges' static native methods under Robolectric with Java bodies that all funnel
 * into print. Each nested class is a shadow bound by @Implements to one bridge class, with one
 * @Implementation per native method under the same name, parameters and static modifier. print
 * formats the call as one line, appends it to the shared calls list and writes it to standard
 * output, so the list and the host's output show the same calls in the same order.
 */
package host;

import com.sybenex.android.mop.unreal.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Shadows of the engine-implemented native methods of the platform SDK's bridges (mop/unreal):
 * each call is printed on one line, `native <Class>.<method>(<args>)`, and kept in {@link #calls}
 * (the tests read it), so every bridge answers through the host's output. Listed in
 * robolectric.properties.
 */
public final class NativeBridges {
    /** The lines printed so far; a test clears it first. */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Never instantiated: the class only groups the shadows, the shared list and print.
     */
    private NativeBridges() {}

    /**
     * Builds "native " + method + the arguments joined by ", " in parentheses:
     * print("NcAdsUnreal.nativeCallback", "a", null) gives native NcAdsUnreal.nativeCallback(a,
     * null), because a null argument joins as the word null, and a call with no arguments gets
     * empty parentheses. Being static synchronized, it holds the class lock while adding and
     * printing, so lines from these shadows on several threads never interleave and the list order
     * matches the printed order.
     */
    static synchronized void print(String method, String... args) {
        String line = "native " + method + "(" + String.join(", ", args) + ")";
        // The stored line keeps the native prefix, and this list is separate from Natives.calls,
        // so Natives.await never counts these calls.
        calls.add(line);
        System.out.println(line);
    }

    @Implements(NcAdsUnreal.class)
    public static class NcAds {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcAdsUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcAuthUnreal.class)
    public static class NcAuth {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcAuthUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcBackupAuthUnreal.class)
    public static class NcBackupAuth {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcBackupAuthUnreal.nativeCallback", a0, a1); }
    }

    /**
     * NcCampaignUnreal has a second, one-string native method, printed with a single argument,
     * e.g. native NcCampaignUnreal.nativeCampaignEvent(x), next to the usual two-argument
     * nativeCallback.
     */
    @Implements(NcCampaignUnreal.class)
    public static class NcCampaign {
        @Implementation protected static void nativeCampaignEvent(String a0) { print("NcCampaignUnreal.nativeCampaignEvent", a0); }
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcCampaignUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcConfigurationUnreal.class)
    public static class NcConfiguration {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcConfigurationUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcCouponUnreal.class)
    public static class NcCoupon {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcCouponUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcDailyStampUnreal.class)
    public static class NcDailyStamp {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcDailyStampUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcExtraUnreal.class)
    public static class NcExtra {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcExtraUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcGoogleRewardUnreal.class)
    public static class NcGoogleReward {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcGoogleRewardUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcGoogleSdkUnreal.class)
    public static class NcGoogleSdk {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcGoogleSdkUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcLoggerUnreal.class)
    public static class NcLogger {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcLoggerUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcNlpUnreal.class)
    public static class NcNlp {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcNlpUnreal.nativeCallback", a0, a1); }
    }

    /**
     * Each payment bridge, here and in NcPaymentV2 and NcSamsungPayment, adds a one-string
     * nativePurchaseRepeatedlyEvent beside nativeCallback; the literal carries the bridge's own
     * name, so a test can tell which payment bridge raised the event.
     */
    @Implements(NcOneStorePaymentV2Unreal.class)
    public static class NcOneStorePaymentV2 {
        @Implementation protected static void nativePurchaseRepeatedlyEvent(String a0) { print("NcOneStorePaymentV2Unreal.nativePurchaseRepeatedlyEvent", a0); }
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcOneStorePaymentV2Unreal.nativeCallback", a0, a1); }
    }

    @Implements(NcPaymentV2Unreal.class)
    public static class NcPaymentV2 {
        @Implementation protected static void nativePurchaseRepeatedlyEvent(String a0) { print("NcPaymentV2Unreal.nativePurchaseRepeatedlyEvent", a0); }
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcPaymentV2Unreal.nativeCallback", a0, a1); }
    }

    /**
     * The platform bridge's extra native method is nativeWebViewEvent, taking one string and
     * recorded like the other one-argument events.
     */
    @Implements(NcPlatformSdkUnreal.class)
    public static class NcPlatformSdk {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcPlatformSdkUnreal.nativeCallback", a0, a1); }
        @Implementation protected static void nativeWebViewEvent(String a0) { print("NcPlatformSdkUnreal.nativeWebViewEvent", a0); }
    }

    @Implements(NcPolicyUnreal.class)
    public static class NcPolicy {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcPolicyUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcPushUnreal.class)
    public static class NcPush {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcPushUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcReportUnreal.class)
    public static class NcReport {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcReportUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcSamsungPaymentUnreal.class)
    public static class NcSamsungPayment {
        @Implementation protected static void nativePurchaseRepeatedlyEvent(String a0) { print("NcSamsungPaymentUnreal.nativePurchaseRepeatedlyEvent", a0); }
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcSamsungPaymentUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcSdkPreferenceUnreal.class)
    public static class NcSdkPreference {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcSdkPreferenceUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcSecondaryAuthUnreal.class)
    public static class NcSecondaryAuth {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcSecondaryAuthUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcShopUnreal.class)
    public static class NcShop {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcShopUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcSocialUnreal.class)
    public static class NcSocial {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcSocialUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcStorageUnreal.class)
    public static class NcStorage {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcStorageUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcTwoFactorAuthUnreal.class)
    public static class NcTwoFactorAuth {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcTwoFactorAuthUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcUserUnreal.class)
    public static class NcUser {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcUserUnreal.nativeCallback", a0, a1); }
    }

    @Implements(NcUtilUnreal.class)
    public static class NcUtil {
        @Implementation protected static void nativeCallback(String a0, String a1) { print("NcUtilUnreal.nativeCallback", a0, a1); }
    }
}
