/*
 * Tests the GEM Java wrappers. Config getters fall back to the caller's default, and a report
 * event handle goes through create, fill, report and destroy. A log node maps Android priorities
 * and splits long messages. Output is checked through ShadowLog, which Robolectric clears between
 * tests.
 */
package com.jalnovel.gcloud.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.jalnovel.gcloud.gem.jni.JniWrapper;
import com.jalnovel.gcloud.gem.log.GCloudLogNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GemTest {
    private static List<ShadowLog.LogItem> logs(String tag) {
        // Copies the list so later logging can't change what a test already holds.
        return new ArrayList<>(ShadowLog.getLogsForTag(tag));
    }

    /** Getters answer the caller's default; a lookup that fails (another type) answers it too. */
    @Test
    public void configGettersAnswerDefaults() {
        assertEquals(30, com.jalnovel.gcloud.gem.config.JniWrapper.getInt("interval", 30));
        assertTrue(com.jalnovel.gcloud.gem.config.JniWrapper.getBool("enabled", true));
        // interval is asked for as an int and then as a double, and each read answers its own
        // default.
        assertEquals(2.5, com.jalnovel.gcloud.gem.config.JniWrapper.getDouble("interval", 2.5), 0);
    }

    /** An event is created, filled, reported and destroyed; after that every call fails. */
    @Test
    public void reportEventLifecycle() {
        long event = JniWrapper.createReportEvent(7, "login");
        assertNotEquals(JniWrapper.INVALID_EVENT, event);
        assertTrue(JniWrapper.addIL(event, 3, 250L));
        assertTrue(JniWrapper.addIS(event, 4, "ok"));
        assertTrue(JniWrapper.addSS(event, "stage", "auth"));
        assertTrue(JniWrapper.report(event));
        // Integer and string keys end up in one brace list, in the order 3, 4, stage.
        assertEquals("report 7 login {3=250, 4=ok, stage=auth}", logs("GEM").get(0).msg);
        assertTrue(JniWrapper.destroyReportEvent(event));
        // The handle keeps its number after destroy, but every call on it now answers false, a
        // second destroy included.
        assertFalse(JniWrapper.addIL(event, 3, 1L));
        assertFalse(JniWrapper.report(event));
        assertFalse(JniWrapper.destroyReportEvent(event));
    }

    /** Android priorities map to GCloud levels; ASSERT and unknown ones write nothing. */
    @Test
    public void logNodeMapsPriorities() {
        GCloudLogNode node = new GCloudLogNode();
        node.println(Log.VERBOSE, "T", "v", null);
        node.println(Log.INFO, "T", "i", null);
        node.println(Log.WARN, "T", "w", null);
        node.println(Log.ERROR, null, "e", null);
        node.println(Log.ASSERT, "T", "a", null);
        node.println(42, "T", "x", null);
        List<ShadowLog.LogItem> logs = logs("GCloud");
        // Six calls give four lines, since ASSERT and 42 write nothing.
        assertEquals(4, logs.size());
        int[] types = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        // VERBOSE is logged as DEBUG, and a null tag shows as empty brackets.
        String[] msgs = {"[T]v", "[T]i", "[T]w", "[]e"};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertEquals(msgs[i], logs.get(i).msg);
        }
    }

    /** Past 4000 characters each line goes out on its own, cut in chunks of 4000; empty lines stay. */
    @Test
    public void logNodeChunksLongMessages() {
        String line = "x".repeat(9000);
        new GCloudLogNode().println(Log.INFO, "T", line + "\n\nend", null);
        List<ShadowLog.LogItem> logs = logs("GCloud");
        // 9000 characters split as 4000 + 4000 + 1000; the empty line between the two newlines
        // still gives a bare [T], then end follows.
        String[] expected = {"[T]" + "x".repeat(4000), "[T]" + "x".repeat(4000), "[T]" + "x".repeat(1000), "[T]", "[T]end"};
        assertEquals(expected.length, logs.size());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], logs.get(i).msg);

        new GCloudLogNode().println(Log.INFO, "T", "y".repeat(4000), null);
        // Exactly 4000 characters stays one line, so the cut applies only past 4000; index 5
        // follows the five lines above.
        assertEquals("[T]" + "y".repeat(4000), logs("GCloud").get(5).msg);
    }
}
