/*
 * Routes the game's data through the helpers: each value is recorded in DataRecorder, passed to
 * the four built-in observers in their fixed order, then sent to the vendor bridge or cached while
 * it is down. Frame data only reaches the observers. Messages for the game go to one settable
 * callback, and when none is set they are logged and lost. All state sits in the singleton, and
 * the observer list never changes after construction.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub between the game and the helpers. The game's data (updateGameData, updateGameDataMap,
 * updateFrameData) is recorded, handed to the observers, and dispatched on to the vendor; data
 * dispatched before a vendor bridge connects is cached and sent again on connect. Messages for
 * the game go to the callback the game set.
 */
public class CallbackDispatcher {

    /**
     * The game's callback: key is the CallbackKey name.
     */
    public interface Callback {
        void onMessage(String key, String json);
    }

    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();
    /**
     * Iteration runs over a snapshot of the list, so the loops below are never disturbed by a
     * change to it.
     */
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();
    private volatile Callback callback;

    private CallbackDispatcher() {
        // Observers receive every datum in this order: the cloud config updater first, the
        // transceiver observer last.
        observers.add(new CloudConfigUpdater());
        observers.add(new FpsObserver());
        observers.add(new ThreadRulesObserver());
        observers.add(new TransceiverObserver());
    }

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void dispatch(CallbackMessage message) {
        // The callback is read once into a local, so a concurrent setCallback(null) between the
        // check and the call cannot null it.
        Callback cb = callback;
        if (cb != null) {
            cb.onMessage(message.key.name(), message.json);
        } else {
            LogUtil.debug("no game callback for %s: %s", message.key, message.json);
        }
    }

    /**
     * The order is record, then observers, then vendor. The int key is turned into a string here
     * and parsed back in dispatch, so it always counts as a vendor key.
     */
    public void updateGameData(int key, String value) {
        DataRecorder.saveDataInMap(key, value);
        for (DataObserver observer : observers) {
            observer.onKeyValueData(key, value);
        }
        dispatch(String.valueOf(key), value);
    }

    public void updateGameDataMap(HashMap<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Keys are recorded as the game gave them, numeric or not, before the observers and
            // the vendor see the map.
            DataRecorder.saveDataInMap(entry.getKey(), entry.getValue());
        }
        for (DataObserver observer : observers) {
            observer.onMapData(data);
        }
        dispatchGameInfo(data);
    }

    /**
     * Frame data is neither recorded nor sent to the vendor; only the observers get it.
     */
    public void updateFrameData(int key, float[] data) {
        for (DataObserver observer : observers) {
            observer.onFloatData(key, data);
        }
    }

    /**
     * One datum for the vendor; only numeric keys are vendor keys.
     */
    public void dispatch(String key, String value) {
        int intKey;
        try {
            // Example: "101" becomes 101 and is sent or cached, while "fps" is logged and dropped.
            intKey = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            LogUtil.debug("game data key %s is not for the vendor", key);
            return;
        }
        // While no bridge is connected the value goes to the cache map, which is sent again once a
        // bridge connects.
        if (VendorBridgeHelper.isConnected()) {
            VendorBridgeHelper.sendGameInfo(intKey, value);
        } else {
            DataRecorder.saveGameDataInCacheMap(intKey, value);
        }
    }

    /**
     * A batch for the vendor; keys may be numbers or numeric strings.
     */
    public void dispatchGameInfo(Map<?, String> data) {
        HashMap<String, String> batch = new HashMap<>();
        for (Map.Entry<?, String> entry : data.entrySet()) {
            // Integer keys become their decimal strings, so 5 and "5" land on the same entry.
            batch.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        // When connected, the whole batch goes out in one call, non-numeric keys included.
        // Otherwise each entry goes through dispatch, which caches numeric keys only.
        if (VendorBridgeHelper.isConnected()) {
            VendorBridgeHelper.sendGameInfoMap(batch);
        } else {
            for (Map.Entry<String, String> entry : new ArrayList<>(batch.entrySet())) {
                dispatch(entry.getKey(), entry.getValue());
            }
        }
    }
}
