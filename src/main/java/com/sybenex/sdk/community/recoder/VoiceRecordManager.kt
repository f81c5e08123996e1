/*
 * Keeps one CVoiceRecorder, created from the application context on the first start, and drives it
 * from a dedicated thread. start sets the callback and output path and launches the thread. stop
 * ends the recording and drops the thread, so the next start builds a new one, since a Thread
 * cannot be started twice.
 */
package com.sybenex.sdk.community.recoder

import android.annotation.SuppressLint
import android.content.Context

internal object VoiceRecordManager {
    private var voiceRecorder: CVoiceRecorder? = null

    private var recordingThread: RecordingThread? = null
        get() {
            if (field == null) {
                field = RecordingThread()
            }
            return field
        }

    /**
     * The permission lint check is suppressed, so callers must already hold RECORD_AUDIO.
     */
    @SuppressLint("MissingPermission")
    fun start(context: Context, filePath: String?, callback: CVoiceRecorder.Callback?) {
        if (voiceRecorder == null) {
            voiceRecorder = CVoiceRecorder(context.applicationContext)
        }
        voiceRecorder?.resultCallback = callback
        voiceRecorder?.recordFilePath = filePath
        recordingThread?.start()
    }

    fun stop() {
        recordingThread?.interrupt()
        recordingThread = null
    }

    val isRecording: Boolean
        get() = voiceRecorder?.isRecording ?: false

    internal class RecordingThread : Thread("AudioRecorder Thread") {
        override fun run() {
            voiceRecorder?.startRecording()
        }

        override fun interrupt() {
            // The read loop ends and writes its last chunk before the recorder is released and
            // the temp file is copied.
            voiceRecorder?.isRecording = false
            // Waits for startRecording to return on the recording thread, then stops the recorder
            // on the caller's thread.
            join()
            voiceRecorder?.stopRecording()
        }
    }
}
