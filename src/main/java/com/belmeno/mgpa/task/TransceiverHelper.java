/*
 * Entry for network probe tasks from the game. Both handle methods pull the task string out of
 * their input and pass it to runTask, which checks the transceiver switch, parses the task into a
 * LocalTaskParam and starts it. Results and any start error code travel through a VmpCallback that
 * forwards to CallbackDispatcher only while the callback switch is on, so the two switches are
 * checked independently.
 */
package com.belmeno.mgpa.task;

import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.CallbackMessage;
import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.IcmpDetect;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the network probe tasks the game asks for under KogKey.TRANSCEIVER,
 * {"cmd":"icmp","type":"local","name":"…","uuid":"…","param":{"host":…}}, while the transceiver
 * feature is on; results go to the game's callback as TRANSCEIVER messages, while the
 * transceiver callback feature is on.
 */
public class TransceiverHelper {
    private static final TransceiverHelper INSTANCE = new TransceiverHelper();

    public static TransceiverHelper getInstance() {
        return INSTANCE;
    }

    public void handleKeyValueData(int key, String data) {
        if (key == KogKey.TRANSCEIVER.getKey()) {
            runTask(data);
        }
    }

    /**
     * The task sits under the decimal string of KogKey.TRANSCEIVER, "30"; a non-string value is
     * turned into text with String.valueOf.
     */
    public void handleHashMapData(HashMap data) {
        Object task = data.get(KogKey.TRANSCEIVER.getKeyStr());
        if (task != null) {
            runTask(String.valueOf(task));
        }
    }

    private void runTask(String data) {
        if (!DataRecorder.isTransceiverOpen()) {
            LogUtil.debug("transceiver is closed, task dropped");
            return;
        }
        // The callback switch is read per result, not when the task starts, so turning it off
        // silences results of tasks already running.
        VmpCallback callback = json -> {
            if (DataRecorder.isTransceiverCallbackOpen()) {
                CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.TRANSCEIVER, json));
            }
        };
        try {
            JSONObject json = new JSONObject(data);
            LocalTaskParam param = new LocalTaskParam();
            param.cmd = json.optString("cmd");
            param.type = json.optString("type");
            param.name = json.optString("name");
            JSONObject args = json.optJSONObject("param");
            // A missing "param" object leaves param.param as it is; otherwise each entry is copied
            // in as a string.
            for (Iterator<String> keys = args == null ? null : args.keys(); keys != null && keys.hasNext(); ) {
                String k = keys.next();
                param.param.put(k, args.getString(k));
            }
            // Gives TransceiverManager the app context before every task; init ignores a null
            // context.
            TransceiverManager.getInstance().init(AppUtil.getAppContext());
            // Only "icmp" is run; any other cmd is answered with ERROR_PARAM_TASK_INVALID without
            // starting anything.
            int code = "icmp".equals(param.cmd)
                    ? new IcmpDetect().exceuteLocalTask(param, json.optString("uuid"), callback)
                    : ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            if (code != ErrorCode.SUCCESS.getKey()) {
                // A start failure is reported as {"localTaskApi":{"code":c,"cmd":"…"}} through the
                // same callback, so it too is dropped while the callback switch is off.
                callback.notifySystemInfo(new JSONObject().put("localTaskApi",
                        new JSONObject().put("code", code).put("cmd", param.cmd)).toString());
            }
        } catch (JSONException e) {
            // Malformed task JSON is only logged; the game gets no callback for it.
            LogUtil.error("transceiver task invalid: " + data);
        }
    }
}
