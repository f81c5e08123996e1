/*
 * Tests DisplayManagerHelper with and without the posture service registered as postureservice.
 * Without it, queries answer fallback values. With it, a swivel callback is driven by a
 * PostureManager that changes the state through the same service.
 */
package com.lge.display;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.ServiceManager;

import com.lge.systemservice.core.PostureManager;
import com.lge.systemservice.core.PostureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayManagerHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Without the services the queries give their fallbacks; swivel calls do nothing. */
    @Test
    public void queriesWithoutServices() {
        DisplayManagerHelper helper = new DisplayManagerHelper(context);
        // The callback overrides nothing, so this only checks that registering without the service
        // doesn't throw.
        helper.registerSwivelStateCallback(new DisplayManagerHelper.SwivelStateCallback() { });
        assertEquals(DisplayManagerHelper.TYPE_INVALID, helper.getSwivelState());
        assertEquals(DisplayManagerHelper.STATE_UNMOUNT, helper.getCoverDisplayState());
        assertEquals(DisplayManagerHelper.TYPE_INVALID, DisplayManagerHelper.getMultiDisplayType());
        // The multi-display id falls back to -1 rather than a TYPE constant.
        assertEquals(-1, helper.getMultiDisplayId());
    }

    /**
     * Through the posture service's binder: a registered callback hears each state and the state
     * reads back; once unregistered it hears nothing more.
     */
    @Test
    public void postureRoundTrip() {
        ServiceManager.addService("postureservice", new PostureService());
        DisplayManagerHelper helper = new DisplayManagerHelper(context);
        List<Integer> heard = new ArrayList<>();
        DisplayManagerHelper.SwivelStateCallback callback = new DisplayManagerHelper.SwivelStateCallback() {
            @Override
            public void onSwivelStateChanged(int state) {
                heard.add(state);
            }
        };
        helper.registerSwivelStateCallback(callback);
        PostureManager posture = new PostureManager(context);
        posture.calculateSwivelState(PostureManager.SWIVEL_SWIVELED);
        assertEquals(PostureManager.SWIVEL_SWIVELED, helper.getSwivelState());
        // Unregistering before the change to NORMAL is what keeps heard at one entry.
        helper.unregisterSwivelStateCallback(callback);
        posture.calculateSwivelState(PostureManager.SWIVEL_NORMAL);
        assertEquals(List.of(PostureManager.SWIVEL_SWIVELED), heard);
        // Reading NORMAL back shows the second change did happen, so the short list comes from
        // unregistering, not from a lost update.
        assertEquals(PostureManager.SWIVEL_NORMAL, posture.getSwivelState());
    }
}
