/*
 * One-method callback that receives a completed API call's NcResult.
 */
package com.sybenex.android.mop;

/**
 * MOP API 의 결과를 전달 받는 콜백 입니다.
 */
public interface NcCallback {
    void onCompleted(NcResult result);
}
