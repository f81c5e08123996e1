/*
 * Checks a ping request's string parameters, stores them on the instance and then runs the probe
 * on a cached thread pool through a native ping call. exceuteLocalTask calls checkParam and queues
 * a PingTask only when it returns SUCCESS. The task resolves the host on its own thread, waits two
 * seconds, pings with the stored count, size, interval and timeout, and turns the
 * semicolon-separated reply into round-trip figures and a loss rate. Whatever the outcome, the
 * task sends a JSON result to the callback when one is given and reports it through ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * PingTask reads these fields when it runs, not when it is queued, so it sees whatever checkParam
 * last stored on this instance.
 */
public class IcmpDetect implements ILocalTask {
    String host = "";
    /**
     * Defaults to 3, but a successful checkParam always overwrites it, and a missing count becomes
     * 1.
     */
    int count = 3;
    int size = 32;
    /**
     * Kept from its previous value unless a timeout strictly between 1 and 1000 is supplied.
     */
    int timeout = 1000;
    int interval = 10;

    @Override
    public int checkParam(HashMap<String, String> extraData) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");

            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if(extraData == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // Only length is checked, so "a.b" (three characters) is rejected.
        if(extraData.get("host") == null || extraData.get("host").length() < 4){
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");

            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // Any host of four or more characters is accepted here. Whether it resolves is only known
        // in PingTask.
        this.host = extraData.get("host");

        try {
            if(!extraData.containsKey("count")) {
                extraData.put("count", "1");
            }

            int tmpcount = Integer.parseInt(extraData.get("count"));
            // Accepts 1 to 200 inclusive; a non-numeric value throws NumberFormatException and is
            // reported as an invalid count by the catch below.
            if(tmpcount > 200 || (tmpcount < 1)) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");

                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            this.count = tmpcount;
        } catch(Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");

            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            if(!extraData.containsKey("size")) {
                extraData.put("size",String.valueOf(16));
            }
            int tmpsize = Integer.parseInt(extraData.get("size"));
            // Accepts 16 to 1472 bytes inclusive; a missing size has already been set to 16.
            if (tmpsize > 1472 || tmpsize < 16) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            this.size = tmpsize;

        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");

            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing timeout makes parseInt throw on null, so the catch keeps the previous
            // value; "1000" is also ignored because the bound is exclusive.
            int tm  = Integer.parseInt(extraData.get("timeout"));
            if(tm < 1000 && tm > 1) {
                timeout = tm;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // This local shadows the field, so the assignment needs this.interval; only values 2
            // to 1499 are taken.
            int interval  = Integer.parseInt(extraData.get("interval"));
            if(interval < 1500 && interval > 1) {
                this.interval = interval;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Optional timeout and interval never cause a failure.
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam param, String executeUuid, VmpCallback vmpCallback) {
        // Validation and field updates happen on the calling thread before the task is queued.
        int checkRst = checkParam(param.param);
        if(checkRst == ErrorCode.SUCCESS.getKey()) {
            // SUCCESS only means the task was queued; the ping result arrives later through the
            // callback and the report.
            ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new IcmpDetect.PingTask(
                    param,
                    executeUuid,
                    vmpCallback));

            return ErrorCode.SUCCESS.getKey();
        } else {
            return checkRst;
        }
    }

    /**
     * An inner class, so it reads host, count, size, timeout and interval from the enclosing
     * instance.
     */
    private class PingTask implements Runnable {
        String uuid;
        VmpCallback customCallback;
        LocalTaskParam rawData;
        /**
         * Written by the resolver thread and read after the two-second wait; it stays null when
         * the lookup throws.
         */
        InetAddress targetIp;
        /**
         * Starts as SUCCESS and is replaced on each failure path, then sent as code and
         * executeCode.
         */
        int resCode = ErrorCode.SUCCESS.getKey();

        PingTask(LocalTaskParam param, String taskUuid, VmpCallback callback) {
            this.rawData = param;
            this.uuid = taskUuid;
            this.customCallback = callback;
        }

        @Override
        public void run() {
            JSONObject respJsonObj = new JSONObject();
            JSONObject localtaskObj = new JSONObject();


            JSONObject contentObj = new JSONObject();
            // On the normal path, the measured time includes the fixed two-second wait, even when
            // resolution finishes at once.
            long start  = System.currentTimeMillis();
            String errMsg = "";
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();

                // Resolution runs on a separate thread so a slow lookup cannot hold this task
                // beyond the wait.
                Thread dnsThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                dnsThread.start();

                // give the resolver thread two seconds before checking it
                Thread.sleep(2000L);
                // The return still runs the finally block, so a DNS error with empty data is sent
                // and reported.
                if(dnsThread.isAlive()){
                    //parse host timeout
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");

                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errMsg = "detect failed response:null";

                    return;
                }

                if (targetIp != null) {
                    // Zero-filled payload of the validated size.
                    byte[] data = new byte[size];

                    NativeManager nm = NativeManager.getInstance();

                    String result = nm.ping(targetIp.getHostAddress(), data, count, interval, timeout);
                    if(result == null) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "detect failed response:null");
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        errMsg = "detect failed response:null";
                    } else {
                        // Each entry is one reply time, and "-1.000" marks a lost packet. For
                        // example, "12.5;-1.000;10.0" with count 3 gives rece_pkg 2, min 10.0, max
                        // 12.5, avg 11.25 and loss 33.0.
                        String[] pingResults =result.split(";");

                        float min = 0;
                        float max = 0;
                        float avg = 0 ;
                        int rece_pkg = 0;

                        for (String temp: pingResults) {
                            if (temp.length()<1 || temp.compareToIgnoreCase("-1.000") == 0)
                                continue;

                            // A non-numeric entry throws here and ends as ERROR_TASK_FAIL_UNKNOWN
                            // in the catch below.
                            float val = Float.parseFloat(temp);
                            rece_pkg++;

                            // min == 0 is treated as not yet set, so the first counted reply
                            // always becomes the minimum.
                            if (min > val || min == 0) {
                                min = val;
                            }
                            if (max < val) {
                                max = val;
                            }
                            avg += val;
                        }

                        // With no replies, min, max and avg all stay 0.
                        if (rece_pkg!= 0) {
                            avg = avg / rece_pkg;
                        }

                        float lossRate = 0.0F;
                        //get the loss rate
                        if(count != 0) {
                            // The division is on ints before the cast, so 100 / 3 gives 33, not
                            // 33.33.
                            lossRate = (float)((count - rece_pkg) * 100 / count);
                        }

                        contentObj.put("ip", this.targetIp.getHostAddress());
                        // Keeps the native reply readable with spaces in place of the separators.
                        contentObj.put("raw_info", result.replaceAll(
                                ";"," ").trim());
                        contentObj.put("min_rtt", String.valueOf(min));
                        contentObj.put("max_rtt", String.valueOf(max));
                        contentObj.put("avg_rtt", String.valueOf(avg));
                        contentObj.put("pkg_loss_rate", String.valueOf(lossRate));
                        contentObj.put("send_pkg", String.valueOf(count));
                        contentObj.put("rece_pkg", String.valueOf(rece_pkg));

                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response:%s", result));
                    }
                } else {
                    //parse host failed
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");

                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errMsg = "detect failed response:null";
                }
            } catch (Exception e) {
                // Any exception, including a failed parse or a failed JSON put, becomes an unknown
                // failure carrying the exception text.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();

                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exceptin:%s\n", e.toString()));
            } finally {
                // Runs for success, failure and the early DNS return; contentObj is empty unless
                // the ping reply was parsed.
                try {
                    localtaskObj.put("code", resCode);
                    localtaskObj.put("msg", errMsg);
                    localtaskObj.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    localtaskObj.put("data", contentObj);
                    localtaskObj.put("cmd", rawData.cmd);

                    respJsonObj.put("localTaskApi", localtaskObj);

                    // The callback is optional, but the report below is sent either way.
                    if(customCallback != null) {
                        customCallback.notifySystemInfo(respJsonObj.toString());
                    }

                    long costTime = System.currentTimeMillis() - start;
                    HashMap<String,String> reportParam = new HashMap<String,String>();

                    reportParam.put("type", this.rawData.type);
                    reportParam.put("cmd", this.rawData.cmd);
                    reportParam.put("name", this.rawData.name);
                    reportParam.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    reportParam.put("taskUuid", this.uuid);
                    // Left empty here; executeCode carries this task's result code.
                    reportParam.put("invokeCode", "");

                    reportParam.put("executeCode", String.valueOf(resCode));
                    reportParam.put("executeTime", String.valueOf(costTime));

                    reportParam.put("executeResult", contentObj.toString());

                    ReportBase.report("localTaskApi", reportParam);
                } catch (Exception e) {
                    // Failures while building or sending the result are only logged, so the caller
                    // gets no callback in that case.
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exceptin:%s", e.toString()));

                    e.printStackTrace();
                }
            }
        }
    }
}
