/*
 * Covers small helpers: a log sink that receives formatted lines, a pair with value equality, two
 * JSON config parsers, and StorageInfo sizes read from StatFs.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.report.entity.EventReportConfig;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {

    /** J16: the log sink, the pair and the config section parsers. */
    @Test
    public void smallHelpers() throws Exception {
        List<String> lines = new ArrayList<>();
        TimzLog.setSink(lines::add);
        TimzLog.log("fps %d", 60);
        // The sink is static, so it is cleared after use; the captured line shows the format
        // applied and the TIMZ prefix added.
        TimzLog.setSink(null);
        assertEquals("[TIMZ: fps 60]", lines.toString());

        assertEquals(ProbePair.of("a", null), ProbePair.of("a", null));
        // A pair of two nulls hashes without throwing, to a fixed value.
        assertEquals(961, ProbePair.of(null, null).hashCode());

        CleanFileConfig clean = new CleanFileConfig();
        assertTrue(clean.parse(new JSONObject("{\"versionCode\":3,\"dir\":[\"d\"],\"fileName\":[\"f\",\"g\"]}")));
        assertEquals("[f, g]", clean.fileNames.toString());
        // With an empty dir list and no fileName array, parse answers false.
        assertFalse(new CleanFileConfig().parse(new JSONObject("{\"versionCode\":3,\"dir\":[]}")));

        EventReportConfig report = new EventReportConfig();
        report.parse(new JSONObject("{\"allowed_report_keys\":[\"a\",\"b\",\"c\"],\"key_map_engine\":[\"2\",\"3\"]}"));
        // c lies past the two engine values listed yet still maps, to 1, while b, second in both
        // lists, gets 3.
        assertEquals("1", report.getKey2Engine().get("c"));
        assertEquals("3", report.getKey2Engine().get("b"));
    }

    /** J14: sizes are blocks times the block size of the file system. */
    @Test
    public void storageInfo() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The arguments are total, free and available blocks; the available size uses 300, not the
        // free 400, so 300 × 4096 = 1,228,800 bytes.
        ShadowStatFs.registerStats(root, 1000, 400, 300);
        assertEquals(1000L * 4096, StorageInfo.getInstance().getExternalTotalBytes());
        assertEquals(300L * 4096, StorageInfo.getInstance().getExternalAvailableBytes());
    }
}
