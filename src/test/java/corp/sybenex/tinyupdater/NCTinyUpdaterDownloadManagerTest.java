/*
 * Checks NCTinyUpdaterDownloadManager's delayed stop against the notification the running service
 * shows. A stop followed at once by a start leaves the notification after the 10 s window, and a
 * lone stop removes it once the window has passed.
 */
package corp.sybenex.tinyupdater;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;

import com.epicgames.ue4.GameActivity;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NCTinyUpdaterDownloadManagerTest {
    /** A start inside the 10 s stop window cancels the pending stop; the matching stop ends it. */
    @Test
    public void startWithinStopWindowKeepsService() throws Exception {
        GameActivity activity = Host.start();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        NCTinyUpdaterDownloadManager.startService(activity);
        // settle starts the service, which then shows its notification.
        Host.settle();
        NCTinyUpdaterDownloadManager.stopService(activity);
        NCTinyUpdaterDownloadManager.startService(activity);
        // Host.idle advances the looper clock by at least 10.5 s, past the 10 s window, so any
        // pending stop would have run.
        Host.idle(10500);
        assertEquals(1, notifications.getActiveNotifications().length);

        // A stop with no start after it is carried out once the window ends.
        NCTinyUpdaterDownloadManager.stopService(activity);
        Host.idle(10500);
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}
