/*
 * Keeps process-wide billing run state in one lazily created instance. It holds a general running
 * flag with the method name that set it, a separate repeated-purchase flag with its own method
 * name, and a per-domain table of running flags keyed by int. Callers raise flags before work and
 * lower them after. They can then ask whether any domain is running, any from a given set, or any
 * outside a given set. Both setRunning and putRunningStatus write latestRunningMethod, so
 * getRunningMethod reports whichever of them ran last.
 */
package com.sybenex.android.mop.billing;

import android.util.SparseBooleanArray;

import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.utils.LogUtils;

/** 결제 모듈에 현재 상태를 저장하는 객체입니다. */
public class BillingStatus {

    private static final String TAG = "BillingStatus";

    private static BillingStatus mInstance = null;

    /**
     * Null is checked outside the lock and again inside it. Only a thread that still sees null
     * under the lock constructs, so at most one instance is ever built.
     */
    public static BillingStatus getInstance() {
        if (mInstance == null) {
            synchronized (BillingStatus.class) {
                if (mInstance == null) {
                    mInstance = new BillingStatus();
                }
            }
        }
        return mInstance;
    }

    private BillingStatus() { }

    private boolean isRunning = false;
    private boolean isPurchaseRepeatedlyRunning = false;
    private String latestRunningMethod = null;
    private String latestPurchaseRepeatedlyRunningMethod = null;
    /** 도메인별 실행 상태 */
    private SparseBooleanArray storedStatusArray = new SparseBooleanArray();

    public void setRunning(boolean isRunning) {
        setRunning(isRunning, null);
    }

    public void setRunning(boolean isRunning, String method) {
        // Clearing the flag also clears the method name, so the name is kept only while running.
        this.latestRunningMethod = isRunning ? method : null;
        this.isRunning = isRunning;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public String getRunningMethod() {
        return latestRunningMethod;
    }

    /**
     * Scans every stored domain without stopping early and logs the result so far before each key.
     * It is false for an empty table or all-false flags, and true if any flag is true.
     */
    public boolean isRunningStatus() {
        boolean isRunning = false;
        for (int i = 0; i < storedStatusArray.size(); i++) {
            final int key = storedStatusArray.keyAt(i);
            LogUtils.d(TAG, "isRunningStatus-> key: " + key + ", runningAtLeast: " + isRunning);
            boolean status = storedStatusArray.get(key);
            if (status) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    public void putRunningStatus(int domain, boolean status) {
        storedStatusArray.put(domain, status);
        // Overwrites the latest method with the domain's name even when status is false, replacing
        // any name setRunning stored.
        this.latestRunningMethod = NcDomain.valueOf(domain).name();
    }

    public boolean isRunningStatus(int domain) {
        // A domain never put reads as false.
        return storedStatusArray.get(domain, false);
    }

    /**
     * True only for a domain that is both running and listed. With {1:true, 2:false}, passing (2,
     * 3) gives false and passing (1) gives true; no arguments always gives false.
     */
    public boolean isRunningStatusInDomains(int... domain) {
        boolean isRunning = false;
        for (int i = 0; i < storedStatusArray.size(); i++) {
            final int key = storedStatusArray.keyAt(i);
            LogUtils.d(TAG, "isRunningStatusInDomains-> key: " + key + ", runningAtLeast: " + isRunning);
            boolean status = storedStatusArray.get(key);
            if (status) {
                for (int targetDomain : domain) {
                    if (key == targetDomain) {
                        isRunning = true;
                        break;
                    }
                }
            }
        }

        return isRunning;
    }

    /**
     * True if any running domain is not excluded. With {1:true, 4:true}, excluding 1 still gives
     * true because of 4, while excluding 1 and 4 gives false. No arguments behaves like
     * isRunningStatus().
     */
    public boolean isRunningStatusWithoutExceptDomains(int... exceptDomain) {
        boolean isRunning = false;
        for (int i = 0; i < storedStatusArray.size(); i++) {
            final int key = storedStatusArray.keyAt(i);
            LogUtils.d(TAG, "isRunningStatusWithoutExceptDomains-> key: " + key + ", runningAtLeast: " + isRunning);
            boolean status = storedStatusArray.get(key);
            if (status) {
                boolean isExist = false;
                for (int targetDomain : exceptDomain) {
                    if (key == targetDomain) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    public boolean isPurchaseRepeatedlyRunning() {
        return isPurchaseRepeatedlyRunning;
    }

    /**
     * Unlike setRunning, this leaves the stored method name as it was, so the earlier name can
     * still be read after the flag is cleared.
     */
    public void setPurchaseRepeatedlyRunning(boolean isPurchaseRepeatedlyRunning) {
        this.isPurchaseRepeatedlyRunning = isPurchaseRepeatedlyRunning;
    }

    public void setPurchaseRepeatedlyRunning(boolean isPurchaseRepeatedlyRunning, String latestPurchaseRepeatedlyRunningMethod) {
        this.isPurchaseRepeatedlyRunning = isPurchaseRepeatedlyRunning;
        this.latestPurchaseRepeatedlyRunningMethod = latestPurchaseRepeatedlyRunningMethod;
    }

    public String getPurchaseRepeatedlyRunningMethod() {
        return latestPurchaseRepeatedlyRunningMethod;
    }

    public void setPurchaseRepeatedlyRunningMethod(String purchaseRepeatedlyRunningMethod) {
        this.latestPurchaseRepeatedlyRunningMethod = purchaseRepeatedlyRunningMethod;
    }
}
