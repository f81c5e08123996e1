/*
 * Drives the SDK's engine bridges end to end in Robolectric. Host.play sends text lines naming a
 * bridge class, a method, a callback id and JSON params, and the answers are read from
 * NativeBridges.calls. Every test starts from a guest login made in the @Before, against a gateway
 * started in the test. The paused main looper advances only through Host.settle. Lines are written
 * with single quotes, and q turns them into JSON quotes.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import host.Host;
import host.NativeBridges;
import services.ApiGateway;

/** The account jobs of the engine's bridges, played as host lines against the gateway stand-in after a guest login. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * The image sent to uploadMyProfileImage; the test expects it to decode and upload.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private Activity activity;
    /**
     * Collects the NcResult answers of calls made directly, not through host lines.
     */
    private final List<NcResult> results = new ArrayList<>();

    @Before
    public void logInAsGuest() throws Exception {
        activity = Host.start();
        // The address returned here is used for all four environment URLs below.
        String gateway = ApiGateway.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA private key, in base64 without line breaks, serves as appSignature.
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + gateway + "','configuration_server_url':'"
                + gateway + "','login_web_url':'" + gateway + "','thirdparty_auth_web_url':'" + gateway + "'}}}"));
        Host.play(q("NcPlatformSdkUnreal initialize init {'Params':{'appId':'A1B2C3D4-0000-4000-8000-000000000001','appSignature':'" + key
                + "','appVersion':'1.0.0'}}"));
        // Only the login is awaited and checked for a true result; setEnvironment and initialize
        // are played without reading an answer.
        assertTrue(answer("NcAuthUnreal login in {'Params':{'loginType':'guest'}}", "in").contains(q("'result':true")));
    }

    @Test
    public void accountInfoAndProfileImageUploadedShownAndRemoved() throws Exception {
        assertTrue(answer("NcUserUnreal getAccountInfo a {'Params':{}}", "a").contains(q("'user_credentials':[{'user_credential_code':'guest'")));
        // The game account id comes straight from the Java bridge, not through a host line.
        String gameAccountId = new com.sybenex.android.mop.unreal.NcUserUnreal().getGameAccountId("{}");
        String uploaded = answer("NcUserUnreal uploadMyProfileImage u {'Params':{'image':'" + PNG + "','extraData':{}}}", "u");
        assertTrue(uploaded, uploaded.contains(q("'image_type':'uri','image_key':'http")));
        String shown = answer("NcUserUnreal getProfileImage g {'Params':{'gameAccountId':'" + gameAccountId + "','extraData':{}}}", "g");
        // data() pulls the data object out of each answer, so the two image keys compare directly.
        assertEquals(data(uploaded).getString("image_key"), data(shown).getString("image_key"));
        assertTrue(answer("NcUserUnreal removeMyProfileImage r {'Params':{'extraData':{}}}", "r").contains(q("{'result':true}")));
        assertTrue(answer("NcUserUnreal getProfileImage g {'Params':{'gameAccountId':'" + gameAccountId + "','extraData':{}}}", "g")
                .contains(q("'error':4004")));
        // an image that doesn't decode stops before any upload
        assertTrue(answer("NcUserUnreal uploadMyProfileImage u {'Params':{'image':'bm90IGFuIGltYWdl','extraData':{}}}", "u")
                .contains("Error: Create image"));
    }

    /** The SDK answers these as its code does: UNKNOWN, or NOT_SET_SERVER_URL before the busy lock; the lock is released each time. */
    @Test
    public void secondaryAndTwoFactorAuthAnswerAsTheCodeDoes() throws Exception {
        // Where a busy lock could block a repeat, the method is listed twice; getting the same
        // answer both times shows the lock was freed.
        String[][] rows = {
                {"NcSecondaryAuthUnreal registerDevice", "{'tokenId':'t','deviceAlias':'Pixel'}", "'error':999"},
                {"NcSecondaryAuthUnreal authenticateDevice", "{'session':'s'}", "'error':999"},
                {"NcSecondaryAuthUnreal authenticateDevice", "{'session':'s'}", "'error':999"},
                {"NcTwoFactorAuthUnreal authenticate", "{'targetAppId':'app'}", "'error':999"},
                {"NcTwoFactorAuthUnreal authenticate", "{'targetAppId':'app'}", "'error':999"},
                {"NcTwoFactorAuthUnreal showDeviceManager", "{}", "'error':906"},
        };
        for (String[] row : rows) {
            // Every row uses callback id x; answer clears NativeBridges.calls first, so an older x
            // answer is never matched.
            String answer = answer(row[0] + " x {'Params':" + row[1] + "}", "x");
            assertTrue(row[0] + ": " + answer, answer.contains(q(row[2])));
        }
    }

    @Test
    public void deviceManagerDialogReportsDeleteRenameAndConfirm() throws Exception {
        JSONArray devices = new JSONArray(q("[{'device_id':'dev-1','registered':'2026-11-02T09:30:00Z','description':'Tablet'},"
                + "{'device_id':'dev-2','registered':'2026-12-01T18:05:00Z','description':'Pixel 8'}]"));
        DeviceTwoFactorManagerDialogFragment dialog = DeviceTwoFactorManagerDialogFragment.newInstance(3, devices, "dev-2", null);
        List<String> events = new ArrayList<>();
        // Each event is recorded as its type plus its args joined with commas, or null when there
        // are no args, to match the expected list.
        dialog.setOnEventHandler((type, args) -> events.add(type + " " + (args == null ? null : String.join(",", args))));
        dialog.show(activity.getFragmentManager(), DeviceTwoFactorManagerDialogFragment.DIALOG_FRAGMENT_KEY_TWO_FACTOR_MANAGER);
        // settle lets the paused main looper run the fragment transaction, so the buttons exist
        // before the clicks.
        Host.settle();
        for (String line : new String[]{"click btn_device_registered_delete", "click ncmop_base_btn_confirm"}) Host.play(line);
        dialog.dismissSubDialog(DeviceTwoFactorManagerDialogFragment.DIALOG_TYPE_DELETE_DEVICE);
        Host.settle();
        // The second type line enters a single space; confirming it opens an error dialog, whose
        // own confirm closes it before Work is typed.
        for (String line : new String[]{"click btn_device_registered_change_name", "type ncmop_base_et_content  ",
                "click ncmop_base_btn_confirm", "click ncmop_base_btn_confirm", "type ncmop_base_et_content Work", "click ncmop_base_btn_confirm"}) {
            Host.play(line);
            Host.settle();
        }
        dialog.dismissSubDialog(DeviceTwoFactorManagerDialogFragment.DIALOG_TYPE_RENAME_DEVICE);
        Host.settle();
        // This final confirm gives event 13 with empty args, as the trailing space in the expected
        // list shows.
        Host.play("click btn_confirm");
        // a blank name is refused with an error dialog, so only the second rename is reported
        assertEquals(List.of("11 dev-1", "15 null", "12 dev-1,Work", "15 null", "13 "), events);
    }

    @Test
    public void backupAuthRegistersThenAuthenticatesOnlyWithTheRegisteredCredential() throws Exception {
        assertTrue(answer("NcBackupAuthUnreal getAuthTypes b {'Params':{}}", "b").contains(q("{'auth_type':'pin','registered':false}")));
        String session = data(answer("NcBackupAuthUnreal startBackupAuthRegistration b {'Params':{'authType':'pin','authParams':{}}}", "b")).getString("session");
        assertTrue(answer("NcBackupAuthUnreal finishBackupAuthRegistration b {'Params':{'authType':'pin','authParams':{'pin':'4829'},'session':'"
                + session + "'}}", "b").contains(q("'registered':true")));
        String[][] tries = {{"1111", "'error':4000"}, {"4829", "'result':true"}};
        for (String[] attempt : tries) {
            // Each try starts its own authentication session, and the finish must carry that
            // session.
            session = data(answer("NcBackupAuthUnreal startBackupAuthAuthentication b {'Params':{'authType':'pin','authParams':{}}}", "b")).getString("session");
            assertTrue(answer("NcBackupAuthUnreal finishBackupAuthAuthentication b {'Params':{'authType':'pin','authParams':{'pin':'" + attempt[0]
                    + "'},'session':'" + session + "'}}", "b").contains(q(attempt[1])));
        }
    }

    /** The custom tab's page hands the client code back to the app's scheme; closing the tab instead cancels. */
    @Test
    public void facebookClientCodeComesBackThroughTheCustomTab() throws Exception {
        NativeBridges.calls.clear();
        Host.play(q("NcSocialUnreal getFacebookOAuthClientCode f {'Params':{}}"));
        Host.settle();
        // The same answer helper is fed browse or back instead of a bridge line, and waits for the
        // callback id of the pending request.
        String answer = answer("browse", "f");
        assertTrue(answer, answer.contains(q("{'data':{'client_code':'facebook-")));
        Host.play(q("NcSocialUnreal getFacebookOAuthClientCode c {'Params':{}}"));
        Host.settle();
        assertTrue(answer("back", "c").contains(q("'error':1,")));
    }

    @Test
    public void nfcReaderWithoutATagTimesOutAndReleasesItsBusyLock() throws Exception {
        NcCoupon.showNfcReaderForConsumption(activity, new HashMap<>(), results::add);
        Host.settle();
        // The main looper is paused, so the reader's timeout fires only when idled: nothing by 4
        // s, an answer by 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(945, results.get(0).getError().getInt("error"));
        Host.settle();
        // A second reader opening right away shows the timed-out one released its lock; cancelling
        // it answers USER_CANCELED.
        NcCoupon.showNfcReaderForConsumption(activity, new HashMap<>(), results::add);
        Host.settle();
        Host.play("click ncmop_nfc_reader_button_cancel_waiting");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), results.get(1).getError().getInt("error"));
    }

    /** Signing in through the Google module logs in; achievements show only while signed in (the stand-in); logoutAll signs out. */
    @Test
    public void googleAchievementsNeedThePlayGamesSignInUntilLogoutAll() throws Exception {
        Host.play(q("NcGoogleSdkUnreal initialize g {'Params':{'readPermissions':[]}}"));
        assertTrue(answer("NcAuthUnreal login g {'Params':{'loginType':'google'}}", "g").contains(q("'login_name':'tester@example.test'")));
        NcGoogleAuth.loginGooglePlayGame(activity, results::add);
        // Both calls succeed while signed in; after logoutAll the same call fails, giving true,
        // true, false.
        NcGoogleAchievement.showAchievements(activity, results::add);
        answer("NcAuthUnreal logoutAll o {'Params':{}}", "o");
        NcGoogleAchievement.showAchievements(activity, results::add);
        assertEquals(List.of(true, true, false), List.of(results.get(0).isSucceed(), results.get(1).isSucceed(), results.get(2).isSucceed()));
    }

    private static JSONObject data(String nativeAnswer) throws Exception {
        // The JSON runs from the first brace up to, but not including, the last character, which
        // closes the native call line.
        return new JSONObject(nativeAnswer.substring(nativeAnswer.indexOf('{'), nativeAnswer.length() - 1)).getJSONObject("data");
    }

    /** Plays a line as the host does and returns the native answer to the callback id. */
    private static String answer(String line, String callbackId) throws Exception {
        NativeBridges.calls.clear();
        Host.play(q(line));
        // a chain of requests may leave the network idle between two of them, so settle until the answer is in
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            Host.settle();
            for (String call : new ArrayList<>(NativeBridges.calls)) {
                if (call.contains("(" + callbackId + ", ")) return call;
            }
        }
        // On timeout a readable text is returned instead, so the failing assertion's message names
        // the line.
        return "no answer to " + line;
    }

    private static String q(String text) {
        // Every single quote is changed, so q can't carry text that needs a literal apostrophe.
        return text.replace('\'', '"');
    }
}
