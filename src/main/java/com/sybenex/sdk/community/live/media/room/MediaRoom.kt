/*
 * start sets running and launches a worker thread that POSTs the join settings and keeps the
 * returned peer_id. The worker then polls for events until running drops, posting data messages
 * and a stats report built from its own counters to the main thread. stop clears running and
 * started under the lock and sends the leave from a thread of its own. Errors go through fail to
 * onError.
 */
package com.sybenex.sdk.community.live.media.room

import android.os.Handler
import android.os.Looper
import com.sybenex.sdk.community.live.PurpleCommunityLive
import com.sybenex.sdk.community.live.PurpleCommunityLiveError
import com.sybenex.sdk.community.utils.CLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.StatsReport
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * One live room on the media server at url, named by broadcastKey. start joins it (with the mic,
 * speaker, gain and voice settings made before), then receives the other peers' data messages
 * until stop leaves it; the connection's statistics come once a second. All listeners are called
 * on the main thread.
 */
class MediaRoom(private val kind: String, private val url: String, private val broadcastKey: String, private var callback: Callback?) {
    interface Callback {
        fun onError(mediaRoom: MediaRoom, error: PurpleCommunityLiveError)
        fun onStarted(mediaRoom: MediaRoom)
        fun onStopped(mediaRoom: MediaRoom)
    }

    interface OnPeerConnectionDataChannelListener {
        fun onAudioSending(recvPeerId: String, sendPeerIds: List<String>)
        fun onRawData(peerId: String, rawData: String)
    }

    interface OnStatsLagacyListener {
        fun onStatsDelivered(peerId: String, reports: Array<StatsReport>)
    }

    /** Input below this level (dB) is not sent. */
    var audioInputSensitivity = -50

    /**
     * Read only when the join settings are built, so changes after start do not reach the server.
     */
    private var enabledMic = true
    private var enabledSpeaker = true
    private var autoGainControl = true
    private var dataChannelListener: OnPeerConnectionDataChannelListener? = null
    private var statsListener: OnStatsLagacyListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reads time out after 10 seconds, so an events poll left unanswered that long fails the room
     * with a MEDIA error.
     */
    private val client = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()

    /**
     * Set by start and cleared by stop or a failure; the poll loop and every posted listener check
     * it.
     */
    @Volatile
    private var running = false

    @Volatile
    private var started = false
    private var peerId: String? = null
    /**
     * These three hold the text lengths that request counts in characters and the join's duration;
     * they only feed deliverStats.
     */
    private var bytesSent = 0L
    private var bytesReceived = 0L
    private var roundTripMs = 0L

    fun isStarted(): Boolean = started

    fun setEnabledMic(enable: Boolean) {
        enabledMic = enable
    }

    fun setEnabledSpeaker(enable: Boolean) {
        enabledSpeaker = enable
    }

    fun useAutoGainControl(enable: Boolean) {
        autoGainControl = enable
    }

    fun setOnPeerConnectionDataChannelListener(listener: OnPeerConnectionDataChannelListener?) {
        dataChannelListener = listener
    }

    fun setOnStatsLagacyListener(listener: OnStatsLagacyListener?) {
        statsListener = listener
    }

    fun removeCallback() {
        callback = null
    }

    fun start() {
        if (running) return
        running = true
        thread(name = "MediaRoom $kind") { run() }
    }

    /**
     * Leaves the room; onStopped follows when the room had started.
     */
    fun stop() {
        // This block and run's block hold the same lock, so either run sees running false and
        // leaves by itself, or stop gets the joined peer and sends the leave.
        val (wasStarted, peer) = synchronized(this) {
            if (!running) return
            running = false
            val was = started
            started = false
            was to peerId
        }
        // The leave blocks, so it runs on its own thread; a failed leave is only logged, and
        // onStopped is still posted.
        thread(name = "MediaRoom leave") {
            try {
                if (peer != null) request("leave?peer=$peer", JSONObject())
            } catch (e: Exception) {
                CLog.w(TAG, "leave failed : %s", e.message)
            }
            if (wasStarted) mainHandler.post { callback?.onStopped(this) }
        }
    }

