/*
 * Queries and toggles the vendor's frame interpolation and super resolution abilities. Every
 * public call builds a method request. query maps the ability type to its VendorKey, sends the
 * request through VendorBridgeHelper and pulls the int result out of the reply, folding every
 * missing piece into VENDOR_NO_RESULT (-1). setSwitchOn and setSwitchOff further turn that int
 * into a SuperFrameErrorCode.
 */
package com.belmeno.mgpa.superframe.vendor;

import com.belmeno.mgpa.gradish.VendorBridgeHelper;
import com.belmeno.mgpa.superframe.SuperFrameErrorCode;
import com.belmeno.mgpa.superframe.SwitchState;
import com.belmeno.mgpa.superframe.VendorAbilityType;
import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the vendor about an ability through VendorBridgeHelper with {"method":"isSupported" |
 * "getSwitchState" | "setSwitchState","state":0|1}; the vendor answers {"result":n}.
 */
public class VendorAbilitySwitcher {

    /**
     * 1 supported, 0 not, or a negative SuperFrameErrorCode.
     */
    public int isSupported(VendorAbilityType type) throws InterruptedException, JSONException {
        return query(type, new JSONObject().put("method", "isSupported"));
    }

    /**
     * The SwitchState value, or a negative SuperFrameErrorCode.
     */
    public int getSwitchState(VendorAbilityType type) throws InterruptedException, JSONException {
        return query(type, new JSONObject().put("method", "getSwitchState"));
    }

    public SuperFrameErrorCode setSwitchOn(VendorAbilityType type) throws InterruptedException, JSONException {
        return setSwitchState(type, SwitchState.ON.getState());
    }

    public SuperFrameErrorCode setSwitchOff(VendorAbilityType type) throws InterruptedException, JSONException {
        return setSwitchState(type, SwitchState.OFF.getState());
    }

    private SuperFrameErrorCode setSwitchState(VendorAbilityType type, int state) throws InterruptedException, JSONException {
        int result = query(type, new JSONObject().put("method", "setSwitchState").put("state", state));
        // -1 is checked first because it means no answer at all, which must not be read as a
        // refusal.
        if (result == SuperFrameErrorCode.VENDOR_NO_RESULT.getCode()) {
            return SuperFrameErrorCode.VENDOR_NO_RESULT;
        }
        // Only 0 counts as success; any other answer, e.g. 1 or -3, is reported as VENDOR_REFUSED.
        return result == 0 ? SuperFrameErrorCode.SUCCESS : SuperFrameErrorCode.VENDOR_REFUSED;
    }

    private int query(VendorAbilityType type, JSONObject param) throws InterruptedException, JSONException {
        // Every type but VendorFrameInterpolation maps to SuperResolution.
        VendorKey key = type == VendorAbilityType.VendorFrameInterpolation ? VendorKey.FrameInterpolation : VendorKey.SuperResolution;
        JSONObject body = new JSONObject(VendorBridgeHelper.queryVendor(key, param.toString())).optJSONObject("body");
        // An asynchronous reply is keyed by the key's code, a synchronous one by its name.
        String reply = body == null ? null : body.optString(String.valueOf(key.getKey()), body.optString(key.getKeyStr(), null));
        if (reply == null) {
            return SuperFrameErrorCode.VENDOR_NO_RESULT.getCode();
        }
        // A reply without an int "result" also gives -1, e.g. {"ok":true}.
        return new JSONObject(reply).optInt("result", SuperFrameErrorCode.VENDOR_NO_RESULT.getCode());
    }
}
