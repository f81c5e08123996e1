/*
 * Tests DataRecorder's static map of game values: keys become their code strings, values chain
 * with underscores, and resets change later writes. setUp clears the shared map so no test sees
 * another's entries.
 */
package com.belmeno.mgpa.toolkit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.ReportKey;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRecorderTest {

    @Before
    public void setUp() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        DataRecorder.mRecordDataMap.clear();
    }

    /** J10: game values are routed by their key code and chained until a reset. */
    @Test
    public void gameValuesChainAndReset() {
        DataRecorder.saveDataInMap(KogKey.FRAME_MISS.getKey(), "3");
        DataRecorder.saveDataInMap(KogKey.FRAME_MISS.getKey(), "5");
        // Two saves under code 6 join as 3_5; after a reset the next save starts over at 7.
        assertEquals("3_5", DataRecorder.mRecordDataMap.get("6"));
        DataRecorder.resetDataInMap("6");
        DataRecorder.saveDataInMap(KogKey.FRAME_MISS.getKey(), "7");
        assertEquals("7", DataRecorder.mRecordDataMap.get("6"));

        DataRecorder.saveDataInMap(KogKey.USERS_COUNT.getKey(), "1");
        DataRecorder.resetDataInMap("11");
        DataRecorder.saveDataInMap(KogKey.USERS_COUNT.getKey(), "2");
        // For code 11 the reset keeps the earlier 1 and the new value goes first, giving 2_1,
        // unlike code 6.
        assertEquals("2_1", DataRecorder.mRecordDataMap.get("11"));

        DataRecorder.saveDataInMap(KogKey.SERVER_IP.getKey(), "10.0.0.1");
        // The server IP is not stored under its own key string.
        assertNull(DataRecorder.mRecordDataMap.get(KogKey.SERVER_IP.getKeyStr()));
    }

    /** The map ID goes through the key dispatch; only a changed ID counts as a new match. */
    @Test
    public void mapIdCountsChangesOnly() {
        DataRecorder.setMapID("m1");
        int mark = DataRecorder.getMatchMark();
        DataRecorder.setMapID("m1");
        DataRecorder.setMapID("m2");
        // Setting m1 twice counts once and m2 adds one, so the mark rises by exactly one after the
        // first call.
        assertEquals(mark + 1, DataRecorder.getMatchMark());
        assertEquals("m2", DataRecorder.mRecordDataMap.get(String.valueOf(ReportKey.MAP_ID.getKey())));
    }

    /** The install sign is 32 characters, kept across calls until reset. */
    @Test
    public void installSignIsKeptUntilReset() {
        String sign = DataRecorder.getInstallSign();
        assertEquals(32, sign.length());
        assertEquals(sign, DataRecorder.getInstallSign());
        DataRecorder.resetInstallSign();
        // After the reset the next call makes a new sign.
        assertNotEquals(sign, DataRecorder.getInstallSign());
    }
}
