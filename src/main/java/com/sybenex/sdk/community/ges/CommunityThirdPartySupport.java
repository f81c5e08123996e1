/*
 * Connects a native game engine to Android text-to-speech, voice recording and runtime permission
 * prompts. The engine calls the public methods. Most text-to-speech and recording work is posted
 * to the main looper through execute, so it runs later and in call order. Results come back
 * through ttsCallback, voiceCallback and the permission lambda, which log each event and pass it
 * on to a matching native method. The shared state is textToSpeech: initTTS creates it and
 * destroyTTS clears it, and the speech methods do nothing while it is null.
 */
package com.sybenex.sdk.community.ges;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.PurpleCommunityCore;
import com.sybenex.sdk.community.recoder.CVoiceRecorder;
import com.sybenex.sdk.community.recoder.VoiceRecordManager;
import com.sybenex.sdk.community.tts.CTextToSpeech;
import com.sybenex.sdk.community.tts.CTextToSpeechKt;
import com.sybenex.sdk.community.tts.TTSModel;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;
import com.sybenex.sdk.community.utils.gson.GsonUtils;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

import java.util.Arrays;
import java.util.List;

public class CommunityThirdPartySupport {
    private static final String TAG = "CommunityThirdPartySupport";
    /**
     * Bound to the main looper, so every posted task runs on the UI thread in the order it was
     * posted.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Only queues the task and returns, so the caller never waits for it or sees its exceptions.
     */
    private void execute(Runnable runnable) {
        if (null != mainThreadHandler) {
            mainThreadHandler.post(runnable);
        }
    }

    public String getVoiceTTS() {
        // An empty string, not JSON, is returned while the engine is not yet created or has been
        // destroyed.
        String voice = "";
        if (textToSpeech != null) {
            // This reads textToSpeech on the caller's thread without posting, so right after
            // initTTS it can still be null because the creation task has not run yet.
            voice = GsonUtils.INSTANCE.gson().toJson(CTextToSpeechKt.toTextToSpeechVoiceInfo(textToSpeech.getVoice()));
        }

        return voice;
    }

    public String getVoicesTTS() {
        String voices = "";
        if (textToSpeech != null) {
            voices = GsonUtils.INSTANCE.gson().toJson(CTextToSpeechKt.toTextToSpeechVoiceInfoList(textToSpeech.getVoices()));
        }
        return voices;
    }

    public void initTTS() {
        initTTS(PurpleCommunityCore.getContext());
    }

    // VoiceToText Permission

    public void requestRecordAudioFilePermissions() {
        List<String> permissions = PermissionUtils.getRecordAudioPermissions();
        // The whole list is turned into an array and shown under the speech-to-text feature name
        // taken from string resources.
        requestRuntimePermissions(permissions.toArray(new String[permissions.size()]), PurpleCommunityCore.getContext().getString(R.string.nc2_permission_feature_name_stt));
    }

    public void requestRuntimePermissions(String[] permissions) {
        // An empty feature name is passed when the caller gives none.
        requestRuntimePermissions(permissions, "");
    }

    /**
     * Stays null until the task posted by initTTS runs. The posted tasks use it on the main
     * thread, but the getters and setVoiceTTS read it on whatever thread calls them.
     */
    private CTextToSpeech textToSpeech = null;
    /**
     * Each event keeps the key that startTTS passed in, so the native side can tell which
     * utterance started, finished or failed.
     */
    private CTextToSpeech.TextToSpeechCallback ttsCallback = new CTextToSpeech.TextToSpeechCallback() {

        @Override
        public void onDone(String key) {
            CLog.d(TAG, "ttsCallback onDone()" + key);
            nativeTTSOnDone(key);
        }

        @Override
        public void onError(String key, int errorCode, String errorMsg) {
            CLog.e(TAG, "ttsCallback onError() error : " + errorCode + " | errorMsg : " + errorMsg + " | key : " + key);
            nativeTTSOnError(key, errorCode, errorMsg);
        }

        @Override
        public void onInit() {
            CLog.d(TAG, "ttsCallback onInit()");
            nativeTTSOnInit();
        }

        @Override
        public void onSetVoice() {
            CLog.d(TAG, "ttsCallback onSetVoice()");
            nativeTTSOnSetVoice();
        }

        @Override
        public void onStart(String key) {
            CLog.d(TAG, "ttsCallback onStart()" + key);
            nativeTTSOnStart(key);
        }
    };

