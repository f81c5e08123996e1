/*
 * Both navigate and url search the front-most window's view tree for its first WebView and use
 * Robolectric's shadow of it, whose last loaded URL is the only record of what the view loaded.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page side of the SDK's web views, which load nothing under Robolectric: a calls file hands a
 * link the page follows to the front-most window's WebViewClient (`call host.Web navigate ["url"]`),
 * as the WebView would, and the page the view then loads starts and finishes.
 */
public final class Web {
    private Web() {}

    public static boolean navigate(String url) throws Exception {
        WebView view = find(Host.frontView());
        if (view == null) throw new IllegalStateException("no web view in the front-most window");
        WebViewClient client = shadowOf(view).getWebViewClient();
        String before = shadowOf(view).getLastLoadedUrl();
        // The client decides: if it calls view.loadUrl("b") while the last URL was "a", the last
        // URL changes, so b is printed and gets onPageStarted then onPageFinished; if it loads
        // nothing, or loads "a" again, no page events fire and only the client's answer is
        // returned.
        boolean handled = client.shouldOverrideUrlLoading(view, url);
        String loaded = shadowOf(view).getLastLoadedUrl();
        if (loaded != null && !loaded.equals(before)) {
            System.out.println("web load " + loaded);
            client.onPageStarted(view, loaded, null);
            client.onPageFinished(view, loaded);
        }
        return handled;
    }

    /** The URL the front-most window's web view loaded last. */
    public static String url() throws Exception {
        WebView view = find(Host.frontView());
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Depth first, children in index order, so with several web views the first in that order
     * wins; a null view or a tree without one gives null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
