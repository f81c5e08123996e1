/*
 * Reads the thread match rules from DataRecorder and, on each call, scans this process's threads
 * again, so threads started since the last call are included. Each group's matching thread IDs are
 * joined with commas and sent straight to VendorBridgeHelper under THREAD_TID or LIGHT_THREAD_TID.
 * Heavy and light are matched separately, so one thread can appear in both.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the game's threads named by the thread match rules, {"heavy":[name prefixes],
 * "light":[…]}, and hands their thread IDs to the vendor ("tid,tid") for core binding.
 */
public class ThreadMatchManager {
    private static final ThreadMatchManager INSTANCE = new ThreadMatchManager();

    public static ThreadMatchManager getInstance() {
        return INSTANCE;
    }

    public void refreshRules() {
        String rules = DataRecorder.getThreadMatchRules();
        try {
            JSONObject json = new JSONObject(rules);
            String heavy = match(json.optJSONArray("heavy"));
            String light = match(json.optJSONArray("light"));
            // A group with no matching thread sends nothing for that key.
            if (!heavy.isEmpty()) {
                VendorBridgeHelper.sendGameInfo(KogKey.THREAD_TID.getKey(), heavy);
            }
            if (!light.isEmpty()) {
                VendorBridgeHelper.sendGameInfo(KogKey.LIGHT_THREAD_TID.getKey(), light);
            }
            LogUtil.debug("thread rules matched heavy: %s, light: %s", heavy, light);
        } catch (JSONException | NullPointerException e) {
            LogUtil.error("thread match rules invalid: " + rules);
        }
    }

    /**
     * The IDs of this process's threads whose name starts with one of the prefixes.
     */
    private static String match(JSONArray prefixes) throws JSONException {
        StringBuilder tids = new StringBuilder();
        // Each subdirectory is one thread of this process, named by its thread ID.
        File[] tasks = new File("/proc/self/task").listFiles();
        if (prefixes == null || tasks == null) {
            return "";
        }
        for (File task : tasks) {
            String name;
            try {
                // comm holds the thread name with a trailing newline, hence trim. Linux cuts the
                // name to 15 bytes, so a longer prefix can never match. A thread that exits before
                // this read is skipped.
                name = new String(Files.readAllBytes(new File(task, "comm").toPath()), StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                continue;
            }
            for (int i = 0; i < prefixes.length(); i++) {
                // An empty prefix matches every thread. Example: with prefix "Unity" and threads
                // 1201 "UnityMain", 1205 "UnityGfx" and 1210 "Binder", the result is "1201,1205",
                // in listing order.
                if (name.startsWith(prefixes.getString(i))) {
                    tids.append(tids.length() == 0 ? "" : ",").append(task.getName());
                    // Stops at the first match, so a thread that matches several prefixes is
                    // listed once.
                    break;
                }
            }
        }
        return tids.toString();
    }
}