    private fun run() {
        // The settings combine this room's fields with PurpleCommunityLive's current values; an
        // answer without peer_id makes getString throw, which fails the room with a SIGNALING
        // error.
        val joined = try {
            val begin = System.currentTimeMillis()
            val settings = JSONObject().put("kind", kind).put("mic", enabledMic).put("speaker", enabledSpeaker)
                .put("auto_gain_control", autoGainControl).put("input_sensitivity", audioInputSensitivity)
                .put("effect", PurpleCommunityLive.effect.name).put("use_denoise_filter", PurpleCommunityLive.useDenoiseFilter)
                .put("use_filter", PurpleCommunityLive.useFilter).put("factor", PurpleCommunityLive.factor).put("gain", PurpleCommunityLive.gain)
            JSONObject(request("join", settings)).also { roundTripMs = System.currentTimeMillis() - begin }.getString("peer_id")
        } catch (e: Exception) {
            running = false
            return fail(PurpleCommunityLiveError.Domain.SIGNALING, e)
        }
        val stillRunning = synchronized(this) {
            peerId = joined
            started = running
            running
        }
        // stop came during the join and had no peer to leave, so the worker leaves the room and
        // ends without onStarted.
        if (!stillRunning) {
            try {
                request("leave?peer=$joined", JSONObject())
            } catch (e: Exception) {
                CLog.w(TAG, "leave failed : %s", e.message)
            }
            return
        }
        // Posted listeners check running again on the main thread, so no data, stats or onStarted
        // arrive once stop has run.
        mainHandler.post { if (running) callback?.onStarted(this) }
        var lastStats = 0L
        while (running) {
            try {
                // The reply is a JSON array; only events of type data are passed on, as sender and
                // payload.
                val events = JSONArray(request("events?peer=$joined", null))
                for (i in 0 until events.length()) {
                    val event = events.getJSONObject(i)
                    if (event.optString("type") == "data") {
                        mainHandler.post { if (running) dataChannelListener?.onRawData(event.getString("from"), event.getString("data")) }
                    }
                }
            } catch (e: Exception) {
                if (!running) break
                running = false
                started = false
                return fail(PurpleCommunityLiveError.Domain.MEDIA, e)
            }
            // Checked after each poll, so one second is only the minimum spacing; lastStats starts
            // at 0, so the first poll delivers at once.
            if (System.currentTimeMillis() - lastStats >= 1000) {
                lastStats = System.currentTimeMillis()
                deliverStats(joined)
            }
        }
    }

    /**
     * The connection to the server as a legacy candidate-pair report.
     */
    private fun deliverStats(peer: String) {
        // Built from this room's counters: the server URL as the remote address, text lengths as
        // bytes, and the join duration as googRtt, which stays fixed after the join.
        val values = arrayOf(
            StatsReport.Value("googActiveConnection", "true"),
            StatsReport.Value("googRemoteAddress", url),
            StatsReport.Value("bytesSent", bytesSent.toString()),
            StatsReport.Value("bytesReceived", bytesReceived.toString()),
            StatsReport.Value("googRtt", roundTripMs.toString())
        )
        val reports = arrayOf(StatsReport("Conn-$kind-0", "googCandidatePair", System.currentTimeMillis().toDouble(), values))
        mainHandler.post { if (running) statsListener?.onStatsDelivered(peer, reports) }
    }

    private fun fail(domain: PurpleCommunityLiveError.Domain, e: Exception) {
        // Only RoomException carries an HTTP status; any other exception, such as a JSON error,
        // gets -1.
        val code = (e as? RoomException)?.code ?: -1
        val error = PurpleCommunityLiveError(domain, url, code, e.message ?: e.toString())
        CLog.e(TAG, "room error : %s", error.toJsonString())
        mainHandler.post { callback?.onError(this, error) }
    }

    /**
     * POSTs the body (or GETs without one) to <url>/rooms/<broadcastKey>/<path>; a status other
     * than 2xx or a failed connection is a RoomException.
     */
    private fun request(path: String, body: JSONObject?): String {
        // broadcastKey is URL-encoded and url's trailing slashes are dropped, e.g. url "host/"
        // with key "a b" and path "join" gives "host/rooms/a+b/join".
        val base = url.trimEnd('/') + "/rooms/" + URLEncoder.encode(broadcastKey, "UTF-8") + "/" + path
        val sent = body?.toString()
        val request = try {
            Request.Builder().url(base).apply { if (sent != null) post(sent.toRequestBody(JSON)) }.build()
        } catch (e: IllegalArgumentException) {
            throw RoomException(-1, "Invalid URL : $url")
        }
        try {
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                bytesSent += sent?.length ?: 0
                bytesReceived += text.length
                // The error body's "error" field becomes the message, or else the whole body; an
                // empty body reads as {} and gives an empty message. A body that is not JSON
                // throws JSONException, which is reported with -1.
                if (!response.isSuccessful) throw RoomException(response.code, JSONObject(text.ifEmpty { "{}" }).optString("error", text))
                return text
            }
        } catch (e: java.io.IOException) {
            throw RoomException(-1, e.toString())
        }
    }

    private class RoomException(val code: Int, message: String) : Exception(message)

    private companion object {
        const val TAG = "MediaRoom"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
