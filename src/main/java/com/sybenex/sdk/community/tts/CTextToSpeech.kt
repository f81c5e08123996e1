/*
 * Constructing the wrapper starts the speech engine, and its init status and each utterance's
 * start, done and error events then reach the single TextToSpeechCallback passed in. A TTSModel's
 * key travels as the utterance id, so every event names its request. An empty key marks errors
 * tied to no utterance, such as a failed init or an unknown voice. onDestroy shuts the engine
 * down. The top-level functions turn Voice objects into TextToSpeechVoiceInfo records sorted by
 * name.
 */
package com.sybenex.sdk.community.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import com.sybenex.sdk.community.utils.CLog

/**
 * The platform speech engine with its events turned into TextToSpeechCallback calls.
 */
class CTextToSpeech(context: Context, private val callback: TextToSpeechCallback) {
    interface TextToSpeechCallback {
        fun onDone(key: String)
        fun onError(key: String, errorCode: Int, errorMsg: String)
        fun onInit()
        fun onSetVoice()
        fun onStart(key: String)
    }

    /**
     * The engine initializes asynchronously, so this status listener runs after construction;
     * calls made before onInit arrives fail and are reported through onError.
     */
    private val textToSpeech: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        if (status == TextToSpeech.SUCCESS) callback.onInit() else callback.onError("", status, "Engine could not be initialized.")
    }

    init {
        textToSpeech.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) = callback.onStart(utteranceId)

            override fun onDone(utteranceId: String) = callback.onDone(utteranceId)

            // The one-argument onError is still abstract in UtteranceProgressListener, so it must
            // be overridden; it carries no error code, so the generic TextToSpeech.ERROR is
            // reported.
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) = callback.onError(utteranceId, TextToSpeech.ERROR, "Speech failed.")

            override fun onError(utteranceId: String, errorCode: Int) = callback.onError(utteranceId, errorCode, "Speech failed.")
        })
    }

    fun getVoice(): Voice? = textToSpeech.voice

    /**
     * A null set from the engine becomes empty, so setVoice then finds no voice and reports
     * onError.
     */
    fun getVoices(): Set<Voice> = textToSpeech.voices ?: emptySet()

    /**
     * Picks the installed voice of that name; an unknown name is reported through onError.
     */
    fun setVoice(voiceName: String?) {
        val voice = getVoices().firstOrNull { it.name == voiceName }
        if (voice != null && textToSpeech.setVoice(voice) == TextToSpeech.SUCCESS) {
            callback.onSetVoice()
        } else {
            callback.onError("", TextToSpeech.ERROR, "Voice not available : $voiceName")
        }
    }

    /**
     * Replaces whatever is being spoken; the model's key is the utterance id.
     */
    fun speak(model: TTSModel<*>) {
        // Any message type is spoken through its toString, and QUEUE_FLUSH drops whatever was
        // still queued.
        val result = textToSpeech.speak(model.message.toString(), TextToSpeech.QUEUE_FLUSH, null, model.key)
        if (result != TextToSpeech.SUCCESS) callback.onError(model.key, result, "Speech could not be queued.")
    }

    fun stop() {
        textToSpeech.stop()
    }

    fun onDestroy() {
        CLog.d("CTextToSpeech", "onDestroy")
        textToSpeech.shutdown()
    }
}

/**
 * What the engine is told about a voice (as JSON).
 */
data class TextToSpeechVoiceInfo(val name: String, val locale: String, val quality: Int, val latency: Int, val requiresNetwork: Boolean)

/**
 * The locale becomes a language tag, for example en-US; a null voice gives null.
 */
fun toTextToSpeechVoiceInfo(voice: Voice?): TextToSpeechVoiceInfo? = voice?.let {
    TextToSpeechVoiceInfo(it.name, it.locale.toLanguageTag(), it.quality, it.latency, it.isNetworkConnectionRequired)
}

/**
 * Sorting by name gives a stable order whatever the set's iteration order; a null set yields an
 * empty list.
 */
fun toTextToSpeechVoiceInfoList(voices: Set<Voice>?): List<TextToSpeechVoiceInfo> =
    voices.orEmpty().mapNotNull { toTextToSpeechVoiceInfo(it) }.sortedBy { it.name }
