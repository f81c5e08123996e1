/*
 * Takes untyped varargs in and returns an untyped result, so callers must cast both.
 */
package com.sybenex.android.mop.internal;

/**
 * SDK 내부 모듈 간 결과 전달용 콜백. 인자의 구성은 InternalCallbackHelper.CallbackId 별로 정해진다.
 */
public interface InternalCallback {
    Object callback(Object... data);
}
