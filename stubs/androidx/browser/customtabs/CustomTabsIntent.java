package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for androidx.browser's CustomTabsIntent (AAR not served): a VIEW intent marked with
 * the custom-tabs session extra, so a browser that supports custom tabs opens the page as one.
 */
public final class CustomTabsIntent {
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public final Intent intent;

    private CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        /**
         * build puts only the session extra, fewer extras than androidx's Builder adds.
         */
        public CustomTabsIntent build() {
            Bundle extras = new Bundle();
            extras.putBinder(EXTRA_SESSION, null);
            return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW).putExtras(extras));
        }
    }
}
