/*
 * Collects, through print, the calls the Community shadows report, and lets a test wait until a
 * number of them have come in.
 */
package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the shadows of the engine's native methods were called with, printed and kept for tests. */
public final class Natives {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** Runs the host until at least count calls came in, or ten seconds passed. */
    public static List<String> await(int count) throws InterruptedException {
        // Up to 500 rounds of Host.settle and a 20 ms sleep; if count is never reached, the live
        // list is returned anyway, shorter than count, with no error.
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Host.settle();
            Thread.sleep(20);
        }
        return calls;
    }

    static void print(String call) {
        calls.add(call);
        System.out.println("native " + call);
    }
}
