/*
 * Connects the SDK to a vendor game service over SocketClient and moves data both ways.
 * checkAvailableVendorBridge tries bridge types on a background thread and sets availableType on
 * success. Every send and query afterwards checks that availableType is a socket type. Before a
 * connection, or after onBroken resets it to NONE, data is silently dropped and queries give null.
 * Pushes from the service reach the ServerConnectionListener through the receiver adapter.
 */
package com.belmeno.mgpa.vendor;

import android.content.Context;

import com.belmeno.mgpa.gradish.ModuleNames;
import com.belmeno.mgpa.gradish.SocketClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a vendor game service the game can talk to, and routes data both ways. Off the device
 * only the socket services are reached (through SocketClient); the vendors' binder services are
 * reported as not available.
 */
public class VendorBridgeManager {
    /**
     * Longest wait for an answer to getSystemData before it gives null.
     */
    private static final long QUERY_TIMEOUT_MS = 500;
    private static final String SSP_HARDWARE = "SspHardware";
    /**
     * Indexed by slot; only slots 1 and 2 are ever sent, and a slot outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] configData = new String[3];
    private static IVendorBridge.LogTool logTool;
    private static IVendorBridge.OSTool osTool;
    /**
     * Written by the connect thread and by onBroken, and read by any caller.
     */
    private static volatile VendorBridgeType availableType = VendorBridgeType.NONE;

    /**
     * Config strings for the service, slot 1 or 2; sent when a bridge connects.
     */
    public static void setConfigData(int slot, String data) {
        configData[slot] = data;
    }

    public static void setProxyUtils(IVendorBridge.LogTool log, IVendorBridge.OSTool os) {
        logTool = log;
        osTool = os;
    }

    /**
     * Tries the types in order on a thread of its own (all socket types when types is null); the
     * first that connects wins: onConnectSuccess, then onConnectFinished. Otherwise onConnectFail.
     */
    public static void checkAvailableVendorBridge(Context context, ArrayList<VendorBridgeType> types, final ServerConnectionListener listener) {
        final List<VendorBridgeType> order = types != null ? types
                : Arrays.asList(VendorBridgeType.SOCKET, VendorBridgeType.KOGSOCKET, VendorBridgeType.VIVO_SOCKET);
        new Thread(() -> {
            for (VendorBridgeType type : order) {
                // Non-socket types fail at once and are logged as not available, so a list of
                // binder types alone ends in onConnectFail.
                if (type.isSocket() && SocketClient.getInstance().connect(receiver(listener))) {
                    // Set before the config and listener callbacks, so data sent from
                    // onConnectSuccess already passes the socket check.
                    availableType = type;
                    for (int slot = 1; slot < configData.length; slot++) {
                        if (configData[slot] != null) {
                            // Each config goes as "slot:data", e.g. "1:abc" for slot 1; slot 0 is
                            // skipped by the loop.
                            SocketClient.getInstance().sendMessage(SocketClient.TYPE_CONFIG, slot + ":" + configData[slot], 0);
                        }
                    }
                    log("vendor bridge connected: " + type.getName() + " on " + (osTool == null ? "" : osTool.getBrand()));
                    listener.onConnectSuccess(type);
                    listener.onConnectFinished();
                    return;
                }
                log("vendor bridge not available: " + type.getName());
            }
            listener.onConnectFail();
        }, ModuleNames.initHandlerName).start();
    }

    private static SocketClient.Receiver receiver(final ServerConnectionListener listener) {
        return new SocketClient.Receiver() {
            @Override
            public void onPush(String key, String value) {
                // Known names become VendorKey events, e.g. "SuperResolution"; anything else,
                // including case variants, goes to the string overload.
                VendorKey vendorKey = VendorKey.getByKeyStr(key);
                if (vendorKey != null) {
                    listener.onUpdatePhoneInfo(vendorKey, value);
                } else {
                    listener.onUpdatePhoneInfo(key, value);
                }
            }

            @Override
            public void onBroken() {
                // Reset first, so sends and queries stop before the listener hears of the break.
                availableType = VendorBridgeType.NONE;
                listener.onConnectionBroken();
            }
        };
    }

    private static void log(String msg) {
        if (logTool != null) {
            logTool.debug(msg);
        }
    }

    public static VendorBridgeType getAvailableVendorBridgeType() {
        return availableType;
    }

    public static void updateGameInfo(HashMap<Integer, String> data) {
        send(SocketClient.TYPE_GAME_INFO, data);
    }

    public static void updateGameInfo(int key, String value) {
        HashMap<Integer, String> data = new HashMap<>();
        data.put(key, value);
        send(SocketClient.TYPE_GAME_INFO, data);
    }

    public static void updateGameInfoToSSP(HashMap<Integer, String> data) {
        if (isSSPAvailable()) {
            send(SocketClient.TYPE_SSP_INFO, data);
        }
    }

    public static void updateGameInfoToSSP(int key, String value) {
        HashMap<Integer, String> data = new HashMap<>();
        data.put(key, value);
        updateGameInfoToSSP(data);
    }

    private static void send(int type, HashMap<Integer, String> data) {
        if (!availableType.isSocket()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Integer keys become decimal string JSON keys, e.g. {5:"60"} becomes {"5":"60"}.
            for (Map.Entry<Integer, String> entry : data.entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            // A JSONException drops the whole batch rather than sending part of it.
            return;
        }
        SocketClient.getInstance().sendMessage(type, json.toString(), 0);
    }

    public static String getSystemData(VendorKey key, String param) {
        return getSystemData(key.getKeyStr(), param);
    }

    /**
     * The service's answer, or null with no bridge or no answer in time.
     */
    public static String getSystemData(String keyStr, String param) {
        if (!availableType.isSocket()) {
            return null;
        }
        try {
            return SocketClient.getInstance().query(keyStr, param, QUERY_TIMEOUT_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * The socket services also take the SSP channel.
     */
    public static boolean isSSPAvailable() {
        return availableType.isSocket();
    }

    public static String getSSPHardwareData() {
        String data = getSystemData(SSP_HARDWARE, "");
        // Maps no answer to "", so callers need no null check.
        return data == null ? "" : data;
    }
}
