/*
 * Plays the browser step of a calls file. It takes the intent Host kept as lastOutside, walks the
 * redirect chain one request at a time, and delivers the final non-HTTP address to the front-most
 * activity's onNewIntent. The step stops early and returns a status line when a page answers
 * without a redirect.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The device's browser (custom tab): `call host.Browser open []` loads the URL of the last intent
 * the code sent out of the app, follows the server's redirects (a provider's sign-in form is sent
 * as <provider>-player), and hands the app's own scheme it
 * ends on to the front-most activity as a new intent, as the system does for a return URI.
 */
public final class Browser {
    /**
     * Only the static open is used.
     */
    private Browser() {}

    public static String open() throws Exception {
        // Throws when openActivity has recorded no outside intent with data since the last open.
        if (Host.lastOutside == null || Host.lastOutside.getData() == null) throw new IllegalStateException("no URL was opened");
        String url = Host.lastOutside.getData().toString();
        // Cleared before loading, so each outside intent is played at most once.
        Host.lastOutside = null;
        // At most 10 requests. The loop also ends as soon as the address no longer starts with
        // http.
        for (int hops = 0; url.startsWith("http") && hops < 10; hops++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // A sign-in form page is answered once, by adding login_name; a URL that already has
            // login_name follows the normal redirect rules.
            if (status == 200 && url.contains("/login/authntoken?") && !url.contains("login_name=")) {
                // the provider's sign-in form: the user signs in as <provider>-player
                String provider = Uri.parse(url).getPathSegments().get(Uri.parse(url).getPathSegments().size() - 3);
                // continue requests the form again with the name added, using up one of the 10
                // hops.
                url += "&login_name=" + provider + "-player";
                continue;
            }
            // Any answer other than a 3xx with a Location ends the walk with the status and URL,
            // and no intent is delivered.
            if (status / 100 != 3 || location == null) return "page " + status + " " + url;
            url = location;
        }
        Activity activity = Host.front();
        // onNewIntent is protected on Activity, so it is reached through reflection.
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return url;
    }
}
