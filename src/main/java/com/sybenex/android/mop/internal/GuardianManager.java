/*
 * Wraps five guardian-related server calls (send an email, verify an emailed code, check an age
 * limit, record an agreement, fetch policies) behind one shared instance. Each method builds its
 * request through GuardianRequest, attaches a listener and runs it with execute(meta). Every
 * listener turns an error response into NcResultBuilder.buildError, using meta's API domain, and a
 * normal response into buildSuccess of the response data. The callback may be null, and then the
 * result is dropped.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.GuardianRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

class GuardianManager {
    private static final String TAG = GuardianManager.class.getSimpleName();

    /**
     * The static initializer calls get(), which sees a null field and creates the instance, so it
     * exists as soon as the class is initialized.
     */
    private static GuardianManager mInstance = get();
    public static GuardianManager get() {
        // The synchronized re-check is a fallback; normally the static initializer has already
        // filled the field.
        if (mInstance == null) {
            synchronized (GuardianManager.class) {
                if (mInstance == null) {
                    mInstance = new GuardianManager();
                }
            }
        }

        return mInstance;
    }


    /**
     * Besides the caller's values, the request carries the SDK's current internal language code,
     * so the email content can follow it; meta must be non-null, because execute(meta) uses it
     * directly.
     */
    void sendEmail(String appCodeTwofa,String requestInfoBase64, final NcCallback callback, final MetaData meta) {
        GuardianRequest.sendEmail(appCodeTwofa,NcPlatformSdk.getLanguageCodeInternal(),requestInfoBase64, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    // meta is read again here, only on failure, so the error result carries the
                    // domain the request was sent to.
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }

    /**
     * Sends the code-verification request and completes the callback in the same way as sendEmail;
     * no language code is passed here.
     */
    void verifyCode(String appCodeTwofa,String responseInfoBase64,String emailToken, final NcCallback callback, final MetaData meta) {
        GuardianRequest.verifyEmail(appCodeTwofa,responseInfoBase64,emailToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }


    /**
     * Asks the server whether the given user meets the age limit; the answer is passed on
     * unchanged as the data of a success result.
     */
    void meetAgeLimit(String userId, final NcCallback callback, final MetaData meta) {
        GuardianRequest.meetAgeLimit(userId, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }


    /**
     * Records the user's agreement for the given pvIdx; the success result wraps whatever data the
     * server returns.
     */
    void agree(String userId, String pvIdx, final NcCallback callback, final MetaData meta) {
        GuardianRequest.agree(userId,pvIdx, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }
    /**
     * Takes no request arguments, only the callback and the meta used to execute the request and
     * build errors.
     */
    void getPolicies(final NcCallback callback, final MetaData meta) {
        GuardianRequest.getPolicies(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }).execute(meta);
    }


    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private GuardianManager() {}



}
