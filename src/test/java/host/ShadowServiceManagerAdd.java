/*
 * Both shadowed methods go through added(), which empties the map when the Robolectric application
 * changes; getService tries the map first and falls back to Robolectric's own lookup only for
 * names not added, so an added name hides Robolectric's service of the same name. Both are static
 * synchronized, so the map and the last-seen application change under one lock.
 */
package host;

import android.app.Application;
import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes ServiceManager.addService keep the binder, so getService answers it: the host and tests
 * register device services the code looks up by name (e.g. "postureservice"). Other names are
 * Robolectric's. Robolectric resets no statics of a shadow named in robolectric.properties, so
 * the services are dropped when a new test's application is seen.
 */
@Implements(ServiceManager.class)
public class ShadowServiceManagerAdd extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new HashMap<>();
    private static Application application;

    private static Map<String, IBinder> added() {
        // Compared by identity: the first addService or getService after the application object
        // changes drops every binder added before, so a binder lives only as long as the
        // application it was added under.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            added.clear();
        }
        return added;
    }

    @Implementation
    protected static synchronized void addService(String name, IBinder service) {
        added().put(name, service);
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        IBinder service = added().get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }
}
