/*
 * Drives the login screens and the session and account jobs, playing the user's clicks, typing and
 * login-page results as host lines after each bridge call. Setup points the api, configuration and
 * login pages at the gateway and the third-party page at its /thirdparty path, then initializes
 * without logging in, so each test chooses its own login. The answer helper plays the bridge line,
 * then the user lines in order, each followed by a settle, and then waits up to 20 rounds of 100
 * ms for the callback. The PIN text and the saved account list are read through reflection into
 * Host.find and NcPreference.getUserList.
 */
package com.sybenex.android.mop.unreal;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.security.KeyPairGenerator;

import host.Host;
import host.NativeBridges;
import services.ApiGateway;

/** Login, session and account jobs, played as host lines (dialog clicks, the login web page) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {
    private static final String APP_ID = "A1B2C3D4-0000-4000-8000-000000000001";
    /**
     * Shared Params fragment for the list dialogs; in these tests item 0 leads to the login web
     * page and item 2 to a guest login.
     */
    private static final String TYPES = "'loginTypes':['guest','np_email','np_phone']";

    @Before
    public void initialize() throws Exception {
        Host.start();
        String gateway = ApiGateway.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + gateway + "','configuration_server_url':'"
                + gateway + "','login_web_url':'" + gateway + "','thirdparty_auth_web_url':'" + gateway + "/thirdparty'}}}"));
        Host.play(q("NcPlatformSdkUnreal initialize init {'Params':{'appId':'" + APP_ID + "','appSignature':'" + key + "','appVersion':'1.0.0'}}"));
        // Settling here makes initialize finish before any test plays its first line.
        Host.settle();
    }

    /** The list dialog logs in by the web page, then as guest, then is closed; the busy lock is released after each. */
    @Test
    public void loginListByWebPageAndGuestThenCancel() throws Exception {
        String show = "NcAuthUnreal showLogin in {'Params':{'cancelable':true,'handleable':false," + TYPES + "}}";
        // The same callback id in is reused four times; each call answers in turn, so none is left
        // holding the lock.
        assertTrue(answer(show, "in", "click ncmop_login_item_view 0", "web login_name=amy@example.com").contains(q("'login_name':'amy@example.com'")));
        assertTrue(answer(show, "in", "click ncmop_login_item_view 2").contains(q("'login_name':'guest'")));
        // Closing with img_close answers error 1, and the guest login that follows shows the list
        // still opens after a cancel.
        assertTrue(answer(show, "in", "click img_close").contains(q("'error':1,")));
        assertTrue(answer(show, "in", "click ncmop_login_item_view 2").contains(q("'result':true")));
    }

    /** Login types the list can't offer are refused before any dialog shows. */
    @Test
    public void loginTypeValidation() throws Exception {
        // An empty list, plaync alone, an unknown name and a mix with google must each fail with
        // 901 or 905 before any dialog opens.
        for (String types : new String[]{"[]", "['plaync']", "['bogus']", "['guest','google']"}) {
            String reply = answer("NcAuthUnreal showLogin in {'Params':{'cancelable':true,'handleable':false,'loginTypes':" + types + "}}", "in");
            assertTrue(types + reply, reply.contains(q("'result':false")) && (reply.contains(q("'error':901,")) || reply.contains(q("'error':905,"))));
        }
    }

    /** Quick login: the saved accounts are listed; a memo is kept, one is deleted and another picked. */
    @Test
    public void simpleLoginPicksDeletesAndKeepsMemo() throws Exception {
        String show = "NcAuthUnreal showSimpleLogin s {'Params':{'cancelable':true,'handleable':false," + TYPES + "}}";
        answer(show, "s", "click ncmop_login_item_view 0", "web login_name=amy@example.com");
        // idle 300 lets the quick-login list appear before it is clicked; adding an account then
        // logs in as guest, so the saved list holds the guest and amy.
        answer(show, "s", "idle 300", "click btn_simple_login_add_account", "click ncmop_login_item_view 2");
        // As the assertions show, the newest account is index 0: the memo goes on the guest,
        // deleting index 1 removes amy, and picking index 0 logs in as guest.
        String picked = answer(show, "s", "idle 300", "click btn_simple_login_item_edit 0", "type ed_simple_login_memo main",
                "click btn_simple_login_memo_save", "click btn_simple_login_item_delete 1", "click btn_simple_login_alert_delete",
                "click layout_simple_login_item 0");
        assertTrue(picked, picked.contains(q("'login_name':'guest'")));
        String users = savedUsers();
        assertTrue(users, !users.contains("amy@") && users.contains("\"memo\":\"main\""));
    }

    /** A quick-login account picked a second time is still listed and logs in again. */
    @Test
    public void simpleLoginPicksTheSameAccountTwice() throws Exception {
        String show = "NcAuthUnreal showSimpleLogin s {'Params':{'cancelable':true,'handleable':false," + TYPES + "}}";
        answer(show, "s", "click ncmop_login_item_view 0", "web login_name=cy@example.com");
        // Picks the same saved account twice; the second pick shows the first did not remove it
        // from the list.
        for (int pick = 0; pick < 2; pick++) {
            String picked = answer(show, "s", "idle 300", "click layout_simple_login_item 0");
            assertTrue(picked, picked.contains(q("'login_name':'cy@example.com'")));
        }
    }

    /** No more than 10 accounts are kept: the 11th login drops the oldest. */
    @Test
    public void savedUserLimitIsTen() throws Exception {
        String show = "NcAuthUnreal showSimpleLogin s {'Params':{'cancelable':true,'handleable':false," + TYPES + "}}";
        answer(show, "s", "click ncmop_login_item_view 0", "web login_name=u0@example.com");
        // Ten more logins follow u0, eleven in all, each added through the add-account button.
        for (int i = 1; i <= 10; i++) {
            answer(show, "s", "idle 300", "click btn_simple_login_add_account", "click ncmop_login_item_view 0", "web login_name=u" + i + "@example.com");
        }
        String users = savedUsers();
        // Splitting on "user_id" gives one more piece than there are ids, so 11 pieces means
        // exactly 10 accounts, u0 being the one dropped.
        assertTrue(users, users.split("\"user_id\"").length == 11 && !users.contains("u0@") && users.contains("u10@"));
    }

    /** Sessions: an authn token logs in elsewhere; verify, ping, current session, logout and logoutAll. */
    @Test
    public void sessionJobs() throws Exception {
        answer("NcAuthUnreal login g {'Params':{'loginType':'guest'}}", "g");
        // Pulls the token out of the reply; if the pattern does not match, replaceAll returns the
        // whole reply unchanged.
        String token = answer("NcAuthUnreal getAuthnToken a {'Params':{'targetAppId':'" + APP_ID + "'}}", "a").replaceAll(".*\"authn_token\":\"(\\w+)\".*", "$1");
        assertTrue(answer("NcAuthUnreal loginByAuthnToken t {'Params':{'authnToken':'" + token + "'}}", "t").contains(q("'login_name':'guest'")));
        assertTrue(answer("NcAuthUnreal ping p {'Params':{}}", "p").contains(q("'result':true")));
        // The current session, read straight from NcAuth, must carry a session_secret that is not
        // empty.
        assertTrue(new org.json.JSONObject(com.sybenex.android.mop.NcAuth.getCurrentSession().toString()).optString("session_secret").length() > 0);
        assertTrue(answer("NcAuthUnreal logout o {'Params':{}}", "o").contains(q("'result':true")));
        // After logout, verifySession fails.
        assertTrue(answer("NcAuthUnreal verifySession v {'Params':{}}", "v").contains(q("'result':false")));
        // logoutAll still succeeds once the session has been ended.
        assertTrue(answer("NcAuthUnreal logoutAll o {'Params':{}}", "o").contains(q("'result':true")));
    }

    /** A transfer code shows the guest's game account; another account moves it; a transfer login installs its session. */
    @Test
    public void transferAndExternalAccountJobs() throws Exception {
        answer("NcAuthUnreal login g {'Params':{'loginType':'guest'}}", "g");
        // The game account id may contain hyphens, so the pattern allows them.
        String guest = answer("NcAuthUnreal verifySession v {'Params':{}}", "v").replaceAll(".*\"game_account_id\":\"([\\w-]+)\".*", "$1");
        String code = answer("NcAuthUnreal createTransferCode c {'Params':{}}", "c").replaceAll(".*\"transfer_code\":\"(\\w+)\".*", "$1");
        assertTrue(answer("NcAuthUnreal getGameAccountInfoByTransferCode i {'Params':{'transferCode':'" + code + "'}}", "i").contains(guest));
        // Logging in by email as bo replaces the guest session before the move.
        answer("NcAuthUnreal login e {'Params':{'loginType':'np_email'}}", "e", "web login_name=bo@example.com");
        // Moving by the guest's code answers with the guest's game account id.
        assertTrue(answer("NcAuthUnreal moveGameAccountIdByTransferCode m {'Params':{'transferCode':'" + code + "'}}", "m").contains(guest));
        // The phone login runs through the login web page, and its login name comes back in the
        // reply.
        String target = answer("NcAuthUnreal loginForTransferAccount f {'Params':{'targetLoginType':'np_phone'}}", "f", "web login_name=5550100");
        assertTrue(target, target.contains(q("'login_name':'5550100'")));
        // Only after this call does verifySession report the phone account as the session.
        answer("NcAuthUnreal loginByTransferAccountSession s {'Params':{}}", "s");
        assertTrue(answer("NcAuthUnreal verifySession v {'Params':{}}", "v").contains(q("'login_name':'5550100'")));
        assertTrue(answer("NcAuthUnreal linkExternalAccount x1 {'Params':{'loginType':'vk'}}", "x1", "web login_name=ivan").contains(q("'result':true")));
        assertTrue(answer("NcUserUnreal getAccountInfo u {'Params':{}}", "u").contains(q("{'user_credential_code':'vk','display_name':'ivan'}")));
        assertTrue(answer("NcAuthUnreal unlinkExternalAccount x2 {'Params':{'loginType':'vk'}}", "x2").contains(q("'result':true")));
        // A second unlink of the same type is refused with 4004.
        assertTrue(answer("NcAuthUnreal unlinkExternalAccount x3 {'Params':{'loginType':'vk'}}", "x3").contains(q("'error':4004,")));
    }

    /** The PIN screens: a PIN is shown, a wrong PIN gets the error alert, and cancelling is confirmed; no merge was prepared. */
    @Test
    public void pinCodeScreensForAccountMerging() throws Exception {
        answer("NcAuthUnreal login g {'Params':{'loginType':'guest'}}", "g");
        // The PIN screen gives no answer while it is shown, so "no answer" is expected here; the
        // PIN must be six digits.
        String shown = answer("NcAuthUnreal showPinCodeForAccountMerging m {'Params':{'options':{}}}", "m", "idle 100");
        assertTrue(shown, shown.startsWith("no answer") && ((android.widget.TextView) find("tv_show_pin_code_pin")).getText().toString().matches("\\d{6}"));
        // Cancelling and confirming the cancel dialog answers the shown-PIN call with error 1.
        assertTrue(answer("click btn_show_pin_code_cancel", "m", "click btn_show_pin_code_cancel_dialog_confirm").contains(q("'error':1,")));
        answer("NcAuthUnreal showPinCodeInputForAccountMerging i {'Params':{'options':{}}}", "i", "type et_show_pin_code_input 000000",
                "click btn_show_pin_code_input_confirm", "click btn_show_pin_code_error_dialog_confirm"); // the wrong PIN's alert is there to close
        assertTrue(answer("click btn_show_pin_code_cancel", "i", "click btn_show_pin_code_cancel_dialog_confirm").contains(q("'error':1,")));
        // No merge was prepared, so mergeAccount fails.
        assertTrue(answer("NcAuthUnreal mergeAccount a {'Params':{'targetGameAccountId':'ga-1'}}", "a").contains(q("'result':false")));
    }

    /** Guest A shows a PIN, guest B types it: B gets the merge's obligations, merges into A's game account and becomes A. */
    @Test
    public void mergeWithTheShownPin() throws Exception {
        String userA = answer("NcAuthUnreal login g {'Params':{'loginType':'guest'}}", "g").replaceAll(".*\"game_account_id\":\"([\\w-]+)\".*", "$1");
        answer("NcAuthUnreal showPinCodeForAccountMerging m {'Params':{'options':{}}}", "m", "idle 100");
        // The PIN is read from guest A's screen so it can be typed later as guest B.
        String pin = ((android.widget.TextView) find("tv_show_pin_code_pin")).getText().toString();
        answer("click btn_show_pin_code_cancel", "m", "click btn_show_pin_code_cancel_dialog_confirm");
        answer("NcAuthUnreal logout o {'Params':{}}", "o");
        // The saved guest token is removed, so the next guest login is expected to be a different
        // account, B.
        com.sybenex.android.mop.NcAuth.removeGuestToken();
        answer("NcAuthUnreal login g {'Params':{'loginType':'guest'}}", "g");
        String obligations = answer("NcAuthUnreal showPinCodeInputForAccountMerging i {'Params':{'options':{}}}", "i",
                "type et_show_pin_code_input " + pin, "click btn_show_pin_code_input_confirm");
        // B's answer must carry obligations and name A's game account.
        assertTrue(obligations, obligations.contains("obligations") && obligations.contains(userA));
        assertTrue(answer("NcAuthUnreal mergeAccount a {'Params':{'targetGameAccountId':'" + userA + "'}}", "a").contains(q("'result':true")));
        // After the merge, B's session reports A's game account id.
        assertTrue(answer("NcAuthUnreal verifySession v {'Params':{}}", "v").contains(q("'game_account_id':'" + userA + "'")));
    }

    private static android.view.View find(String id) throws Exception {
        // Host.find is not public, so it is looked up and called through reflection as a static
        // method.
        java.lang.reflect.Method find = Host.class.getDeclaredMethod("find", String.class);
        find.setAccessible(true);
        return (android.view.View) find.invoke(null, id);
    }

    /** Plays a bridge line and the user's lines after it, and returns the native answer to its callback id. */
    private static String answer(String line, String callbackId, String... user) throws Exception {
        // Cleared first, so only replies caused by this line and the user lines after it can
        // match.
        NativeBridges.calls.clear();
        Host.play(q(line));
        Host.settle();
        for (String next : user) {
            // User lines are played as written, without q.
            Host.play(next);
            Host.settle();
        }
        // Waits up to 20 rounds of 100 ms, about two seconds in all, before giving up.
        for (int wait = 0; wait < 20; wait++) {
            for (String call : NativeBridges.calls) {
                if (call.contains("(" + callbackId + ", ")) return call;
            }
            Host.idle(100);
        }
        // Returns text instead of null, so callers can test it with startsWith and failures show
        // the line.
        return "no answer to " + line;
    }

    /** The saved accounts (NcPreference's user list). */
    private static String savedUsers() throws Exception {
        // getUserList is not public; it is called as a static method and its result is read
        // through toString.
        java.lang.reflect.Method saved = Class.forName("com.sybenex.android.mop.NcPreference").getDeclaredMethod("getUserList");
        saved.setAccessible(true);
        return saved.invoke(null).toString();
    }

    /**
     * Every apostrophe becomes a double quote, so lines played through q cannot contain a literal
     * apostrophe.
     */
    private static String q(String text) {
        return text.replace('\'', '"');
    }
}
