/*
 * Runs Host under Robolectric on a generated calls file and checks its captured output: the script
 * sets the activity, updates progress, saves a screenshot and stops the service, and the
 * assertions expect matching notification lines and a non-empty PNG.
 */
package host;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostTest {
    /** The host plays a calls file: the engine starts the tiny updater, updates it and stops it. */
    @Test
    public void playsCallsFileAndPrintsResults() throws Exception {
        File calls = File.createTempFile("calls", ".txt");
        File png = File.createTempFile("shot", ".png");
        String manager = "call corp.sybenex.tinyupdater.NCTinyUpdaterDownloadManager ";
        Files.writeString(calls.toPath(), manager + "setActivity []\n"
                + manager + "updateProgressText [150, false, \"Patch\", \"\"]\n"
                + "screenshot " + png + "\n"
                + manager + "stopService []\nidle 10500\n");
        // Host gets the script only through the calls system property, so it must be set before
        // run.
        System.setProperty("calls", calls.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            new Host().run();
        } finally {
            // Restoring stdout in finally keeps later tests printing even if run throws.
            System.setOut(stdout);
        }
        String printed = out.toString();
        // The update passed 150, yet the expected line shows 100% and 100/100.
        assertTrue(printed, printed.contains("notification 1: Patch | Downloading 100% | progress 100/100"));
        assertTrue(printed, printed.contains("screenshot " + png));
        assertTrue(png.length() > 0);
        assertTrue(printed, printed.contains("notification 1 removed"));
    }
}
