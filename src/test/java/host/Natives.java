package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the shadows of the engine's native methods were called with, printed and kept for tests. */
public final class Natives {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void print(String call) {
        calls.add(call);
        System.out.println("native " + call);
    }
}
