/*
 * Drives the platform SDK through the Host scripted calls the engine would make: it sets the
 * environment to a local gateway and initializes the SDK. It then checks what the community SDK's
 * bridge reports before and after a guest login. Each scripted step is followed by Host.settle
 * before results are read. The verifySession helper turns the session callbacks into a list, so an
 * assertion can demand exactly one. The bridge is expected to pass the platform's session, token,
 * adid and app keys through unchanged.
 */
package com.sybenex.sdk.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sybenex.sdk.community.ges.CommunityCoreSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import host.Host;
import services.ApiGateway;
import services.GoogleAccounts;

/** The community SDK's bridge to the platform SDK, once the game has initialized it against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NcMobileSdkBridgeTest {
    private static final String APP_ID = "A1B2C3D4-0000-4000-8000-000000000001";

    /** Before login the session check fails and there is no session or token; after a guest login the bridge hands on the platform's values. */
    @Test
    public void bridgeAfterGuestLogin() throws Exception {
        Host.start();
        String gateway = ApiGateway.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A freshly generated RSA private key, Base64 without line breaks, is given as the app
        // signature, and getAppSignature must later return exactly that string.
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        // All three environment URLs point at the same local gateway.
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + gateway
                + "','configuration_server_url':'" + gateway + "','login_web_url':'" + gateway + "'}}}"));
        Host.play(q("NcPlatformSdkUnreal initialize init {'Params':{'appId':'" + APP_ID + "','appSignature':'" + key + "','appVersion':'1.0.0'}}"));
        Host.settle();
        assertEquals(List.of("onFail"), verifySession());
        assertNull(_NcMobileSdkBridge.session());
        List<String> noToken = new ArrayList<>();
        // Before login the token callback still fires, with an empty string rather than not at
        // all.
        _NcMobileSdkBridge.getAuthNToken("A1B2C3D4-0000-4000-8000-000000000002", noToken::add);
        Host.settle();
        assertEquals(List.of(""), noToken);

        Host.play(q("NcAuthUnreal login in {'Params':{'loginType':'guest'}}"));
        Host.settle();
        assertTrue(_NcMobileSdkBridge.hasNcMobileSdk());
        assertEquals(List.of("onSuccess"), verifySession());
        CompletableFuture<String> token = new CompletableFuture<>(), adid = new CompletableFuture<>();
        _NcMobileSdkBridge.getAuthNToken("A1B2C3D4-0000-4000-8000-000000000002", token::complete);
        _NcMobileSdkBridge.getAdid(Host.front(), adid::complete);
        Host.settle();
        assertFalse(token.get(5, TimeUnit.SECONDS).isEmpty());
        assertNotNull(adid.get(5, TimeUnit.SECONDS));
        assertNotNull(_NcMobileSdkBridge.session());
        // The session must equal what the engine-facing CommunityCoreSupport reports, so both
        // paths read the same value.
        assertEquals(_NcMobileSdkBridge.session(), new CommunityCoreSupport().getNcPlatformSdkSession());
        assertEquals(List.of(APP_ID, key, "1.0.0"), List.of(_NcMobileSdkBridge.getAppId(), _NcMobileSdkBridge.getAppSignature(), _NcMobileSdkBridge.getAppVersion()));

        // Signed out of Play Games: the bridge signs in, then shows the achievements and reports nothing.
        GoogleAccounts.signOut();
        List<Object> errors = new ArrayList<>();
        // errors collects anything the failure callback receives. An empty list after settling
        // means the sign-in and the display raised nothing.
        _NcMobileSdkBridge.showAchievements(Host.front(), errors::add);
        Host.settle();
        assertTrue(GoogleAccounts.isSignedIn());
        assertEquals(List.of(), errors);
    }

    private static List<String> verifySession() {
        List<String> heard = new ArrayList<>();
        _NcMobileSdkBridge.verifySession(new OnSessionRefreshed() {
            @Override
            public void onSuccess() {
                heard.add("onSuccess");
            }

            @Override
            public void onFail() {
                heard.add("onFail");
            }
        });
        Host.settle();
        return heard;
    }

    /**
     * Lets the scripted JSON be written with single quotes inside Java strings. Every single quote
     * becomes a double quote, so a value cannot contain one.
     */
    private static String q(String text) {
        return text.replace('\'', '"');
    }
}
