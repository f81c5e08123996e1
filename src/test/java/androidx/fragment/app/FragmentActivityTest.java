/*
 * Builds a minimal FragmentActivity under Robolectric whose onCreate adds one tagged fragment into
 * the content frame. The test then checks that the fragment manager holds exactly that fragment
 * and that its view is in the hierarchy and visible. setup() takes the activity through create,
 * start, resume and visible. The start step runs the pending transaction, so the checks see the
 * finished add.
 */
package androidx.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

/** A fragment added to android.R.id.content through the calls NcActivity makes shows its view. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FragmentActivityTest {
    public static class ShownFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setText("shown");
            return text;
        }
    }

    public static class HostActivity extends FragmentActivity {
        final Fragment fragment = new ShownFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FragmentManager fm = getSupportFragmentManager();
            // The tag lookup stops a recreated activity, whose manager restores the fragment
            // itself, from adding a second copy.
            if (fm.findFragmentByTag("ShownFragment") == null) {
                fm.beginTransaction().add(android.R.id.content, fragment, "ShownFragment").disallowAddToBackStack().commit();
            }
        }
    }

    @Test
    public void addedFragmentShowsItsViewInContent() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        FragmentManager fm = activity.getSupportFragmentManager();
        assertSame(activity.fragment, fm.findFragmentByTag("ShownFragment"));
        // Exactly one fragment shows the add ran once.
        assertEquals(Collections.singletonList(activity.fragment), fm.getFragments());
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView shown = (TextView) content.getChildAt(0);
        assertEquals("shown", shown.getText().toString());
        // isShown needs the view and all its ancestors visible and attached to a window, which the
        // visible step of setup provides.
        assertTrue(shown.isShown());
    }
}
