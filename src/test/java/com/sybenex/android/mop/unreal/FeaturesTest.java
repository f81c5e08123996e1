/*
 * Runs feature bridges the way the engine calls them, each test starting from a real guest login.
 * Setup plays setEnvironment, then waits in turn for initialize, loadConfiguration and the guest
 * login, so every later call has a session. Gateway replies are steered by the JVM-wide properties
 * gateway.campaigns, gateway.country and gateway.dailyDash, which tests set and clearSettings
 * removes. The answer helper here polls for up to five seconds and matches either a callback id or
 * a native method name, because some replies only come after further requests. Web, Nfc and
 * Browser on the host side are driven through "call" lines.
 */
package com.sybenex.android.mop.unreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.android.mop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPairGenerator;

import host.Host;
import host.NativeBridges;
import host.Web;
import services.ApiGateway;

/** The feature jobs as the engine calls them, against the gateway stand-in, after a guest login (as calls-features.txt). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeaturesTest {
    /**
     * Set in setup and put into lines in place of ${gateway} by answer; static because answer is
     * static.
     */
    private static String gateway;

    @Before
    public void loginAsGuest() throws Exception {
        Host.start();
        gateway = ApiGateway.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + gateway
                + "','configuration_server_url':'" + gateway + "','login_web_url':'" + gateway + "'}}}"));
        // Each setup step waits for its own answer, so the login only starts after initialize and
        // loadConfiguration have finished.
        answer("NcPlatformSdkUnreal initialize i {'Params':{'appId':'A1B2C3D4-0000-4000-8000-000000000001','appSignature':'" + key + "','appVersion':'1.0.0'}}", "i");
        answer("NcConfigurationUnreal loadConfiguration c {'Params':{}}", "c");
        String login = answer("NcAuthUnreal login l {'Params':{'loginType':'guest'}}", "l");
        // Asserting the login here makes a broken setup fail at once, rather than as a confusing
        // error in the test that follows.
        assertTrue(login, login.contains(q("'result':true")));
    }

    @After
    public void clearSettings() throws Exception {
        Host.idle(300); // what a job left running (logs, a closing screen) ends here, not in the next test
        // System properties last for the whole JVM, so a value left set here would change the
        // gateway's replies in the next test.
        System.clearProperty("gateway.campaigns");
        System.clearProperty("gateway.country");
        System.clearProperty("gateway.dailyDash");
    }

    /**
     * The web view opens through SSO with a close button that shows on its white page and on dark ones (opaque dark and
     * light pixels), hands a page's custom value to nativeWebViewEvent, and answers when the page closes it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webViewOpensNavigatesAndCloses() throws Exception {
        // The listener is registered through a call line before the web view opens; the
        // custom_value event below is expected on nativeWebViewEvent.
        Host.play("call com.sybenex.android.mop.unreal.NcPlatformSdkUnreal setOnWebViewEventListener []");
        answer("NcPlatformSdkUnreal openWebView w {'Params':{'url':'" + gateway + "/notice','authRequired':true,'externalBrowser':false}}", "w");
        // With authRequired true the page loaded is the gateway's /sso with an authn_token, not
        // /notice directly.
        assertTrue(Web.url(), Web.url().startsWith(gateway + "/sso?authn_token="));
        Bitmap close = ((BitmapDrawable) ((ImageView) Host.front().findViewById(R.id.img_close)).getDrawable()).getBitmap();
        int[] pixels = new int[close.getWidth() * close.getHeight()];
        // Copies every pixel row by row, using the bitmap width as the stride.
        close.getPixels(pixels, 0, close.getWidth(), 0, 0, close.getWidth(), close.getHeight());
        boolean dark = false, light = false;
        for (int pixel : pixels) {
            // Only fully opaque pixels count, and only the red channel is checked: below 96 counts
            // as dark, above 160 as light, so a red value of 128 counts as neither.
            dark |= Color.alpha(pixel) == 255 && Color.red(pixel) < 96;
            light |= Color.alpha(pixel) == 255 && Color.red(pixel) > 160;
        }
        // Both kinds are required, which is what keeps the button visible on white pages and on
        // dark ones.
        assertTrue(dark && light);
        // The value query parameter, gift-7, comes back as values; answer finds this reply by the
        // method name rather than a callback id.
        assertEquals("native NcPlatformSdkUnreal.nativeWebViewEvent({\"event\":\"custom_value\",\"values\":\"gift-7\"})",
                answer("call host.Web navigate ['ncmop://custom_value?value=gift-7']", "nativeWebViewEvent"));
        assertEquals("native NcPlatformSdkUnreal.nativeCallback(w, {\"result\":true})", answer("call host.Web navigate ['ncmop://close']", "w"));
    }

    /** A third-party login opens a custom tab on the provider's page, whose redirect to the app's scheme logs the user in. */
    @Test
    public void customTabLoginReturnsThroughTheAppScheme() throws Exception {
        // Only the third-party auth page is pointed at the gateway here.
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'thirdparty_auth_web_url':'" + gateway + "'}}}"));
        // The guest session from setup is ended before the psn login starts.
        answer("NcAuthUnreal logout o {'Params':{}}", "o");
        answer("NcAuthUnreal login t {'Params':{'loginType':'psn'}}", "t");
        // Opening the browser follows the provider page's redirect, and that is when callback t
        // gets its answer.
        String login = answer("call host.Browser open []", "t");
        assertTrue(login, login.contains(q("'login_name':'psn-player'")) && login.contains(q("'result':true")));
    }

    /** A prefetched web campaign shows; its custom values reach nativeCampaignEvent only, and close-all answers showCampaigns. */
    @Test
    public void campaignShowsRoutesEventsAndCloses() throws Exception {
        // One lobby campaign whose url is the gateway's /event page; the test expects
        // showCampaigns to load exactly that url.
        System.setProperty("gateway.campaigns", q("{'lobby':[{'id':'cp-1','eType':1,'order':1,'template':1,'values':{'url':'" + gateway + "/event','uDate':1}}]}"));
        Host.play("call com.sybenex.android.mop.unreal.NcCampaignUnreal setOnCampaignEventListener []");
        Host.play("call com.sybenex.android.mop.unreal.NcPlatformSdkUnreal setOnWebViewEventListener []");
        // The prefetch must list cp-1 before showCampaigns is called.
        assertTrue(answer("NcCampaignUnreal prefetchCampaigns p {'Params':{'placements':['lobby']}}", "p").contains("cp-1"));
        answer("NcCampaignUnreal showCampaigns s {'Params':{'placement':'lobby'}}", "s");
        assertEquals(gateway + "/event", Web.url());
        // Played without answer, so its effects are not awaited; the next answer clears the list
        // before it plays.
        Host.play("call host.Web navigate [\"ncmop://other?value=x\"]");
        assertEquals("native NcCampaignUnreal.nativeCampaignEvent({\"event\":\"custom_value\",\"values\":\"coin-50\"})",
                answer("call host.Web navigate ['ncmop://custom_value?value=coin-50']", "nativeCampaignEvent"));
        // The list was cleared by answer, so exactly one entry means the custom value went to
        // nativeCampaignEvent only and reached neither nativeWebViewEvent nor anything else.
        assertEquals(1, NativeBridges.calls.size()); // no web view event, and the other host went nowhere
        // campaign_close_all=yes is what answers showCampaigns, with empty data, while its value
        // still goes out as an event.
        assertEquals("native NcCampaignUnreal.nativeCallback(s, {\"data\":{},\"result\":true})",
                answer("call host.Web navigate ['ncmop://custom_value?value=bye&campaign_close_all=yes']", "s"));
    }

    /** A coupon redeems once; a coupon read from an NFC tag is redeemed too; both are listed. */
    @Test
    public void couponsRedeemByKeyAndByNfcTag() throws Exception {
        String coupon = "NcCouponUnreal consumeCoupon k {'Params':{'couponKey':'WELCOME','gameServerId':'1','characterKey':'ch-1','characterName':'Hero'}}";
        // The same line is sent twice: the first redeems WELCOME, and the second is refused with
        // error 4009.
        assertTrue(answer(coupon, "k").contains(q("'result':true")));
        assertTrue(answer(coupon, "k").contains(q("'error':4009")));
        Host.play("call host.Nfc on []");
        // NcCoupon is called directly with a Result object built from the string, so its reply
        // does not go through NativeBridges.
        Host.play(q("call com.sybenex.android.mop.NcCoupon showNfcReaderForConsumption [{'char_key':'ch-2'}, 'new host.Printers$Result']"));
        Host.settle();
        // The tapped tag's text becomes the coupon key, tied to the char_key ch-2 given above.
        Host.play("call host.Nfc tap [\"NFC-CARD-1\"]");
        Host.settle();
        String list = answer("NcCouponUnreal getConsumedCoupons g {'Params':{'pageIndex':1,'pageSize':10}}", "g");
        // A count of 2 means the key coupon and the NFC coupon, with the NFC one linked to ch-2.
        assertTrue(list, list.contains(q("'total_count':2")) && list.contains(q("'coupon_key':'NFC-CARD-1','char_key':'ch-2'")));
    }

    /** Daily stamp, geolocation, the store-review prompt (rated, then already reviewed), push (no push service), NLP and a report. */
    @Test
    public void dailyStampExtrasPushNlpAndReport() throws Exception {
        // gateway.dailyDash is not set in this test, so the list comes back empty.
        assertTrue(answer("NcDailyStampUnreal getPolicyInfo d {'Params':{'isCompact':true,'dailyDashIds':[1]}}", "d").contains(q("'daily_dash_list':[]")));
        // With gateway.country unset the geolocation is US; policyConsentValues sets DE to change
        // it.
        assertTrue(answer("NcExtraUnreal getGeoLocation e {'Params':{}}", "e").contains(q("'geolocation':'US'")));
        answer("NcExtraUnreal showGoodReviews r {'Params':{}}", "r");
        // The first prompt waits until button1 is clicked and then answers status 1.
        assertTrue(answer("click button1", "r").contains(q("{'data':{'status':1}")));
        // The second prompt answers status 3 right away, with no click needed.
        assertTrue(answer("NcExtraUnreal showGoodReviews r {'Params':{}}", "r").contains(q("{'data':{'status':3}")));
        // Without a push service the agreement is refused with error 999.
        assertTrue(answer("NcPushUnreal showPushAgreement p {'Params':{}}", "p").contains(q("'error':999")));
        // The translated content is the source text prefixed with the target language in brackets,
        // for example "[ko] Hi".
        assertTrue(answer("NcNlpUnreal translateText n {'Params':{'requestId':'r1','targetLang':'ko','gameCode':'g','sourceContent':'Hi'}}", "n")
                .contains(q("'content':'[ko] Hi'")));
        assertTrue(answer("NcReportUnreal report u {'Params':{'targetGameAccountId':'ga-9','reportTypeIds':['1'],'context':{'chat':'bad'}}}", "u")
                .contains("report_id"));
    }

    /** A board of the setting is listed; its reward is taken once, a second take is refused. */
    @Test
    public void dailyStampRewardIsTakenOnce() throws Exception {
        // One board with id 1 holding reward 1, which the board listing and both takes below rely
        // on.
        System.setProperty("gateway.dailyDash", q("[{'daily_dash_id':1,'rewards':[{'reward_id':1}]}]"));
        assertTrue(answer("NcDailyStampUnreal getMyDashboards b {'Params':{'dailyDashIds':[1],'extraData':{}}}", "b").contains(q("'daily_dash_id':1")));
        String take = "NcDailyStampUnreal takeRewards t {'Params':{'targetRewards':[{'daily_dash_id':1,'reward_id':1}],'extraData':{}}}";
        assertTrue(answer(take, "t").contains(q("'reward_list':[{'daily_dash_id':1,'reward_id':1}]")));
        // The same take a second time is refused with 4009, the code also used for an already used
        // coupon.
        assertTrue(answer(take, "t").contains(q("'error':4009")));
    }

    /** Leaving typed feedback asks first; cancelling that question brings the feedback dialog back as it was. */
    @Test
    public void reviewFeedbackComesBackWhenLeavingIsCancelled() throws Exception {
        // A settle after each line lets the next dialog appear before it is clicked or typed into.
        for (String line : new String[]{"NcExtraUnreal showGoodReviews r {'Params':{}}", "click button2", "type ncmop_feedback_content too slow",
                "back", "click ncmop_base_btn_cancel"}) {
            Host.play(q(line));
            Host.settle();
        }
        // The latest dialog must be the feedback dialog again, still showing the text typed before
        // leaving.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertEquals("too slow", ((TextView) feedback.findViewById(R.id.ncmop_feedback_content)).getText().toString());
    }

    /** An image attachment is uploaded as a multipart form to the token's upload url. */
    @Test
    public void reportAttachmentUploads() throws Exception {
        String upload = answer("NcReportUnreal uploadAttachmentFile a {'Params':{'base64EncodedData':'iVBORw0KGgo='}}", "a");
        // The size is the decoded length of the data: 12 Base64 characters with one pad decode to
        // 12/4*3-1 = 8 bytes.
        assertTrue(upload, upload.contains(q("'attachment_filename':'report_attachment.png','size':8")));
    }

    /** The report bridge's validators: each required field, absent or empty, is answered as error 901 naming it. */
    @Test
    public void reportValidatorsNameTheMissingField() throws Exception {
        // Each row holds the Params and the field the error must name; the context row expects
        // contextMap although the Params key is context.
        String[][] rows = {
                {"{'reportTypeIds':['1'],'context':{'a':1}}", "targetGameAccountId"},
                {"{'targetGameAccountId':'ga-9','reportTypeIds':[],'context':{'a':1}}", "reportTypeIds"},
                {"{'targetGameAccountId':'ga-9','reportTypeIds':['1'],'context':{}}", "contextMap"},
                {"{'countingKey':''}", "countingKey"},
        };
        for (String[] row : rows) {
            // Only the countingKey row goes to getMyDailyReportLimits; every other row goes to
            // report.
            String method = row[1].equals("countingKey") ? "getMyDailyReportLimits" : "report";
            String answer = answer("NcReportUnreal " + method + " v {'Params':" + row[0] + "}", "v");
            assertTrue(answer, answer.contains(q("'error':901,")) && answer.contains(row[1]));
        }
    }

    /** Consent: required only where the GDPR applies; a refusal is stored as 0 and answered from storage unless forced; unknown types are refused. */
    @Test
    public void policyConsentValues() throws Exception {
        assertTrue(answer("NcPolicyUnreal checkRequired a {'Params':{'type':'gdpr'}}", "a").contains(q("'required':false")));
        System.setProperty("gateway.country", "DE");
        // With gateway.country set to DE, GDPR consent becomes required.
        assertTrue(answer("NcPolicyUnreal checkRequired b {'Params':{'type':'gdpr'}}", "b").contains(q("'required':true")));
        answer("NcPolicyUnreal showConsent s {'Params':{'type':'gdpr','forced':true}}", "s");
        // Refusing a forced consent answers status 0, and getConsentStatus then reads that 0 back
        // from storage.
        assertTrue(answer("click btn_not_consent", "s").contains(q("{'data':{'status':0}")));
        assertTrue(answer("NcPolicyUnreal getConsentStatus g {'Params':{'type':'gdpr'}}", "g").contains(q("{'data':{'status':0}")));
        // When not forced, the call answers status 0 with no click, taken from storage.
        assertTrue(answer("NcPolicyUnreal showConsent t {'Params':{'type':'gdpr','forced':false}}", "t").contains(q("{'data':{'status':0}")));
        // ccpa is not a known type here, so it is refused with error 901.
        assertTrue(answer("NcPolicyUnreal getConsentStatus u {'Params':{'type':'ccpa'}}", "u").contains(q("'error':901")));
    }

    /** Plays a line (with ${gateway} and ' for ") and returns the native line that answers the callback id (or the named native method). */
    private static String answer(String line, String callbackId) throws Exception {
        NativeBridges.calls.clear();
        // q runs before the placeholder is replaced, so the gateway URL itself is never changed by
        // q.
        Host.play(q(line).replace("${gateway}", gateway));
        // Polls for up to 5000 ms with a 20 ms sleep between rounds, so a reply that never comes
        // costs five seconds, not a hang.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Host.settle(); // answers that come after other work (logs, a second request) may take a few rounds
            // Works on a copy, so replies that arrive while the list is being searched cannot
            // disturb the loop.
            for (String call : new java.util.ArrayList<>(NativeBridges.calls)) {
                // "(id, " matches a nativeCallback reply; ".name(" matches a native method such as
                // nativeCampaignEvent.
                if (call.contains("(" + callbackId + ", ") || call.contains("." + callbackId + "(")) return call;
            }
        }
        return "no answer to " + line;
    }

    private static String q(String text) {
        return text.replace('\'', '"');
    }
}
