package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs frame-interpolation and super-resolution queries over whichever vendor bridge is available.
 * Asynchronous replies are read from the two static queues below.
 */
public abstract class VendorBridgeHelper2 {
    /**
     * Asynchronous replies are taken from the head of this queue with a 500 ms timeout.
     * queryVendor clears it before each query, but calling queryFrameInterpolation directly skips
     * that clear.
     */
    public static LinkedBlockingDeque<String> frameInterpolationQueue = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> superResolutionQueue = new LinkedBlockingDeque<>();
    /**
     * Always returns a JSON string with "code". If anything throws, or the key is neither of the
     * two handled ones, "msg" stays "run exception!".
     */
    public static String queryVendor(VendorKey vendorKey,String parameter){
        JSONObject resultData = new JSONObject();
        try{
            resultData.put("code", vendorKey.getKey());
            resultData.putOpt("msg", "run exception!");
            switch(vendorKey){
                case FrameInterpolation:
                    // Clearing first stops a late reply to an earlier, timed-out query from being
                    // taken as this query's answer.
                    frameInterpolationQueue.clear();
                    resultData = queryFrameInterpolation(parameter);
                    break;
                case SuperResolution:
                    superResolutionQueue.clear();
                    resultData = querySuperResolution(parameter);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return resultData.toString();
    }
    /**
     * Returns "code" and "msg", plus "body" only on success. The feature flag is checked before
     * the parameter.
     */
    public static  JSONObject querySuperResolution(String parameter) throws InterruptedException, JSONException {
        JSONObject resultData = new JSONObject();
        VendorKey vendorKey = VendorKey.SuperResolution;
        resultData.put("code",vendorKey.getKey());
        if(!DataRecorder.FeatureStatus.superResolution)
        {
            resultData.put("msg","cloud config is closed!");
            return resultData;
        }
        if(StringUtil.isEmpty(parameter)){
            resultData.put("msg","param is is null");
            return resultData;
        }

        VendorBridgeType vendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();
        boolean isAsync = false;
        // Socket bridges always answer through superResolutionQueue, not through the return value.
        if(vendorBridgeType == VendorBridgeType.VIVO_SOCKET||vendorBridgeType == VendorBridgeType.KOGSOCKET||vendorBridgeType == VendorBridgeType.SOCKET){
            isAsync = true;
            SocketClient.getInstance().sendMessage(12,parameter, 50L);
        }
        // Binder bridges only answer asynchronously for switch-state requests
        if((vendorBridgeType == VendorBridgeType.VIVO_BINDER||vendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER)
                && parameter.contains("setSwitchState")){
            isAsync = true;
            VendorBridgeHelper.sendGameInfo(vendorKey.getKey(), StringUtil.quoteJsonString(parameter));
            // The async branch below always overwrites this "msg".
            resultData.put("msg","get result success!");
        }
        if(isAsync){
            // Blocks up to 500 ms, and null means no reply arrived in time. A reply that is not
            // valid JSON throws JSONException to the caller.
            String asyncResultStr = superResolutionQueue.pollFirst(500L, TimeUnit.MILLISECONDS);
            if(asyncResultStr == null){
                resultData.put("msg","get result async fail");
            }
            else{
                resultData.put("msg","get result async success!");
                resultData.put("body",new JSONObject(asyncResultStr));
            }
        }
        else{
            // Used for every other bridge type, and for binder bridges when the parameter has no
            // "setSwitchState". The reply string is wrapped under the key's string name.
            String sMsg = VendorBridgeHelper.getSystemData(vendorKey,parameter);
            JSONObject bodyData = new JSONObject();

            if(sMsg == null){
                resultData.put("msg","get result sync fail");
            }
            else{
                resultData.put("msg","get result sync success!");
                bodyData.put(vendorKey.getKeyStr(), sMsg);
                resultData.put("body",bodyData);
            }
        }
        return resultData;
    }
    /**
     * Same flow as querySuperResolution, but it sends message 11 and reads
     * frameInterpolationQueue.
     */
    public static  JSONObject queryFrameInterpolation(String parameter) throws InterruptedException, JSONException {
        JSONObject resultData = new JSONObject();
        VendorKey vendorKey = VendorKey.FrameInterpolation;
        resultData.put("code",vendorKey.getKey());
        if(!DataRecorder.FeatureStatus.frameInterpolation)
        {
            resultData.put("msg","cloud config is closed!");
            return resultData;
        }
        if(StringUtil.isEmpty(parameter)){
            resultData.put("msg","param is is null");
            return resultData;
        }
        VendorBridgeType vendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();
        boolean isAsync = false;
        if(vendorBridgeType == VendorBridgeType.VIVO_SOCKET||vendorBridgeType == VendorBridgeType.KOGSOCKET||vendorBridgeType == VendorBridgeType.SOCKET){
            isAsync = true;
            SocketClient.getInstance().sendMessage(11,parameter, 50L);
        }
        // Binder bridges only answer asynchronously for switch-state requests
        if((vendorBridgeType == VendorBridgeType.VIVO_BINDER||vendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER)
                && parameter.contains("setSwitchState")){
            isAsync = true;
            VendorBridgeHelper.sendGameInfo(vendorKey.getKey(), StringUtil.quoteJsonString(parameter));
        }
        if(isAsync){
            String asyncResultStr = frameInterpolationQueue.pollFirst(500L, TimeUnit.MILLISECONDS);
            if(asyncResultStr == null){
                resultData.put("msg","get result async fail");
            }
            else{
                resultData.put("msg","get result async success!");
                resultData.put("body",new JSONObject(asyncResultStr));
            }
        }
        else{
            String sMsg = VendorBridgeHelper.getSystemData(vendorKey,parameter);
            JSONObject bodyData = new JSONObject();
            if(sMsg == null){
                resultData.put("msg","get result sync fail");
            }
            else{
                resultData.put("msg","get result sync success!");
                bodyData.put(vendorKey.getKeyStr(), sMsg);
                resultData.put("body",bodyData);
            }
        }
        return resultData;
    }
}