    public void initTTS(Context context) {
        // Creation is deferred to the main thread. Calls made before this task runs find
        // textToSpeech null and are skipped.
        execute(() -> textToSpeech = new CTextToSpeech(context, ttsCallback));
    }

    public void requestRuntimePermissions(String[] permissions, String featureName) {
        // The prompt uses the engine's context, not the core context. Native code gets back only
        // one granted flag, and the permission list is only logged.
        PermissionUtils.checkRuntimePermissions(GameEngineUtils.findEngineContext(), permissions, featureName, granted -> {
            CLog.d(TAG, "requestRuntimePermissions (permissions=" + Arrays.toString(permissions) + ")");
            nativeRequestPermissionsResult(granted);
        });
    }

    /**
     * These are bound through JNI. A call before the native library registers them throws
     * UnsatisfiedLinkError.
     */
    private native void nativeRequestPermissionsResult(boolean granted);

    private native void nativeTTSOnDone(String params);

    private native void nativeTTSOnError(String params, int errorCode, String errorMsg);

    private native void nativeTTSOnInit();

    private native void nativeTTSOnSetVoice();

    private native void nativeTTSOnStart(String params);

    private native void nativeVoiceRecordError(int errorCode, String errorMsg);

    private native void nativeVoiceRecordResult(String filePath);

    public void destroyTTS() {
        execute(() -> {
            if (textToSpeech != null) {
                // Releasing and then nulling means any startTTS or stopTTS posted afterwards
                // becomes a no-op.
                textToSpeech.onDestroy();
                textToSpeech = null;
            }
        });
    }

    public boolean isVoiceRecord() {
        // This is read directly from the singleton, so a start that is still queued on the main
        // thread is not reflected yet.
        return VoiceRecordManager.INSTANCE.isRecording();
    }

    public void requestRuntimePermission(String permission) {
        // Wraps one permission in an array and uses an empty feature name.
        requestRuntimePermissions(new String[]{permission});
    }

    public void setVoiceTTS(String voiceName) {
        if (textToSpeech != null) {
            // Unlike speak and stop, this runs on the caller's thread without being posted.
            textToSpeech.setVoice(voiceName);
        }
    }

    public void startTTS(String key, String message) {
        execute(() -> {
            if (textToSpeech != null) {
                textToSpeech.speak(new TTSModel<>(key, message));
            }
        });
    }

    /**
     * onStarted only logs. Native code hears only of a failure, through nativeVoiceRecordError, or
     * of success, through the file path given to onSucceed.
     */
    private CVoiceRecorder.Callback voiceCallback = new CVoiceRecorder.Callback() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            CLog.e(TAG, "voiceCallback onError() error : " + errorCode + " | errorMsg : " + errorMessage);
            nativeVoiceRecordError(errorCode, errorMessage);
        }

        @Override
        public void onStarted() {
            CLog.d(TAG, "voiceCallback onStarted()");
        }

        @Override
        public void onSucceed(String src) {
            CLog.d(TAG, "voiceCallback onSucceed() filePath : " + src);
            nativeVoiceRecordResult(src);
        }
    };

    public void startVoiceRecord(String filePath) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The recorder uses the core context, not the engine context that the permission
                // prompts use.
                VoiceRecordManager.INSTANCE.start(PurpleCommunityCore.getContext(), filePath, voiceCallback);
                CLog.d(TAG, "startVoiceRecord filePath : " + filePath);
            }
        });
    }

    public void stopTTS() {
        execute(() -> {
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
        });
    }

    public void stopVoiceRecord() {
        execute(new Runnable() {
            @Override
            public void run() {
                // Because stop is also posted, it runs after any start queued before it.
                VoiceRecordManager.INSTANCE.stop();
            }
        });
    }
}
