/*
 * Records 16 kHz mono 16-bit PCM from the microphone and turns it into a WAV file. startRecording
 * blocks while writeAudioDataToFile streams raw samples into a temp file under the external cache
 * folder, until another thread clears isRecording. stopRecording then releases the AudioRecord.
 * copyWaveFile writes a 44-byte header plus the raw data to recordFilePath, and the temp file is
 * deleted. Outcomes reach the caller only through resultCallback: onSucceed with the WAV path, or
 * onError with one of the error codes below.
 */
package com.sybenex.sdk.community.recoder

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.sybenex.sdk.community.utils.CLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class CVoiceRecorder(private val context: Context?) {
    companion object {
        private val TAG = CVoiceRecorder::class.java.simpleName

        private const val RECORDER_SAMPLERATE = 16000 // for wave file
        private const val RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO
        private const val RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val RECORDER_BPP = 16 // for wave file

        private const val AUDIO_RECORDER_FOLDER = "AudioRecorder"
        private const val AUDIO_RECORDER_TEMP_FILE = "record_temp.raw"

        private const val AUDIO_RECORDER_FILE_EXT_WAV = ".wav"

        /**
         * Error codes passed to Callback.onError; errorCode 0 in VoiceResult means success.
         */
        private const val UNKNOWN_ERROR = 160000
        private const val FILE_PATH_ERROR = 160001
        private const val FILE_CREATED_ERROR = 160002
        private const val PREPARE_ERROR = 160003
        private const val RECORDING_ERROR = 160004
    }

    /**
     * The read and copy buffer is three times the platform minimum for this rate, channel mask and
     * encoding.
     */
    private val BUFF_SIZE = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING) * 3

    private var recorder: AudioRecord? = null

    private var tempFilePath: String? = null

    /**
     * Shared between the thread running the read loop and the code that stops it; clearing it is
     * what ends writeAudioDataToFile.
     */
    var isRecording = false
        get() {
            CLog.d(TAG, "isRecording : $field")
            return field
        }

    var resultCallback: Callback? = null

    /**
     * Blocks the calling thread for the whole recording, because writeAudioDataToFile loops until
     * isRecording turns false. onStarted is reached only after that loop returns.
     */
    fun startRecording() {
        // Initialize AudioRecord.
        recorder = AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE,
                RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING,
                BUFF_SIZE)
        if (recorder?.state == AudioRecord.STATE_INITIALIZED) {
            isRecording = true
            recorder?.startRecording()
            writeAudioDataToFile()
            resultCallback?.onStarted()
        } else {
            sendError(PREPARE_ERROR, "Recorder State wasn't No. 1")
        }
    }

    /**
     * If there is no recorder (never started or already stopped), only RECORDING_ERROR is sent.
     * Otherwise the recorder is stopped if still initialized, then released and cleared before the
     * temp data is converted, so a second call takes the error branch.
     */
    fun stopRecording() {
        isRecording = false

        var result = VoiceResult()
        recorder?.let { recorder ->
            try {
                if (recorder.state == AudioRecord.STATE_INITIALIZED) {
                    recorder.stop()
                }
            } catch (e: IllegalStateException) {
                CLog.e(TAG, "IllegalStateException : ", e)
            }
            recorder.release()
            this.recorder = null
            result = copyWaveFile()
            deleteTempFile()
        } ?: run {
            sendError(RECORDING_ERROR, "StopRecording error.")
            return
        }
        if (result.errorCode == 0) {
            resultCallback?.onSucceed(result.filePath)
        } else {
            sendError(result.errorCode, result.errorMsg)
        }
    }

    /**
     * Returns null when there is no context or no external cache directory; otherwise creates the
     * AudioRecorder folder if it is missing.
     */
    private fun getFileRoot(): File? = context?.externalCacheDir?.path?.let {
        File(it, AUDIO_RECORDER_FOLDER).apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * The path is computed once and cached, so writing, copying and deleting all use the same
     * file. A stale file is removed only on that first call.
     */
    private fun getTempFilePath(): String? {
        if (null == tempFilePath) {
            val folderPath = getFileRoot()?.absolutePath

            val file = File(folderPath, AUDIO_RECORDER_TEMP_FILE)
            if (file.exists()) {
                file.delete()
            }
            tempFilePath = "$folderPath/$AUDIO_RECORDER_TEMP_FILE"
        }
        return tempFilePath
    }

    /**
     * Defaults to a name built from the current time in milliseconds, computed on first read and
     * then kept. Assigning null makes the next read produce a fresh name.
     */
    var recordFilePath: String? = null
        get() {
            if (field == null) {
                field = "${getFileRoot()?.absolutePath}/${System.currentTimeMillis()}$AUDIO_RECORDER_FILE_EXT_WAV"
            }
            return field
        }

    private fun copyWaveFile(): VoiceResult {
        val channels = 1
        // Bytes per second: 16 bits * 16000 samples * 1 channel / 8 = 32000.
        val byteRate = (RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8).toLong()
        val data = ByteArray(BUFF_SIZE)
        return try {
            val input = FileInputStream(getTempFilePath())
            val output = FileOutputStream(recordFilePath)
            val totalAudioLen = input.channel.size()
            // The RIFF chunk size counts everything after its own 8 bytes, so it is the remaining
            // 36 header bytes plus the audio; for example, 32000 audio bytes give 32036.
            val totalDataLen = totalAudioLen + 36
            val longSampleRate = RECORDER_SAMPLERATE.toLong()

            CLog.d(TAG, "File size: $totalDataLen")

            // The header is written first, so the raw samples copied below start at byte 44 as the
            // data chunk.
            writeWaveFileHeader(output, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate)

            var read = input.read(data)
            while (read != -1) {
                output.write(data, 0, read)
                read = input.read(data)
            }
            input.close()
            output.close()

            // On success the output path travels in the message argument and becomes filePath.
            getResultModel(0, recordFilePath)
        } catch (e: FileNotFoundException) {
            CLog.d(TAG, "startVoiceRecord exception FILE_NOT_FOUND : ${e.message}")
            getResultModel(FILE_PATH_ERROR, e.message)
        } catch (e: IOException) {
            CLog.d(TAG, "startVoiceRecord exception IO_ERROR : ${e.message}")
            getResultModel(FILE_CREATED_ERROR, e.message)
        } catch (e: Exception) {
            CLog.d(TAG, "startVoiceRecord exception UNKNOWN_ERROR : ${e.message}")
            getResultModel(UNKNOWN_ERROR, e.message)
        }
    }

    /**
     * Fills the 44-byte WAV header. Multi-byte fields are little-endian and take the low 32 bits
     * of each Long.
     */
    @Throws(IOException::class)
    private fun writeWaveFileHeader(
            stream: FileOutputStream,
            dataSize: Long,
            chunkSize: Long,
            sampleRate: Long,
            channels: Int,
            byteRate: Long
    ) = ByteArray(44).run {
        this[0] = 'R'.toByte() // RIFF/WAVE header
        this[1] = 'I'.toByte()
        this[2] = 'F'.toByte()
        this[3] = 'F'.toByte()
        // Each value is split lowest byte first, by shifting 0, 8, 16 and 24 bits and masking with
        // 0xff.
        this[4] = (chunkSize and 0xff).toByte()
        this[5] = (chunkSize shr 8 and 0xff).toByte()
        this[6] = (chunkSize shr 16 and 0xff).toByte()
        this[7] = (chunkSize shr 24 and 0xff).toByte()
        this[8] = 'W'.toByte()
        this[9] = 'A'.toByte()
        this[10] = 'V'.toByte()
        this[11] = 'E'.toByte()
        this[12] = 'f'.toByte() // 'fmt ' chunk
        this[13] = 'm'.toByte()
        this[14] = 't'.toByte()
        this[15] = ' '.toByte()
        this[16] = 16 // 4 bytes: size of 'fmt ' chunk
        this[17] = 0
        this[18] = 0
        this[19] = 0
        this[20] = 1 // format = 1
        this[21] = 0
        this[22] = channels.toByte()
        this[23] = 0
        // For 16000 (0x3E80) this writes 0x80, 0x3E, 0, 0.
        this[24] = (sampleRate and 0xff).toByte()
        this[25] = (sampleRate shr 8 and 0xff).toByte()
        this[26] = (sampleRate shr 16 and 0xff).toByte()
        this[27] = (sampleRate shr 24 and 0xff).toByte()
        this[28] = (byteRate and 0xff).toByte()
        this[29] = (byteRate shr 8 and 0xff).toByte()
        this[30] = (byteRate shr 16 and 0xff).toByte()
        this[31] = (byteRate shr 24 and 0xff).toByte()
        // Bytes per sample frame: 1 channel * 16 bits / 8 = 2.
        this[32] = (channels * RECORDER_BPP / 8).toByte() // block align
        this[33] = 0
        this[34] = RECORDER_BPP.toByte() // bits per sample
        this[35] = 0
        this[36] = 'd'.toByte()
        this[37] = 'a'.toByte()
        this[38] = 't'.toByte()
        this[39] = 'a'.toByte()
        // The data chunk size is the raw file length alone, without any header bytes.
        this[40] = (dataSize and 0xff).toByte()
        this[41] = (dataSize shr 8 and 0xff).toByte()
        this[42] = (dataSize shr 16 and 0xff).toByte()
        this[43] = (dataSize shr 24 and 0xff).toByte()
        stream.write(this, 0, this.size)
    }

    /**
     * Exceptions are only logged, so a leftover temp file does not turn a finished recording into
     * an error.
     */
    private fun deleteTempFile() {
        try {
            val file = File(getTempFilePath())
            file.delete()
        } catch (e: Exception) {
            CLog.e(TAG, "Exception : $e")
        }
    }

    /**
     * Runs on the caller's thread until isRecording is cleared, reading up to BUFF_SIZE bytes per
     * iteration.
     */
    private fun writeAudioDataToFile() {
        val data = ByteArray(BUFF_SIZE)
        var localOutputStream: FileOutputStream? = null
        try {
            recorder?.let { recorder ->
                val outputStream = FileOutputStream(getTempFilePath())
                localOutputStream = outputStream
                while (isRecording) {
                    val bytesRead = recorder.read(data, 0, BUFF_SIZE)
                    CLog.d(TAG, "read : $bytesRead")
                    // Only the bytes read are written; failed reads (negative codes) are not.
                    if (bytesRead > 0) {
                        outputStream.write(data, 0, bytesRead)
                    }
                }
            } ?: sendError(RECORDING_ERROR, "Recorder is null")
        } catch (e: FileNotFoundException) {
            CLog.e("FileNotFoundException : ", e)
            sendError(FILE_PATH_ERROR, "Temporary file could not be found. : ${e.message}")
        } catch (e: IOException) {
            CLog.e("IOException : ", e)
            sendError(FILE_CREATED_ERROR, "IO Write error. : ${e.message}")
        } finally {
            try {
                localOutputStream?.close()
            } catch (e: IOException) {
                CLog.e("IOException : ", e)
                sendError(FILE_CREATED_ERROR, "IO Close error. : ${e.message}")
            }
        }
    }

    /**
     * Success depends only on errorCode being 0. The message is stored as filePath on success and
     * as errorMsg otherwise.
     */
    private fun getResultModel(errorCode: Int, message: String?): VoiceResult {
        val model = VoiceResult()
        model.errorCode = errorCode
        model.success = errorCode == 0
        if (model.success) {
            model.filePath = message
        } else {
            model.errorMsg = message
        }

        return model
    }

    /**
     * Clears isRecording before notifying, so isRecording already reads false when onError
     * arrives.
     */
    private fun sendError(errorCode: Int, message: String?) {
        isRecording = false
        CLog.e(TAG, "sendErrorHandling : $errorCode | $message")
        resultCallback?.onError(errorCode, message)
    }

    /**
     * Carries the outcome of copyWaveFile to stopRecording; errorMsg is set only on failure and
     * filePath only on success.
     */
    class VoiceResult {
        var success = false
        var errorCode = 0
        var errorMsg: String? = null
        var filePath: String? = null
    }

    /**
     * Callbacks run synchronously on whichever thread calls startRecording or stopRecording.
     */
    interface Callback {
        fun onStarted()
        fun onError(errorCode: Int, errorMsg: String?)
        fun onSucceed(filePath: String?)
    }
}
