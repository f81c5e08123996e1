/*
 * Runs CommunityViewSupport against a local CommunityConfigServer whose app-1 entry gives the
 * community and customer support URLs. It checks the web page each dialog loads and the JSON
 * events sent to native. setUp starts the server on a free port, points PurpleCommunityCore's
 * configUrl at it, clears Natives.calls and registers the callback, in that order; tearDown stops
 * the server. With the looper paused, the tests wait on Natives.await for events that follow a
 * config request, and on Host.settle for purely local ones.
 */
package com.sybenex.sdk.community.ges;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sybenex.sdk.community.PurpleCommunityCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Host;
import host.Natives;
import server.CommunityConfigServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommunityViewSupportTest {
    /**
     * Prefix of every recorded callback. The event JSON and a closing parenthesis follow it.
     */
    private static final String EVENT = "CommunityViewSupport.CommunityViewSupportCallback(";
    private final CommunityViewSupport support = new CommunityViewSupport();
    /**
     * Base address of the config server started for this test, with its free port.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = CommunityConfigServer.start(0);
        // community_url and customer_support_url point back at the same server, so the expected
        // page URLs can be built from url.
        CommunityConfigServer.putApp("app-1", "{\"community_url\":\"" + url + "/community\",\"customer_support_url\":\"" + url + "/support\"}");
        PurpleCommunityCore.initialize(Host.start(), "app-1", "", "1.0", "{\"configUrl\":\"" + url + "\"}", null, null);
        Natives.calls.clear();
        support.setCallback();
    }

    @After
    public void tearDown() {
        CommunityConfigServer.stop();
    }

    /**
     * The latest dialog's content root holds the page layout. Its second child is the web view,
     * and that view's last loaded URL is the page shown.
     */
    private static String shownUrl() {
        android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        android.view.ViewGroup page = (android.view.ViewGroup) root.getChildAt(0);
        return shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
    }

    /** The community page from the config opens in a web view for the group and closes on its button. */
    @Test
    public void opensAndClosesCommunity() throws Exception {
        support.openCommunity("g1", "c9");
        Natives.await(1);
        // group_id and chrono_id are appended as query parameters to community_url from the
        // config.
        String page = url + "/community?group_id=g1&chrono_id=c9";
        assertEquals(page, shownUrl());
        // Clicking the close button produces the close event that settle then delivers.
        ShadowDialog.getLatestDialog().findViewById(idOf("community_close")).performClick();
        Host.settle();
        // Slashes in the URL appear as \/ inside the event JSON, hence the replace on the expected
        // page.
        assertEquals(List.of(EVENT + "{\"event\":\"open\",\"page\":\"community\",\"url\":\"" + page.replace("/", "\\/") + "\"})",
                EVENT + "{\"event\":\"close\",\"page\":\"community\"})"), Natives.calls);
    }

    /** A page under maintenance is not opened; an app the server doesn't know is an error. */
    @Test
    public void maintenanceAndErrors() throws Exception {
        // Puts the customer support page of app-1 under maintenance with the English message Down.
        // The opened page then reports maintenance instead of loading.
        CommunityConfigServer.putMaintenance("app-1", "customer_support", -1, 30, "{\"en\":\"Down\"}");
        support.openCustomerSupport();
        Natives.await(1);
        // Re-initialising with app-9, which the server has no entry for, makes the next open fail
        // with the server's 404.
        PurpleCommunityCore.initialize(Host.start(), "app-9", "", "1.0", "{}", null, null);
        support.openCommunity("", "");
        List<String> calls = Natives.await(2);
        // The maintenance event is compared only up to its start_time field; what follows is not
        // checked.
        assertEquals(EVENT + "{\"event\":\"maintenance\",\"page\":\"customer_support\",\"message\":\"Down\",", calls.get(0).substring(0, calls.get(0).indexOf("\"start_time\"")));
        // The server's 404 body is carried inside the message, with its quotes escaped.
        assertEquals(EVENT + "{\"event\":\"error\",\"page\":\"community\",\"message\":\"HTTP 404 {\\\"error\\\":\\\"unknown app\\\"}\"})", calls.get(1));
    }

    /** The widget menu opens customer support; the engine's screenshot is checked for a file. */
    @Test
    public void widgetMenu() throws Exception {
        support.openWidgetMenu();
        Host.settle();
        // Choosing support closes the widget menu and opens customer support, so three events are
        // awaited in all.
        ShadowDialog.getLatestDialog().findViewById(idOf("widget_menu_support")).performClick();
        Natives.await(3);
        assertEquals(url + "/support", shownUrl());
        // A path with no file behind it is reported as a screenshot event with result false.
        support.widgetScreenshotImagePath("/nonexistent.png");
        Host.settle();
        assertEquals(List.of(EVENT + "{\"event\":\"open\",\"page\":\"widget\"})", EVENT + "{\"event\":\"close\",\"page\":\"widget\"})",
                EVENT + "{\"event\":\"open\",\"page\":\"customer_support\",\"url\":\"" + (url + "/support").replace("/", "\\/") + "\"})",
                EVENT + "{\"event\":\"screenshot\",\"page\":\"widget\",\"path\":\"\\/nonexistent.png\",\"result\":false})"), Natives.calls);
    }

    /**
     * Looks up a view id by name in the application's package, used for the dialog buttons.
     */
    private static int idOf(String name) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
