/*
 * Wraps a callback so that the API log entry is closed with the result before the caller sees it.
 */
package com.sybenex.android.mop;

import androidx.annotation.NonNull;

/**
 * 공개 API 의 콜백을 감싸서, 결과가 나올 때 API 로그를 끝낸 뒤 원래 콜백에 전달한다.
 */
public final class ApiLogHelper {

    private ApiLogHelper() {
    }

    /**
     * callback 이 null 이어도 감싼 콜백을 반환한다. 이때는 로그만 끝낸다.
     */
    @NonNull
    public static NcCallback wrap(final NcCallback callback, final MetaData metaData) {
        return new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                // Logging runs first, so the end time is taken before the caller's own work
                // starts.
                ApiLogManager.get().end(result, metaData);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
    }
}
