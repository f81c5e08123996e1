/*
 * Hosts a single fragment whose class name and argument bundle arrive as intent extras. onCreate
 * passes the intent to showContent, which builds the fragment by reflection and adds it over the
 * window's content area. Activity results and permission results go to the first fragment that
 * reports itself user-visible. Back presses go first to the held fragment, which may consume them.
 * The base context is swapped for a locale context before the activity attaches, and finishing
 * plays no exit animation.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.List;

public class NcActivity extends FragmentActivity {

    private static final String TAG = NcActivity.class.getSimpleName();
    public static final String EXTRA_FRAGMENT_NAME = "extra_fragment_name";
    public static final String EXTRA_FRAGMENT_DATA = "extra_fragment_data";

    /**
     * Set by showContent to the new fragment, then replaced in addFragment by an already-managed
     * fragment with the same tag if one exists; onBackPressed reads it through getFragment.
     */
    private Fragment mFragment;

    @SuppressWarnings("deprecation")
    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animation resources make the activity close without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * The fragment's simple class name is its tag. It is added only when fm.findFragmentByTag
     * returns null for that tag.
     */
    private void addFragment(Fragment f) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(f.getClass().getSimpleName());

        LogUtils.w(TAG, "addFragment : " + fm.getFragments() + " / current : " + currentFragment);

        // A fragment with this tag may already be managed, for example one the fragment manager
        // restored after recreation. In that case the new instance is dropped and mFragment points
        // at the one on screen, so back presses reach it instead of a second stacked copy.
        if (currentFragment == null) {
            // The transaction is kept off the back stack, so a back press that the fragment does
            // not consume falls through to the activity's default handling rather than popping
            // this fragment.
            fm.beginTransaction().add(android.R.id.content, f, f.getClass().getSimpleName()).disallowAddToBackStack().commit();
        } else {
            mFragment = currentFragment;
        }
    }

    public Fragment getFragment() {
        return this.mFragment;
    }

    private BaseNcFragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Returns the first non-null fragment whose user-visible hint is true and casts it to
        // BaseNcFragment; with no fragments the method returns null and callers skip forwarding.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return (BaseNcFragment) fragment;
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    private void replaceFragment(Fragment f, String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, f, f.getClass().getSimpleName())
                .addToBackStack(fragmentTag)
                .commit();
    }

    private void showContent(Intent intent) {
        String fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME);
        // A missing or empty name adds nothing, leaving the activity with an empty content area.
        if (TextUtils.isEmpty(fragmentName)) {
            return;
        }

        try {
            // Reflection needs a loadable class with an accessible no-argument constructor. Lookup
            // or instantiation failures are logged in the catches below, and nothing is added.
            BaseNcFragment fragment = (BaseNcFragment) Class.forName(fragmentName).newInstance();
            mFragment = fragment;

            Bundle b = intent.getBundleExtra(EXTRA_FRAGMENT_DATA);
            // Arguments are set only when the bundle extra is present; otherwise the fragment has
            // none.
            if (b != null) {
                fragment.setArguments(b);
            }
            addFragment(fragment);
        } catch (InstantiationException e) {
            LogUtils.e(TAG, "InstantiationException : ", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException : ", e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : ", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null) {
            visibleFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // instanceof is also false when no fragment is held, which goes straight to the default
        // behaviour; a true return from the fragment consumes the press.
        if (getFragment() instanceof BaseNcFragment) {
            if (((BaseNcFragment) getFragment()).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");

        Intent intent = getIntent();
        if (intent != null) {
            showContent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null) {
            visibleFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens at attach time so the resources this activity later loads resolve
        // through the context ResourceUtils returns.
        super.attachBaseContext(ResourceUtils.getLocaleContext(newBase));
    }
}
