package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment's FragmentActivity (AAR not served): an Activity whose
 * fragments are kept by the platform's fragment manager.
 */
public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // Each call makes a new wrapper; androidx returns the same manager every time.
        return new FragmentManager(getFragmentManager());
    }
}
