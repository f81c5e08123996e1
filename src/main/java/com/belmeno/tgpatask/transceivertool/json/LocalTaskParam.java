/*
 * Holds one local task request, with its command, type, name and string parameters, and turns it
 * into a JSON string for results and reports.
 */
package com.belmeno.tgpatask.transceivertool.json;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local task as the game asked for it.
 */
public class LocalTaskParam {
    /**
     * Starts as an empty map, never null. generateJsonStr wraps it as the nested "param" object.
     */
    public HashMap<String, String> param = new HashMap<>();
    public String cmd;
    public String type;
    public String name;

    /**
     * {"cmd","type","name","param":{…}}; "{}" if it cannot be written.
     */
    public static String generateJsonStr(LocalTaskParam task) {
        try {
            return new JSONObject().put("cmd", task.cmd).put("type", task.type).put("name", task.name)
                    .put("param", new JSONObject(task.param)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
