/*
 * Tests the engine's bridge classes under Robolectric with a paused looper. Each test drives them
 * through host lines of the form "class method callbackId json", played with Host.play, and reads
 * their replies from NativeBridges.calls, a list of recorded native calls that all tests share.
 * The setup plays setEnvironment and then initialize, and every test relies on that order. The
 * answer helper clears the list, plays one line, settles, and returns the recorded call that
 * carries the given callback id.
 */
package com.sybenex.android.mop.unreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.security.KeyPairGenerator;
import java.util.List;

import host.Host;
import host.NativeBridges;
import services.ApiGateway;

/** The engine's bridges, played as host lines against the gateway stand-in; answers come back through the native shadows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BridgeTest {
    /**
     * The first test reads this id back through getAppId, so it must match the appId sent to
     * initialize.
     */
    private static final String APP_ID = "A1B2C3D4-0000-4000-8000-000000000001";
    private Activity activity;

    /** As a game starts: the environment points at the gateway, then the SDK is initialized with the app's key. */
    @Before
    public void initialize() throws Exception {
        activity = Host.start();
        String gateway = ApiGateway.start();
        // The generator makes a fresh 1024-bit RSA pair for each test, and its PKCS#8 private key
        // is sent as appSignature, Base64 without line breaks, so initialize gets a well-formed
        // key and no key needs to be stored.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        // Clearing here lets the first test assert that initialize's reply is the only recorded
        // call.
        NativeBridges.calls.clear();
        // setEnvironment has no callback id; all three URLs point at the gateway, so configuration
        // and login requests reach it.
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + gateway
                + "','configuration_server_url':'" + gateway + "','login_web_url':'" + gateway + "'}}}"));
        Host.play(q("NcPlatformSdkUnreal initialize init {'Params':{'appId':'" + APP_ID + "','appSignature':'" + key + "','appVersion':'1.0.0'}}"));
    }

    @Test
    public void initializeThenConfigurationAndGuestLoginReachTheGateway() throws Exception {
        // Exactly one call is expected, since the list was cleared just before setEnvironment.
        assertEquals(List.of("native NcPlatformSdkUnreal.nativeCallback(init, {})"), NativeBridges.calls);
        // getAppId is called directly and returns at once, unlike the bridges that reply through
        // nativeCallback.
        assertEquals(APP_ID, new NcPlatformSdkUnreal().getAppId(activity, "{}"));
        // Each answer call clears the list first, so each check sees only the replies to its own
        // line.
        String config = answer("NcConfigurationUnreal loadConfiguration cfg {'Params':{}}", "cfg");
        assertTrue(config, config.contains(q("'result':true")));
        String login = answer("NcAuthUnreal login in {'Params':{'loginType':'guest'}}", "in");
        assertTrue(login, login.contains(q("'game_account_id':")) && login.contains(q("'result':true")));
    }

    /** One bridge of each module: an empty or missing required field is answered through nativeCallback as error 901. */
    @Test
    public void validationErrorsAnswerThroughNativeCallback() throws Exception {
        // Each row holds the class and method, the Params object, and the field name the error
        // message must give.
        String[][] rows = {
                {"NcAdsUnreal showAd", "{'placement':''}", "placement"},
                {"NcAuthUnreal getAuthnToken", "{'targetAppId':''}", "targetAppId"},
                {"NcBackupAuthUnreal getAuthTypeInfo", "{'authType':''}", "authType"},
                {"NcCampaignUnreal showCampaigns", "{'placement':''}", "placement"},
                {"NcCouponUnreal consumeCoupon", "{'couponKey':''}", "couponKey"},
                {"NcDailyStampUnreal takeRewards", "{}", "targetRewards"},
                {"NcLoggerUnreal sendCustomLog", "{'name':'','immediately':false}", "name"},
                {"NcNlpUnreal translateText", "{}", "requestId"},
                {"NcOneStorePaymentV2Unreal purchase", "{'goodsKey':'','promotionApplicable':false}", "goodsKey"},
                {"NcPaymentV2Unreal purchase", "{'goodsKey':'','goodsType':1}", "goodsKey"},
                {"NcPlatformSdkUnreal callApi", "{'http_method':0,'path':''}", "path"},
                {"NcPolicyUnreal showConsent", "{'type':'','forced':false}", "type"},
                {"NcPushUnreal registerLocalNotificationWithInterval", "{'intervalSeconds':10,'notificationId':1,'title':'','message':'m','iconName':'ic_push'}", "title"},
                {"NcReportUnreal getReportForm", "{}", "reportTypeId"},
                {"NcSamsungPaymentUnreal purchase", "{'goodsKey':''}", "goodsKey"},
                {"NcSecondaryAuthUnreal registerDevice", "{}", "tokenId"},
                {"NcShopUnreal registerMyLimit", "{'limitId':''}", "limitId"},
                {"NcStorageUnreal getBucket", "{'bucketName':''}", "bucketName"},
                {"NcTwoFactorAuthUnreal authenticate", "{}", "targetAppId"},
                {"NcUserUnreal getAccountsByGameCode", "{'gameCode':''}", "gameCode"},
                {"NcUtilUnreal shareLink", "{}", "url"},
        };
        for (String[] row : rows) {
            // For the first row the line played is "NcAdsUnreal showAd v
            // {'Params':{'placement':''}}".
            String answer = answer(row[0] + " v {'Params':" + row[1] + "}", "v");
            // The class name, e.g. NcAdsUnreal, is used to check that the reply came through that
            // class's own nativeCallback.
            String bridge = row[0].split(" ")[0];
            assertTrue(answer, answer.startsWith("native " + bridge + ".nativeCallback(v, ") && answer.contains(q("'error':901,"))
                    && answer.contains("Argument " + row[2] + " cannot be null"));
        }
    }

    /** A parameter string that lacks a field, holds one of the wrong type or is no JSON is answered as error 901, not left waiting. */
    @Test
    public void unreadableParametersAnswerThroughNativeCallback() throws Exception {
        // The lines hold text that is no JSON, a sendCustomLog with no immediately field, and
        // string values for abInfo and userLevel.
        String[] lines = {
                "NcLoggerUnreal sendAbLog v not-json",
                "NcLoggerUnreal sendCustomLog v {'Params':{'name':'clear'}}",
                "NcLoggerUnreal setAbInfo v {'Params':{'abInfo':'a'}}",
                "NcLoggerUnreal setUserLevel v {'Params':{'userLevel':'high'}}",
        };
        for (String line : lines) {
            String answer = answer(line, "v");
            // Only the class and the 901 code are checked here, not the message.
            assertTrue(answer, answer.startsWith("native " + line.split(" ")[0] + ".nativeCallback(v, ") && answer.contains(q("'error':901,")));
        }
    }

    /** A share answers shared:true once the user picks an app, which reads the image through the app's file provider; closing the chooser cancels. */
    @Test
    public void shareAnswersWhenTheUserPicksAnAppOrCloses() throws Exception {
        Host.play(q("NcUtilUnreal shareImage s {'Params':{'base64EncodedImageData':'aGVsbG8='}}"));
        // Settling runs the queued work, so the chooser has been started before it is inspected.
        Host.settle();
        // The chooser wraps the send intent in EXTRA_INTENT, and the stream is read from that
        // inner intent.
        Intent shared = shadowOf(Host.front()).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI shows the image is served by a provider, not passed as a file path.
        assertEquals("content", stream.getScheme());
        // Reading through the activity's resolver checks that the provider returns the bytes sent
        // in base64EncodedImageData.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
        }
        // "result ok" finishes the pending chooser, and the whole reply under id s must equal this
        // JSON.
        assertEquals(q("native NcUtilUnreal.nativeCallback(s, {'data':{'shared':true},'result':true})"), answer("result ok", "s"));
        Host.play(q("NcUtilUnreal shareLink c {'Params':{'message':'Hi','url':'https://game.example'}}"));
        Host.settle();
        // Closing with "result canceled" must give error 1 for the link share.
        assertTrue(answer("result canceled", "c").contains(q("'error':1,")));
    }

    /** Once CAMERA is granted the camera is launched; the photo it writes to EXTRA_OUTPUT, and the image a gallery picks, come back as PNG in Base64. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraAndGalleryAnswerWithTheImage() throws Exception {
        // The app's push icon is handed back as the camera photo and as the gallery pick.
        String image = "src/main/res/drawable-xxhdpi/ic_push.png";
        // Requesting CAMERA and granting it first means getDeviceResource can start the camera
        // without asking for permission.
        Host.play("call androidx.core.app.ActivityCompat requestPermissions [[\"android.permission.CAMERA\"], 1]");
        Host.play("permissions grant");
        // Type 1000 starts the image-capture action checked below; type 1001 is played later for
        // the gallery.
        Host.play(q("NcUtilUnreal getDeviceResource d {'Params':{'type':1000}}"));
        Host.settle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(Host.front()).peekNextStartedActivityForResult().intent.getAction());
        // Only the start of the Base64 image is compared, not the whole image.
        assertTrue(answer("result ok " + image, "d").contains(q("{'data':{'image':'iVBORw0KGgo")));
        Host.play(q("NcUtilUnreal getDeviceResource g {'Params':{'type':1001}}"));
        Host.settle();
        assertTrue(answer("result ok " + image, "g").contains(q("{'data':{'image':'iVBORw0KGgo")));
    }

    /** Plays a bridge line as the host does (which waits for HTTP answers) and returns the native answer to its callback id. */
    private static String answer(String line, String callbackId) throws Exception {
        // Clearing first stops a reply left by an earlier line from matching the id.
        NativeBridges.calls.clear();
        Host.play(q(line));
        // Settling lets HTTP replies and posted tasks finish before the list is scanned.
        Host.settle();
        // The first match wins; ids are matched as "(id, ", so id c matches "(c, " but not "(cfg,
        // ".
        for (String call : NativeBridges.calls) {
            if (call.contains("(" + callbackId + ", ")) return call;
        }
        // Returning this text rather than failing lets the assertion message show which line got
        // no reply.
        return "no answer to " + line;
    }

    private static String q(String text) {
        // Every single quote becomes a double quote, e.g. {'a':1} becomes {"a":1}, so values
        // written with q cannot contain an apostrophe.
        return text.replace('\'', '"');
    }
}
