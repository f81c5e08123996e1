/*
 * Contract for a task run on the device. checkParam validates its extra data, and exceuteLocalTask
 * runs it and reports JSON through the callback.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/**
 * A probe task run on the device; both return an ErrorCode key.
 */
public interface ILocalTask {
    int checkParam(HashMap<String, String> extraData);

    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);
}
