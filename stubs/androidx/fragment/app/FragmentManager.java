package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.fragment's FragmentManager (AAR not served), under the minified member
 * names the code calls, forwarded to the platform's android.app.FragmentManager.
 */
public class FragmentManager {
    private final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    /** findFragmentByTag(String) */
    public Fragment i0(String tag) {
        android.app.Fragment fragment = mManager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /** getFragments() */
    public List<Fragment> s0() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : mManager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }

    /** beginTransaction() */
    public FragmentTransaction m() {
        return new FragmentTransaction(mManager.beginTransaction());
    }
}
