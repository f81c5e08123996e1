/*
 * Answers JSON pre-download switch requests from the game. On one particular manufacturer it
 * handles them locally through a content provider and a package metadata flag; on any other device
 * it passes the request to VendorBridgeHelper. Local requests are routed by their "action" field
 * to get, set or support checks, and each answers with a JSON string such as {"state":true}. Every
 * failure path ends in an empty string rather than an exception reaching the caller.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PreDownloadSwitch {
    /**
     * Any Throwable, including bad JSON or a null manufacturer string, is printed and turned into
     * "".
     */
    public static String handleRequest(String jsonInfo) {
        try {
            // The manufacturer is lowercased before comparing, so the match ignores case.
            if ("vivo".equals(DeviceUtil.getProductManufacture().toLowerCase())) {
                return handleAction(jsonInfo);
            } else {
                return VendorBridgeHelper.getPreDownloadSwitch(jsonInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unparseable input throws JSONException, which handleRequest catches; an unknown or missing
     * action returns "".
     */
    private static String handleAction(String jsonInfo) throws JSONException {
        JSONObject obj = new JSONObject(jsonInfo);
        String action = obj.optString("action", "");
        switch (action) {
            case "setState":
                // A missing or non-boolean "state" is read as false, so the switch is turned off.
                return setSwitchState(obj.optBoolean("state", false));
            case "getState":
                return getSwitchState();
            case "isSupport":
                return isSupported();
            default:
                return "";
        }
    }

    /**
     * Reads the switch for this game's package from the provider's first row. Column 0 equal to 1
     * means on, and any other value means off. An empty cursor, a RemoteException or a JSON error
     * gives "".
     */
    public static String getSwitchState() {
        String switchStatusQuery = "content://com.vivo.game.idle.predownload/pre_download?query=switchStatus&pkgName=" + AppUtil.getGamePackageName();
        ContentProviderClient client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
        Uri uri = Uri.parse(switchStatusQuery);
        Cursor cursor = null;

        try {
            cursor = client.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                boolean isOn = cursor.getInt(0) == 1;

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", isOn);
                    return obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // Both closes run in finally, so the cursor and client are released even on the early
            // return inside the try.
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }

        return "";
    }

    /**
     * Reads an integer flag from the meta-data of a named package. It reports true only when the
     * flag equals 1. If that package is not installed, the value stays 0 and the result is
     * {"state":false}.
     */
    public static String isSupported() throws JSONException {
        PackageManager packageManager = AppUtil.getAppContext().getPackageManager();
        int supportValue = 0;

        try {
            supportValue = packageManager.getApplicationInfo("com.vivo.game", PackageManager.GET_META_DATA).metaData.getInt("SUPPORT_TGPA_DOWNLOAD");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean isSupport = 1 == supportValue;
        JSONObject obj = new JSONObject();
        obj.put("state", isSupport);
        return obj.toString();
    }

    /**
     * Writes "1" or "0" with the game's package name, then re-queries with getSwitchState. The
     * reply therefore shows the state the provider actually stored, not the requested value.
     */
    public static String setSwitchState(boolean on) {
        ContentProviderClient client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");

        try {
            Uri data = Uri.parse("content://com.vivo.game.idle.predownload/pre_download?");
            ContentValues contentValues = new ContentValues();
            contentValues.put("switchStatus", on ? "1" : "0");
            contentValues.put("pkgName", AppUtil.getGamePackageName());
            client.update(data, contentValues, null, null);
            return getSwitchState();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }

        return "";
    }

}
