/*
 * Runs the engine's game activity under Robolectric and plays a calls file step by step, printing
 * each line, each return value and any error. run starts the activity and local servers, reads the
 * file named by the calls property, substitutes ${gateway} and ${pin}, and hands each line to
 * play, ending every step with settle. play dispatches on the first word to reflective calls, user
 * actions, waiting, or a bridge class, and call picks an overload by rank. settle stands in for
 * the system side: it runs the looper until network answers arrive, then starts services and
 * activities and prints notification changes. The static maps carry this state across steps, and
 * the tests call start, settle, idle, front and answerPermissions directly.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.epicgames.ue4.GameActivity;

import services.ApiGateway;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine host: starts the engine's activity under Robolectric and plays a calls file line by
 * line, as the Unreal engine would (see README). Native callbacks are printed by the shadows
 * listed in robolectric.properties; return values, started activities and notifications by this
 * class. Run: mvn -q test-compile exec:exec -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    /** Packages searched for a bridge class named without its package. */
    private static final String[] BRIDGE_PACKAGES = {
            "com.sybenex.android.mop.unreal.", "com.sybenex.sdk.community.ges.", "corp.sybenex.tinyupdater."};

    /**
     * Activities with the top first. start pushes the game activity, openActivity pushes each
     * started one, and front pops finished ones.
     */
    private static final Deque<Activity> activities = new ArrayDeque<>();
    /**
     * Service controllers by class name, so a second start reaches the same instance and a stop
     * finds it to destroy.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Notification summary by id as last printed, so settle prints only changes and removals.
     */
    private static final Map<Integer, String> shownNotifications = new HashMap<>();
    /** Instances made by `new` lines or returned by `call` lines; later calls on their class run on them. */
    private static final Map<Class<?>, Object> kept = new HashMap<>();
    /** The last intent for an app that is not here (a browser, a store), which host.Browser plays. */
    static Intent lastOutside;
    /** Sockets opened by `listen` lines, kept open for the run. */
    private static final List<ServerSocket> listening = new ArrayList<>();
    /**
     * The TextToSpeech instance already answered, so settle sends onInit once per instance.
     */
    private static android.speech.tts.TextToSpeech speechEngine;
    /** Activities the code started, destroyed (and their windows gone) once they finish. */
    private static final Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new HashMap<>();

    /**
     * Runs the run test through JUnit so Robolectric sets up the environment. It prints each
     * failure's trace and exits 1 if any test failed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Host.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        System.out.println("cloud config server " + com.belmeno.cloud.CloudConfigServer.start());
        System.out.println("vendor game service " + com.belmeno.device.VendorGameService.start());
        // One AppStoreProvider class answers under both authorities.
        Robolectric.setupContentProvider(com.belmeno.device.AppStoreProvider.class, "com.vivo.game.idle.predownload");
        Robolectric.setupContentProvider(com.belmeno.device.AppStoreProvider.class, "appstore.channel");
        String gateway = ApiGateway.start();
        System.out.println("server gateway " + gateway);
        // If either of these servers fails to start, the failure is printed and the run goes on
        // without it.
        try {
            System.out.println("community config server " + server.CommunityConfigServer.start(Integer.getInteger("communityConfigPort", 0)));
            System.out.println("media server " + server.MediaServer.start(Integer.getInteger("mediaServerPort", 0)));
        } catch (java.io.IOException e) {
            System.out.println("error server stand-in: " + e);
        }
        // The file path comes from -Dcalls; without it, FileReader throws before any line plays.
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("calls")))) {
            String pin = ""; // the PIN last shown for an account merge, typed as ${pin}
            for (String line; (line = reader.readLine()) != null; ) {
                // Placeholders are replaced before the blank and comment checks, and ${pin} is
                // empty until a PIN has been shown.
                line = line.trim().replace("${gateway}", gateway).replace("${pin}", pin);
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    // An error in one line is printed and the next line still runs. A reflective
                    // call's InvocationTargetException is unwrapped to show the method's own
                    // exception.
                    play(line);
                } catch (Throwable t) {
                    Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("error " + cause);
                }
                // Every line ends with settle, so its effects are in place before the next line.
                settle();
                // Read after settle so the PIN view exists. Later lines receive the PIN as ${pin}.
                if (line.startsWith("NcAuthUnreal showPinCodeForAccountMerging ")) pin = ((android.widget.TextView) find("tv_show_pin_code_pin")).getText().toString();
            }
        }
    }

    /** Creates and resumes the game activity; the tests start from here too. */
    public static GameActivity start() {
        // Clearing the static state lets each test and the run begin from a fresh host.
        activities.clear();
        services.clear();
        shownNotifications.clear();
        kept.clear();
        // Logs stay off until a logcat line turns them on.
        ShadowLog.stream = null;
        // The device: one installed speech voice, a microphone that gives 16-bit mono 16 kHz
        // silence in real time, NFC (on, no tag near it), and a contacts provider (empty until host.Contacts add).
        org.robolectric.shadows.ShadowTextToSpeech.addVoice(new android.speech.tts.Voice("en-us-x-local", java.util.Locale.US,
                android.speech.tts.Voice.QUALITY_NORMAL, android.speech.tts.Voice.LATENCY_NORMAL, false, java.util.Collections.emptySet()));
        // Each read sleeps as long as its bytes last at 32000 bytes a second. For example, 3200
        // bytes sleep 100 ms. The read then reports the full size without writing to the buffer.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        // Camera and NFC are reported as present features, and the NFC adapter is switched on
        // below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        Contacts.register();
        // setup takes the activity through create and resume to visible before the first line
        // plays.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activities.push(activity);
        return activity;
    }

    /**
     * The first word picks the action and the rest is its argument. A word that is not a known
     * action names a bridge class.
     */
    public static void play(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "call": {
                // Format is call <class> <method> [JSON array]. A non-null result is kept under
                // its runtime class, so later calls on that class run on it.
                String[] p = rest.split(" ", 3);
                Object result = call(Class.forName(p[0]), p[1], new JSONArray(p.length > 2 ? p[2] : "[]"));
                if (result != null) kept.put(result.getClass(), result);
                printResult(result);
                break;
            }
            case "new": {
                Class<?> cls = Class.forName(rest);
                // Replaces any instance kept for the class, so following calls on it use this one.
                kept.put(cls, newInstance(cls));
                break;
            }
            case "service": { // a tapped notification's intent: service <Class> <action> <extras JSON>, a nested object a HashMap
                String[] p = rest.split(" ", 3);
                // Naming the class makes the intent explicit, so settle can build the service from
                // it.
                Intent intent = new Intent(p[1]).setClassName(RuntimeEnvironment.getApplication(), p[0]);
                org.json.JSONObject extras = new org.json.JSONObject(p.length > 2 ? p[2] : "{}");
                for (String key : (Iterable<String>) extras::keys) {
                    Object value = extras.get(key);
                    // A nested JSON object becomes a HashMap<String,String> extra; any other value
                    // is put as its string form, so 5 becomes "5".
                    intent.putExtra(key, value instanceof org.json.JSONObject ? (HashMap<String, String>) convert(value, Map.class) : value.toString());
                }
                RuntimeEnvironment.getApplication().startService(intent);
                break;
            }
            case "logcat":
                ShadowLog.stream = System.out;
                break;
            case "listen": {
                // listen 0 takes a free port, and the printed address shows which one.
                ServerSocket socket = new ServerSocket(Integer.parseInt(rest), 50, InetAddress.getLoopbackAddress());
                listening.add(socket);
                System.out.println("listening " + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort());
                break;
            }
            case "click": { // the n-th view of that id (0 = first); a touch on a view without a listener reaches the parent that has one
                String[] c = rest.split(" ");
                // Without an index, the first match is found through findViewById. With one, a
                // depth-first walk from the front window's root counts matches.
                View view = c.length > 1 ? find(frontView(), id(c[0]), new int[]{Integer.parseInt(c[1])}) : find(c[0]);
                if (view == null) throw new IllegalArgumentException("no view " + rest + " in the front-most window");
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                break;
            }
            case "type":
                // type <id> [text]: the text is the rest of the line, and a missing text clears
                // the field.
                String[] p = rest.split(" ", 2);
                ((TextView) find(p[0])).setText(p.length > 1 ? p[1] : "");
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                // back reaches the dialog only when its window is the front-most one; otherwise
                // the front activity handles it.
                if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView() == frontView()) {
                    dialog.onBackPressed();
                } else {
                    front().onBackPressed();
                }
                break;
            case "web":
                web(rest);
                break;
            case "screenshot":
                screenshot(rest);
                break;
            case "permissions":
                answerPermissions(rest.equals("grant"));
                break;
            case "result":
                answerResult(rest);
                break;
            case "idle":
                idle(Long.parseLong(rest));
                break;
            case "browse":
                browse();
                break;
            default: {
                // Format is <Class> <method> [arg] [json]. A lone argument starting with { is
                // passed by itself; otherwise two strings are passed, an empty first and a {}
                // second when missing. For example, NcAuthUnreal login id passes "id" and "{}".
                String[] b = rest.split(" ", 3);
                Class<?> bridge = bridgeClass(words[0]);
                JSONArray args = b.length == 2 && b[1].startsWith("{") ? new JSONArray().put(b[1]) // synchronous: (activity, json)
                        : new JSONArray().put(b.length > 1 ? b[1] : "").put(b.length > 2 ? b[2] : "{}");
                Object result = call(bridge, b[0], args);
                printResult(result);
            }
        }
    }

    /**
     * Tries each package in order and takes the first that has the class. A fully qualified name
     * falls through to the plain lookup.
     */
    private static Class<?> bridgeClass(String name) throws ClassNotFoundException {
        for (String pkg : BRIDGE_PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
                // next package
            }
        }
        return Class.forName(name);
    }

    /**
     * Calls the named method (declared in the class or a superclass) with the JSON values as
     * arguments; Activity and Context parameters, which the JSON leaves out, get the front-most
     * activity, and FragmentManager parameters its fragment manager. Static methods are called on the
     * class, others on the object of that class an earlier `call` returned, else on the INSTANCE or
     * getInstance() of a Kotlin object or singleton, else on a new instance. Among the overloads
     * with that many arguments a public one goes first, then one whose parameters take the JSON
     * values as given (a JSON string for a String).
     */
    static Object call(Class<?> cls, String name, JSONArray json) throws Exception {
        Method best = null;
        int bestRank = -1;
        // Walks the class and its superclasses. Because only a strictly higher rank replaces best,
        // the method met first wins a tie, and subclass methods are met before superclass ones.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) for (Method m : c.getDeclaredMethods()) {
            if (!m.getName().equals(name)) continue;
            int rank = rank(m.getParameterTypes(), json);
            if (rank < 0) continue;
            // A public method adds 2, so it beats any non-public one. Within the same visibility,
            // values taken as given (1) beat conversions (0). For example, a public method needing
            // conversion ranks 2 and a private exact one ranks 1.
            rank += Modifier.isPublic(m.getModifiers()) ? 2 : 0;
            if (rank > bestRank) {
                best = m;
                bestRank = rank;
            }
        }
        if (best == null) throw new NoSuchMethodException(cls.getName() + "." + name + " with " + json.length() + " arguments");
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        // i walks the parameters and j the JSON values. A Context parameter, including an
        // Activity, takes front() and uses up no JSON value.
        for (int i = 0, j = 0; i < types.length; i++) {
            args[i] = Context.class.isAssignableFrom(types[i]) ? front()
                    : types[i] == android.app.FragmentManager.class ? front().getFragmentManager() : convert(json.get(j++), types[i]);
        }
        best.setAccessible(true);
        // Instance methods run on the object kept for cls, else on a new or singleton one, which
        // is then kept.
        Object target = Modifier.isStatic(best.getModifiers()) ? null
                : kept.containsKey(cls) ? kept.get(cls) : newInstance(cls);
        if (target != null) kept.put(cls, target);
        // A thrown exception arrives wrapped in InvocationTargetException, which run unwraps when
        // printing.
        return best.invoke(target, args);
    }

    /**
     * -1 when the parameters, Activity, Context and FragmentManager left out, are not as many as
     * the JSON values; else 1 when each parameter takes its JSON value as given, 0 when some need a
     * conversion (a name for an interface, a string for an InetAddress).
     */
    private static int rank(Class<?>[] types, JSONArray json) throws Exception {
        // Worked examples for (Activity, String, int): ["a", 3] ranks 1; ["a", "3"] ranks 0,
        // because "3" needs conversion; ["a"] ranks -1.
        int j = 0;
        boolean asGiven = true;
        for (Class<?> t : types) {
            if (Context.class.isAssignableFrom(t) || t == android.app.FragmentManager.class) continue;
            if (j == json.length()) return -1;
            Object value = json.get(j++);
            // JSON null suits any reference type. A JSON number suits numeric primitives, boxed
            // numbers and Number, but not boolean or char. Anything else is checked as a string.
            asGiven &= value == org.json.JSONObject.NULL ? !t.isPrimitive()
                    : value instanceof Boolean ? t == boolean.class || t.isAssignableFrom(Boolean.class)
                    : value instanceof Number ? t != boolean.class && t != char.class && (t.isPrimitive() || t.isAssignableFrom(Number.class) || Number.class.isAssignableFrom(t))
                    : value instanceof JSONArray ? t.isArray()
                    : value instanceof org.json.JSONObject ? Map.class.isAssignableFrom(t)
                    : t.isAssignableFrom(String.class);
        }
        // JSON values left over after the last parameter also give -1.
        return j == json.length() ? (asGiven ? 1 : 0) : -1;
    }

    /**
     * Tried in order: a static INSTANCE field, a Kotlin Companion, a static getInstance(), a
     * no-argument constructor, and finally a constructor taking a Context, which is given front().
     */
    private static Object newInstance(Class<?> cls) throws Exception {
        try {
            return cls.getField("INSTANCE").get(null); // a Kotlin object or a singleton
        } catch (NoSuchFieldException e) {
            // not one
        }
        // For a class named Companion, the enclosing class's static Companion field holds the
        // instance.
        if (cls.getSimpleName().equals("Companion")) return cls.getDeclaringClass().getField("Companion").get(null);
        try {
            return cls.getMethod("getInstance").invoke(null); // a singleton
        } catch (NoSuchMethodException e) {
            // not one
        }
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            return constructor.newInstance(front());
        }
    }

    /**
     * Order matters. Kotlin function types become printing callbacks whatever the JSON holds, JSON
     * null becomes null, and "new <class>" creates an instance for any non-String parameter before
     * the type checks below.
     */
    private static Object convert(Object value, Class<?> type) throws Exception {
        if (type.getName().startsWith("kotlin.jvm.functions.Function")) return printingCallback(type);
        if (value == org.json.JSONObject.NULL) return null;
        if (value instanceof String && ((String) value).startsWith("new ") && type != String.class) {
            return newInstance(Class.forName(((String) value).substring(4)));
        }
        if (type == InetAddress.class) return InetAddress.getByName(value.toString());
        if (type == String.class) return value.toString();
        // Numbers narrow as Java casts do; for example, 300 converted to byte gives 44.
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == short.class || type == Short.class) return ((Number) value).shortValue();
        if (type == byte.class || type == Byte.class) return ((Number) value).byteValue();
        // Booleans are passed as the JSON gave them.
        if (type == boolean.class || type == Boolean.class) return value;
        if (type.isArray() && value instanceof JSONArray) {
            JSONArray items = (JSONArray) value;
            Object array = Array.newInstance(type.getComponentType(), items.length());
            // Each element is converted with the component type, so nested arrays are handled
            // recursively.
            for (int i = 0; i < items.length(); i++) Array.set(array, i, convert(items.get(i), type.getComponentType()));
            return array;
        }
        // Enum constants are matched by exact name.
        if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), value.toString());
        if (type == Class.class) return Class.forName(value.toString());
        if (Map.class.isAssignableFrom(type) && value instanceof org.json.JSONObject) {
            HashMap<String, String> map = new HashMap<>();
            // getString turns every value into a string, so 1 becomes "1".
            for (String key : (Iterable<String>) ((org.json.JSONObject) value)::keys) map.put(key, ((org.json.JSONObject) value).getString(key));
            return map;
        }
        // A string for an interface is first tried as a class name. If no such class exists, it
        // becomes the name of a printing callback.
        if (type.isInterface() && value instanceof String && !type.isInstance(value)) {
            try {
                return newInstance(Class.forName((String) value)); // an object given by class name
            } catch (ClassNotFoundException e) {
                return printing(type, (String) value);
            }
        }
        // Anything else is passed as the org.json value itself.
        return value;
    }

    /** A callback for an interface parameter given by name: prints each call as `callback <name>.<method>(args)`. */
    private static Object printing(Class<?> type, String name) {
        // Object's equals, hashCode and toString are answered locally, so the proxy can be
        // compared, kept in maps and printed as its name.
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? name.hashCode() : name;
            }
            // Arguments are copied, so replacing them with their toJsonString text leaves the
            // caller's array unchanged.
            Object[] shown = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < shown.length; i++) { // a result object that writes itself as JSON
                Method json = shown[i] == null ? null : findMethod(shown[i].getClass(), "toJsonString");
                if (json != null) shown[i] = json.invoke(shown[i]);
            }
            System.out.println("callback " + name + "." + method.getName() + java.util.Arrays.deepToString(shown));
            // Callbacks returning boolean get false; all others get null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    private static Method findMethod(Class<?> cls, String name) {
        try {
            return cls.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** A Kotlin function argument that prints what it is called with: "callback <args>". */
    private static Object printingCallback(Class<?> type) {
        // Object's methods are answered locally. Every other call prints one argument as it is or
        // several as a list.
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "callback";
            System.out.println("callback " + (args == null ? "" : args.length == 1 ? args[0] : java.util.Arrays.toString(args)));
            return null;
        });
    }

    private static void printResult(Object result) {
        if (result != null) System.out.println("return " + result);
    }

    /** The front-most activity: the last started one that is not finishing. */
    public static Activity front() {
        while (activities.size() > 1 && activities.peek().isFinishing()) activities.pop();
        // Finished activities are popped only here, and the bottom one never is, so front returns
        // the game activity at least once start has run.
        return activities.peek();
    }

    /** The root view of the front-most window (activity, dialog or pop-up). */
    @SuppressWarnings("unchecked")
    static View frontView() throws Exception {
        // Reads the private mViews list of window roots from WindowManagerGlobal by reflection.
        // The copy keeps the loop independent of windows opening or closing.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        // The last shown root is the top window, for example a dialog over the activity. With none
        // shown, the front activity's decor view is used.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown()) return roots.get(i);
        }
        return front().getWindow().getDecorView();
    }

    private static int id(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        // The app's package is searched first, then Android's own ids. A result of 0 means neither
        // has the name.
        return id != 0 ? id : context.getResources().getIdentifier(idName, "id", "android");
    }

    /** The n-th (count[0], from 0) view with that id, depth first. */
    private static View find(View view, int id, int[] count) {
        // count is shared across the whole walk and decremented at each match, so the match seen
        // while it is 0 is returned. For example, n=1 skips the first match and returns the
        // second.
        if (view.getId() == id && count[0]-- == 0) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), id, count);
            if (found != null) return found;
        }
        return null;
    }

    static View find(String idName) throws Exception {
        int id = id(idName);
        // An unknown name gives id 0 and goes straight to the exception.
        View view = id == 0 ? null : frontView().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " in the front-most window");
        return view;
    }

    /**
     * The user sends the page of the front-most window's web view with the given form fields
     * (a query string, may be empty): its last URL is fetched with them, HTTP redirects are
     * followed, and a redirect to another scheme goes to the web view's client as a link would.
     */
    static void web(String fields) throws Exception {
        android.webkit.WebView webView = findWebView(frontView());
        if (webView == null) throw new IllegalArgumentException("no web view in the front-most window");
        String url = shadowOf(webView).getLastLoadedUrl();
        // Fields join with & when the URL already has a query, else with ?. For example, a=1 added
        // to /p?x=2 gives /p?x=2&a=1.
        if (!fields.isEmpty()) url += (url.contains("?") ? "&" : "?") + fields;
        for (int hops = 0; hops < 10; hops++) {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            System.out.println("web " + status + " " + url);
            // A response without Location ends the walk whatever its status, after the status line
            // is printed.
            if (location == null) return;
            url = location;
            if (!url.startsWith("http")) {
                // A non-http redirect is handed to the web view's client as a link the page would
                // follow. The client's return value is not used.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
                return;
            }
        }
    }

    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static void screenshot(String file) throws Exception {
        View view = frontView();
        // A view never laid out is measured at exactly 720 wide and at most 1280 high, then laid
        // out at that size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // At least 1×1, since createBitmap refuses zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Answers the front-most activity's last permission request as the user would. */
    public static void answerPermissions(boolean grant) {
        Activity activity = front();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission request");
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        // Granting also records the permission on the application, so a later check finds it
        // granted. This is why a repeated request can be answered at once.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The app that the front-most activity last started for a result answers: `ok` or `canceled`;
     * with an image file, a camera (ACTION_IMAGE_CAPTURE) writes it to the intent's EXTRA_OUTPUT
     * URI, any other app (a gallery's ACTION_PICK) returns the file's URI as the result's data. A
     * share target (in a chooser) reads what it was given and prints it.
     */
    public static void answerResult(String args) throws Exception {
        String[] p = args.split(" ", 2);
        boolean ok = p[0].equals("ok");
        Activity activity = front();
        // Takes the next started-for-result intent, so each answer consumes one request in the
        // order they were made.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) throw new IllegalStateException("no activity started for a result");
        Intent data = null;
        // For a camera, the image is copied into the EXTRA_OUTPUT URI and data stays null, as the
        // result carries no data.
        if (ok && p.length > 1 && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            android.net.Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(java.nio.file.Paths.get(p[1]), out);
            }
        } else if (ok && p.length > 1) {
            // Other apps return the file as a file: URI, made absolute so a relative path in the
            // calls file still resolves.
            data = new Intent().setData(android.net.Uri.fromFile(new java.io.File(p[1]).getAbsoluteFile()));
        }
        Intent shared = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only an accepted chooser prints what it shares. A stream is opened and its byte count
        // printed; otherwise the text is printed with newlines shown as \n to keep it on one line.
        if (ok && Intent.ACTION_CHOOSER.equals(request.intent.getAction()) && shared != null) {
            android.net.Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                try (java.io.InputStream in = activity.getContentResolver().openInputStream(stream)) {
                    System.out.println("shared " + shared.getType() + " " + stream + " (" + in.readAllBytes().length + " bytes)");
                }
            } else {
                System.out.println("shared " + shared.getType() + " " + shared.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n"));
            }
        }
        // Delivered through the shadow as the matching result for that request.
        shadowOf(activity).receiveResult(request.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Lets the main looper, background threads and timers run for the given time. */
    public static void idle(long millis) throws InterruptedException {
        // Works in slices of about 20 ms. Each slice settles, sleeps, then advances the looper
        // clock by the real time that passed. In total the clock moves at least millis forward;
        // for example, idle 10500 moves it at least 10.5 s.
        long end = System.currentTimeMillis() + millis;
        for (long last = System.currentTimeMillis(), now; last < end; last = now) {
            settle();
            Thread.sleep(20);
            now = System.currentTimeMillis();
            // the main looper's clock keeps pace, so its delayed messages are due as they would be
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
        }
        // A last settle handles whatever the final advance made due.
        settle();
    }

    /**
     * Runs the main looper, then does what the system would do with what the code asked for:
     * starts and stops services, opens started activities, and prints notification changes.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // At most five rounds. A round that started or stopped services or opened activities runs
        // again, since those may post more work; for example, an activity that starts a service on
        // create takes two rounds.
        for (int round = 0; round < 5; round++) {
            idleUntilAnswered();
            // Each new TextToSpeech instance gets onInit(SUCCESS) exactly once, and speechEngine
            // remembers the one already answered.
            android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != speechEngine) { // the speech service binds
                speechEngine = tts;
                shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
            }
            boolean more = false;
            for (Activity a : new ArrayList<>(opened.keySet())) {
                // Finished activities opened here are taken through pause, stop and destroy, so
                // their windows leave WindowManagerGlobal.
                if (a.isFinishing()) opened.remove(a).pause().stop().destroy();
            }
            // getNextStartedService consumes each intent, so every start is handled exactly once.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; more = true) {
                startService(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; more = true) {
                // A stop for a service not started here is ignored.
                ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) controller.destroy();
            }
            // Copied because openActivity pushes onto activities while this loop runs.
            for (Activity a : new ArrayList<>(activities)) {
                for (Intent intent; (intent = shadowOf(a).getNextStartedActivity()) != null; more = true) {
                    openActivity(intent);
                }
            }
            if (!more) break;
        }
        // Notification changes are printed once, after all rounds.
        printNotifications(app);
    }

    /**
     * Runs the main looper until the HTTP library's network threads have no request left (10 s
     * at most), so the answers they post to the main looper are delivered.
     */
    private static void idleUntilAnswered() {
        // Polls every 5 ms for at most 10 s. Four quiet polls in a row, with the network idle and
        // the looper empty, end the wait, which gives a new request about 20 ms to show up.
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0; // a request just added takes a moment to reach its thread
        do {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(5_000_000);
            quiet = networkBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        } while (quiet < 4 && System.currentTimeMillis() < end);
    }

    private static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A network thread that is not WAITING is taken to be handling a request.
            if (thread.getName().equals("volley-network") && thread.getState() != Thread.State.WAITING) return true;
            if (thread.getName().equals("NcUtil-adid") && thread.isAlive()) return true; // the advertising id, which requests wait for
        }
        return false;
    }

    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                // The first start creates the service; later starts reuse it and only deliver the
                // new intent through startCommand.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
                System.out.println("service started " + name);
            }
            controller.withIntent(intent).startCommand(0, 0);
        } catch (ClassNotFoundException e) {
            System.out.println("error no service " + name);
        }
    }

    private static void openActivity(Intent intent) {
        if (intent.getComponent() == null) {
            // An intent with no component is only printed and kept. Browser.open reads it from
            // lastOutside, and a VIEW intent with data is also kept for browse.
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) browserIntent = intent;
            lastOutside = intent;
            System.out.println("intent " + intent);
            return;
        }
        try {
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity a = controller.get();
            opened.put(a, controller);
            activities.push(a);
            System.out.println("activity " + a.getClass().getName());
        } catch (ClassNotFoundException e) {
            System.out.println("error no activity " + intent.getComponent().getClassName());
        }
    }

    /** The last page the code sent to a browser (an ACTION_VIEW intent that no app component takes). */
    private static Intent browserIntent;

    /**
     * The browser: loads the page the code last sent to one, follows its redirects, and hands the
     * address it ends on (the app's own scheme) to the activity whose intent filter takes it; an
     * activity of that class on top gets it as a new intent.
     */
    static void browse() throws Exception {
        if (browserIntent == null) throw new IllegalStateException("no page was sent to a browser");
        android.net.Uri uri = browserIntent.getData();
        browserIntent = null;
        // Follows redirects while the address is http or https. A page without Location ends the
        // walk with nothing opened.
        while (uri.getScheme().startsWith("http")) {
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(uri.toString()).openConnection();
            page.setInstanceFollowRedirects(false);
            System.out.println("browser " + page.getResponseCode() + " " + uri);
            String location = page.getHeaderField("Location");
            if (location == null) return;
            uri = android.net.Uri.parse(location);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The package manager picks the activity whose intent filter accepts the final URI, and
        // throws when none does.
        android.content.pm.ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (app == null) throw new IllegalStateException("no activity opens " + uri);
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        System.out.println("browser opens " + uri + " in " + app.activityInfo.name);
        Activity top = front();
        // An activity of that class already on top, and opened here, gets the intent through
        // onNewIntent instead of a second instance.
        if (top.getClass().getName().equals(app.activityInfo.name) && opened.containsKey(top)) {
            opened.get(top).newIntent(intent);
        } else {
            openActivity(intent);
        }
    }

    private static void printNotifications(Application app) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Map<Integer, String> now = new HashMap<>();
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            // Each notification is summarised as title | text | progress n/max, with indeterminate
            // added when set. For example, 40 of 100 gives progress 40/100.
            now.put(sbn.getId(), n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | progress "
                    + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)
                    + (n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) ? " indeterminate" : ""));
        }
        // Only new or changed summaries are printed. After that, ids gone since the last settle
        // are reported as removed.
        for (Map.Entry<Integer, String> e : now.entrySet()) {
            if (!e.getValue().equals(shownNotifications.get(e.getKey()))) {
                System.out.println("notification " + e.getKey() + ": " + e.getValue());
            }
        }
        for (Integer id : shownNotifications.keySet()) {
            if (!now.containsKey(id)) System.out.println("notification " + id + " removed");
        }
        // The current set becomes the baseline for the next settle.
        shownNotifications.clear();
        shownNotifications.putAll(now);
    }
}
