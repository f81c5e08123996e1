/*
 * Fakes an NFC tap through Robolectric's shadow of the application's default adapter: on marks the
 * NFC hardware and the FEATURE_NFC system feature as present and enables the adapter, and tap
 * reads that same adapter, so it relies on on having run first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The host device's NFC reader: `call host.Nfc on []` gives the device an enabled adapter, and
 * `call host.Nfc tap ["text"]` holds a tag with one NDEF text record to it, which the system hands
 * to the activity that enabled foreground dispatch.
 */
public final class Nfc {
    private Nfc() {}

    public static void on() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    public static void tap(String text) throws Exception {
        Activity activity = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).getEnabledActivity();
        // getEnabledActivity is the activity that called enableForegroundDispatch; with none, the
        // tap throws rather than go unseen.
        if (activity == null) throw new IllegalStateException("no activity reads NFC tags");
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[]{new NdefMessage(NdefRecord.createTextRecord("en", text))});
        // onNewIntent is protected, so it is reached by reflection; invoke still dispatches to the
        // activity's override, and anything it throws comes back wrapped in
        // InvocationTargetException.
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, intent);
    }
}
