/*
 * Drives the SDK's Unreal bridge classes by playing host command lines in a Robolectric run with a
 * paused looper, then checks the printed output for return values, callbacks and gateway log
 * lines. Every test starts from initialize: it starts the host and gateway, points the environment
 * at the gateway, and initializes with a fresh RSA key's PKCS#8 bytes as appSignature. printed
 * captures System.out around one played line and a settle. answer keeps idling until the line's
 * callback id shows up. q lets JSON be written with single quotes. resetGateway clears the
 * process-wide state that some tests switch on.
 */
package com.sybenex.android.mop.unreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import host.Host;
import host.NativeBridges;
import services.ApiGateway;

/** The platform jobs of calls-platform.txt, played as host lines against the gateway stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlatformJobsTest {
    /**
     * Passed as appId at initialize; tests expect it back as the JWT iss claim and in the "gateway
     * map log <id>: 1 entries" lines.
     */
    private static final String APP_ID = "A1B2C3D4-0000-4000-8000-000000000001";
    /**
     * Base URL returned by ApiGateway.start; printed JSON escapes "/" as "\/", so comparisons use
     * gateway.replace("/", "\\/").
     */
    private String gateway;
    /**
     * Kept so requestsCarryAJwtSignedWithTheAppSignature can verify request signatures with the
     * public half of the key given at initialize.
     */
    private KeyPair appKey;

    @Before
    public void initialize() throws Exception {
        Host.start();
        // The gateway must be running before setEnvironment, since its URL goes into api_url,
        // configuration_server_url and login_web_url.
        gateway = ApiGateway.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A new key pair is made for each test; only the JWT test checks signatures against it.
        appKey = generator.generateKeyPair();
        // NO_WRAP keeps the Base64 text on one line, so it fits inside the quoted JSON of a single
        // host line.
        String key = Base64.encodeToString(appKey.getPrivate().getEncoded(), Base64.NO_WRAP);
        // setEnvironment must run before initialize. Tests that need the API gate taken from the
        // loaded policy call setEnvironment("") again themselves.
        setEnvironment(gateway);
        // q turns every single quote into a double quote, so the app id and key end up in a JSON
        // string.
        Host.play(q("NcPlatformSdkUnreal initialize init {'Params':{'appId':'" + APP_ID + "','appSignature':'" + key + "','appVersion':'1.0.0'}}"));
    }

    @After
    public void resetGateway() throws Exception {
        // SCV stays on for the process once initialized; each test starts without it
        java.lang.reflect.Field active = Class.forName("com.sybenex.android.mop.ScvManager").getDeclaredField("mActivate");
        // The field is private, so it is reached through getDeclaredField and made accessible
        // before it is written.
        active.setAccessible(true);
        // get is static, so invoke(null) returns the ScvManager instance, and its mActivate flag
        // is set to false.
        active.set(com.sybenex.android.mop.ScvManager.class.getMethod("get").invoke(null), false);
        // These two properties are set by individual tests to change gateway answers; clearing
        // them keeps them from reaching the next test.
        System.clearProperty("gateway.sessionSeconds");
        System.clearProperty("gateway.serviceStatus");
    }

    @Test
    public void synchronousJobsAnswerAtOnce() throws Exception {
        // The rows run in order and depend on one another: setLanguageCode comes before
        // getLanguageCode, setTheme before getTheme, and the last getMarketingInfo follows
        // clearMarketingInfo, so it prints {}.
        String[][] rows = { // line, what it prints
                {"NcPlatformSdkUnreal getEnvironment {}", "\"api_url\":\"" + gateway.replace("/", "\\/") + "\""},
                {"NcConfigurationUnreal getConfigurationServerUrl {}", "return " + gateway},
                {"NcPlatformSdkUnreal setLanguageCode lc {'Params':{'languageCode':'ko-KR'}}", "nativeCallback(lc, {})"},
                {"NcPlatformSdkUnreal getLanguageCode {}", "return ko-KR"},
                {"NcPlatformSdkUnreal refreshCountryCode {}", "return US"},
                {"NcPlatformSdkUnreal setTheme t {'Params':{'themeType':1,'customValues':{'accent':'#FF8800'}}}", "nativeCallback(t, {})"},
                {"NcPlatformSdkUnreal getTheme t {}", q("{'theme_type':1,'custom_values':{'accent':'#FF8800'}}")},
                {"NcPlatformSdkUnreal checkRuntimePermissions p {'Params':{'permissions':['android.permission.CAMERA']}}", q("'denied':['android.permission.CAMERA']")},
                {"NcSdkPreferenceUnreal setMarketingInfo {'Params':{'marketingInfo':{'channel':'ad-1'}}}", "return true"},
                {"NcSdkPreferenceUnreal getMarketingInfo {}", q("return {'channel':'ad-1'}")},
                {"NcSdkPreferenceUnreal clearMarketingInfo {}", "return true"},
                {"NcSdkPreferenceUnreal getMarketingInfo {}", "return {}"},
        };
        for (String[] row : rows) {
            String out = printed(row[0]);
            // Each check is a substring match, and the failure message shows both the line and
            // everything it printed.
            assertTrue(row[0] + " printed " + out, out.contains(row[1]));
        }
    }

    @Test
    public void configurationLoginSsoWebViewAndLogsReachTheGateway() throws Exception {
        setEnvironment("");
        // answer waits for callback c; the literal is converted to double quotes so it matches the
        // printed JSON.
        assertTrue(answer("NcConfigurationUnreal loadConfiguration c {'Params':{}}").contains("'result':true".replace('\'', '"')));
        assertTrue("api_gate of the policy applied", printed("NcPlatformSdkUnreal getEnvironment {}").contains(gateway.replace("/", "\\/")));
        login();
        // The "call" line invokes NcPlatformSdk.generateSsoUrl directly. The test expects a
        // gateway /sso URL with an authn_token and the return URL percent-encoded as return_url.
        String sso = printed("call com.sybenex.android.mop.NcPlatformSdk generateSsoUrl ['https://game.example/home', 'sso', null]");
        assertTrue(sso, sso.contains(gateway.replace("/", "\\/") + "\\/sso?authn_token=") && sso.contains("return_url=https%3A%2F%2Fgame.example%2Fhome"));
        // "idle 1500" gives the immediate log time to be posted; the combined output must show one
        // map log entry and callback l with result true.
        String logs = printed("NcLoggerUnreal sendCustomLog l {'Params':{'name':'stage_clear','category':'play','param1':'a','param2':'b',"
                + "'values':{'score':1},'userData1':{},'userData2':{},'immediately':true}}") + printed("idle 1500");
        assertTrue(logs, logs.contains("gateway map log " + APP_ID + ": 1 entries") && logs.contains("nativeCallback(l, {\"result\":true})"));
        // The web view is opened in-app without auth; it must start NcActivity, and "back" closing
        // it must answer w with result true.
        String web = printed("NcPlatformSdkUnreal openWebView w {'Params':{'url':'" + gateway + "/x','authRequired':false,'externalBrowser':false}}");
        assertTrue(web, web.contains("activity com.sybenex.android.mop.NcActivity"));
        assertTrue(printed("back").contains("nativeCallback(w, {\"result\":true})"));
    }

    @Test
    public void scvForwardsEachApiLogToTheLogServer() throws Exception {
        // SCV is initialized with server_host set to the gateway, then any API call
        // (getAppVersion) is made, and "idle 800" lets the forwarded log arrive under apiKey k9
        // with head type api_end and tag qa.
        String scv = printed("NcScvUnreal initialize {'Params':{'apiKey':'k9','options':{'tag':'qa','server_host':'" + gateway
                + "','branch':'b','instance_id':1,'device_id':'d','by_engine':true}}}") + printed("NcPlatformSdkUnreal getAppVersion {}") + printed("idle 800");
        assertTrue(scv, scv.contains("gateway log k9: {\"head\":{\"type\":\"api_end\"") && scv.contains("\"tag\":\"qa\""));
    }

    @Test
    public void dialogsAnswerWhenTheUserChooses() throws Exception {
        // The gateway is told to report service status 3, which showMaintenanceInfo must pass back
        // in its callback data.
        System.setProperty("gateway.serviceStatus", "3");
        answer("NcConfigurationUnreal loadConfiguration c {'Params':{}}");
        printed("NcConfigurationUnreal showMaintenanceInfo m {'Params':{}}");
        printed("idle 1000"); // the advertising ID is looked up off the HTTP threads first
        // The dialog has to be on screen before the click, or the "click button1" line has nothing
        // to press.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // button1 is the positive button of an Android dialog; pressing it answers callback m with
        // the service_status from the configuration.
        assertTrue(printed("click button1").contains("nativeCallback(m, {\"data\":{\"service_status\":3,"));
        printed("NcPlatformSdkUnreal showAgreement a {'Params':{'displayType':1,'termsUrl':'https://t','privacyUrl':'https://p','additionalUrl':''}}");
        assertTrue(printed("click button1").contains("nativeCallback(a, {\"data\":{\"agreed\":true,\"display_type\":1},\"result\":true})"));
        // A second agreement dialog is dismissed with back instead of a button, which must answer
        // with an error rather than agreed.
        printed("NcPlatformSdkUnreal showAgreement a {'Params':{'displayType':1,'termsUrl':'https://t','privacyUrl':'https://p','additionalUrl':''}}");
        assertTrue(printed("back").contains("nativeCallback(a, {\"error\":"));
    }

    @Test
    public void notificationTapQueuesThePushLogAndOpensTheClickAction() throws Exception {
        answer("NcConfigurationUnreal loadConfiguration c {'Params':{}}");
        // The push log is expected as a map log for the app, so configuration and a logged-in
        // session come first.
        login();
        // Delivers an FCM receive intent to NcMopIntentService with a bundle holding push_id and
        // click_action. The output must show an Intent with action com.example.OPEN and one map
        // log entry after "idle 500".
        String out = printed("service com.sybenex.android.mop.NcMopIntentService com.sybenex.android.mop.ACTION_FCM_RECEIVE "
                + "{'bundle_extra_data':{'push_id':'push-9','click_action':'com.example.OPEN','extra_data':'e1'}}") + printed("idle 500");
        assertTrue(out, out.contains("intent Intent { act=com.example.OPEN") && out.contains("gateway map log " + APP_ID + ": 1 entries"));
    }

    /** Every API gate request carries "JWT header.payload.signature", signed with the app signature, iss = the app id. */
    @Test
    public void requestsCarryAJwtSignedWithTheAppSignature() throws Exception {
        // A one-element array lets the handler lambda store the header, since a captured local
        // must be effectively final.
        String[] authorization = new String[1];
        // Binds to loopback; port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            authorization[0] = exchange.getRequestHeaders().getFirst("Authorization");
            // Content length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            setEnvironment("http://127.0.0.1:" + server.getAddress().getPort());
            answer("NcPlatformSdkUnreal callApi c {'Params':{'http_method':0,'path':'/any','body':null}}");
        } finally {
            server.stop(0);
        }
        // Strips the "JWT " prefix and splits on a literal dot (escaped, since split takes a
        // regex) into header, payload and signature.
        String[] jwt = authorization[0].substring("JWT ".length()).split("\\.");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(appKey.getPublic());
        // The signed input is "header.payload" exactly as sent, taken as ASCII bytes.
        verifier.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
        // JWT parts are base64url, hence the URL_SAFE decode of the signature.
        assertTrue(verifier.verify(Base64.decode(jwt[2], Base64.URL_SAFE)));
        assertTrue(new String(Base64.decode(jwt[1], Base64.URL_SAFE)).contains("\"iss\":\"" + APP_ID + "\""));
    }

    /** 3325 refreshes the session once and sends the request again; a session the gateway never issued (3100) logs out. */
    @Test
    public void expiredSessionIsRefreshedElseLoggedOut() throws Exception {
        answer("NcConfigurationUnreal loadConfiguration c {'Params':{}}");
        // sessionSeconds 0 makes the guest login's session expire at once. The property is cleared
        // right after, so the refreshed session is an ordinary one.
        System.setProperty("gateway.sessionSeconds", "0");
        login();
        System.clearProperty("gateway.sessionSeconds");
        String oldSession = preferences().getString("ncmop.session", null);
        assertTrue(answer("NcPlatformSdkUnreal callApi c {'Params':{'http_method':0,'path':'/geolocations/v1.0/me','body':null}}")
                .contains("nativeCallback(c, {\"data\":{\"geolocation\":\"US\"},\"result\":true})"));
        // The session stored under ncmop.session must have changed. Defaulting to oldSession makes
        // a missing key count as unchanged, so that case fails the check.
        assertTrue(!oldSession.equals(preferences().getString("ncmop.session", oldSession)));

        // commit writes synchronously, so the next callApi sends a session value the gateway never
        // issued.
        preferences().edit().putString("ncmop.session", "not-issued").commit();
        String answer = answer("NcPlatformSdkUnreal callApi c {'Params':{'http_method':0,'path':'/geolocations/v1.0/me','body':null}}");
        assertTrue(answer, answer.contains("\"result\":false"));
        // After the logout the stored session is either empty or removed; the "" default makes
        // both pass.
        assertEquals(answer, "", preferences().getString("ncmop.session", ""));
    }

    /** HTTP errors: a 500 {error, text} gives the server's code, an unknown path and a closed port their own errors. */
    @Test
    public void httpErrorsAreMapped() throws Exception {
        answer("NcConfigurationUnreal loadConfiguration c {'Params':{}}");
        login();
        // Each row pairs a path with the error fragment its answer must contain: the first gets a
        // 500 with a server error body, the second has no handler and gets a 404.
        String[][] rows = {
                {"/account/v1.0/me/user_credentials/none", "\"error\":4004,\"http_status\":500,\"message\":\"no credential none\""},
                {"/no/such/path", "\"error\":920,\"http_status\":404"},
        };
        for (String[] row : rows) {
            String answer = answer("NcPlatformSdkUnreal callApi c {'Params':{'http_method':0,'path':'" + row[0] + "','body':null}}");
            assertTrue(answer, answer.contains(row[1]));
        }
        // Loopback port 1 is expected to refuse the connection; the answer then carries
        // http_status 0.
        setEnvironment("http://127.0.0.1:1");
        assertTrue(answer("NcPlatformSdkUnreal callApi c {'Params':{'http_method':0,'path':'/x','body':null}}").contains("\"error\":26,\"http_status\":0"));
    }

    /** setEnvironment is all or nothing: an unknown key or a flag that is not true/false changes nothing; policy info and login type are keys. */
    @Test
    public void environmentIsValidatedAsAWhole() throws Exception {
        // Both refused maps also hold a valid api_url, so "return false" shows the valid key was
        // not applied either.
        String[] refused = {"{'api_url':'http://127.0.0.1:9','no_such_key':'x'}", "{'api_url':'http://127.0.0.1:9','enable_log':'yes'}"};
        for (String environment : refused) {
            assertTrue(printed("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':" + environment + "}}").contains("return false"));
        }
        // Sets only the two keys; api_url is left alone, as the following getEnvironment check
        // shows by still reporting the gateway.
        assertTrue(printed("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'global_login_type':'nc','policy_info':'{}'}}}").contains("return true"));
        assertTrue(printed("NcPlatformSdkUnreal getEnvironment {}").contains("\"api_url\":\"" + gateway.replace("/", "\\/") + "\""));
    }

    private void login() throws Exception {
        String answer = answer("NcAuthUnreal login in {'Params':{'loginType':'guest'}}");
        assertTrue(answer, answer.contains("\"result\":true"));
    }

    /**
     * configuration_server_url and login_web_url always point at the gateway; only api_url varies
     * between callers.
     */
    private void setEnvironment(String apiUrl) throws Exception {
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + apiUrl
                + "','configuration_server_url':'" + gateway + "','login_web_url':'" + gateway + "'}}}"));
    }

    private static SharedPreferences preferences() {
        // The same preferences file the SDK keeps its session in under the key ncmop.session.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ncmop.preferences", Context.MODE_PRIVATE);
    }

    /** Plays a bridge line and waits (3 s at most) for its nativeCallback, whose request may reach its HTTP thread late. */
    private static String answer(String line) throws Exception {
        // The callback id is the third space-separated token, e.g. "NcAuthUnreal login in {...}"
        // gives "in", so lines passed here must carry one.
        String id = "nativeCallback(" + line.split(" ")[2] + ", ";
        String out = printed(line);
        // At most 30 steps of 100 ms, about 3 s, collecting everything printed while waiting.
        for (int i = 0; i < 30 && !out.contains(id); i++) out += printed("idle 100");
        return out;
    }

    /** Plays a host line as the host does (waiting for HTTP answers) and returns what it printed. */
    private static String printed(String line) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // UTF-8 with autoflush, so all output reaches the buffer before it is decoded with the
        // same charset.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            Host.play(q(line));
            Host.settle();
        } finally {
            // Restored in finally, so a throwing play does not leave System.out captured for later
            // tests.
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    private static String q(String text) {
        return text.replace('\'', '"');
    }
}
