/*
 * Checks that CommunityUISupport runs scheme commands and reports each one to native through its
 * callback as command and result JSON. It also checks that the widget shown by the widget command
 * consumes touches only inside its on-screen bounds, and none after shutDownUi.
 */
package com.sybenex.sdk.community.ges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import host.Natives;

@RunWith(RobolectricTestRunner.class)
public class CommunityUISupportTest {
    /** A scheme command shows the widget over the game, which then takes the touches it covers; shut down hides it. */
    @Test
    public void widgetCommandAndTouches() {
        Host.start();
        new CommunityViewSupport().removeCallback(); // pages left open by other tests report elsewhere
        Natives.calls.clear();
        CommunityUISupport support = new CommunityUISupport();
        // Registered before any command, so both command results reach Natives.calls.
        support.setCallback();
        support.execute("nc2community://widget");
        Host.settle();
        int[] at = new int[2];
        // The widget view is found by its resource name in the front-most activity.
        View button = Host.front().findViewById(Host.front().getResources().getIdentifier("community_widget", "id", Host.front().getPackageName()));
        button.getLocationOnScreen(at);
        // One pixel inside the widget's top-left corner is consumed, and one pixel to its left is
        // not. This shows the check uses the widget's screen bounds.
        assertTrue(support.isConsumedTouchEvent(at[0] + 1, at[1] + 1));
        assertFalse(support.isConsumedTouchEvent(at[0] - 1, at[1] + 1));
        // An unknown command is still reported, with result false.
        support.execute("nc2community://dance");
        support.shutDownUi();
        Host.settle();
        // After shutdown, the same point inside the former widget is passed through to the game.
        assertFalse(support.isConsumedTouchEvent(at[0] + 1, at[1] + 1));
        assertEquals(List.of("CommunityUISupport.CommunityUISupportCallback({\"command\":\"widget\",\"result\":true})",
                "CommunityUISupport.CommunityUISupportCallback({\"command\":\"dance\",\"result\":false})"), Natives.calls);
    }
}
