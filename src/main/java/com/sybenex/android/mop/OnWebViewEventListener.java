/*
 * Callback contract that receives a custom value string raised inside the web view.
 */
package com.sybenex.android.mop;

/**
 * 웹뷰에서 발생한 custom value 이벤트를 전달 받기 위한 콜백 인터페이스
 */
public interface OnWebViewEventListener {
    void onCustomValueEvent(String customValue);
}
