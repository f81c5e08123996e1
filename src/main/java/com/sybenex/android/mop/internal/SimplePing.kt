/*
 * Measures round-trip latency to a host by running the system ping command once and parsing its
 * output. getLatency waits for the process to exit and reads stdout only when the exit code is
 * zero. It then takes the first line containing "time=" and pulls the leading number after it. A
 * nonzero exit, no matching line or any exception leaves the result at defaultLatency.
 */
package com.sybenex.android.mop.internal

import android.text.TextUtils
import com.sybenex.android.mop.utils.LogUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

internal class SimplePing(defaultLatency: Float, listener: OnCompleteListener) : BasePing(defaultLatency, listener) {
    override fun getLatency(host: String?): Float {
        var bufferedReader: BufferedReader? = null
        var latency = defaultLatency
        try {
            val runtime = Runtime.getRuntime()
            // defaultTimeout is divided by 1000 before it becomes the -W wait argument of the ping
            // command.
            val timeout = defaultTimeout / 1000
            val cmd = String.format(CMD_PING, timeout, host)
            val process = runtime.exec(cmd)
            process.waitFor()
            val exitCode = process.exitValue()
            LogUtils.d(TAG, "process exit: " + exitCode)
            if (exitCode != 0) {
                LogUtils.w(TAG, "Simple BasePing not OK")
                return latency
            }
            bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // Skip output lines until the one carrying the round-trip time
            var buffer: String? = null
            // Reading stops at the first line with "time="; if no line has it, buffer ends as null
            // and the default latency is kept.
            while ((bufferedReader.readLine().also { buffer = it }) != null) {
                if (buffer!!.contains("time=")) {
                    break
                }
            }
            if (!TextUtils.isEmpty(buffer)) {
                LogUtils.d(TAG, "time line: " + buffer!!)
                val timeIdx = buffer!!.indexOf("time=")
                // For "ttl=57 time=12.3 ms" the text after "time=" is "12.3 ms" and the pattern
                // captures "12.3", giving 12.3f; a non-numeric start captures an empty string,
                // whose conversion throws and is caught below.
                val timeStr = buffer!!.substring(timeIdx + 5)
                var pattern = Pattern.compile("^(\\d*\\.?\\d*)")
                var matcher = pattern.matcher(timeStr)
                while (matcher.find()) {
                    val timeText = matcher.group(1)
                    latency = timeText?.toFloat() ?: defaultLatency
                    LogUtils.d(TAG, "latency: " + latency)
                    break
                }
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "Simple BasePing Exception : " + e.message)
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (e: IOException) {
                    LogUtils.d(TAG, "IOException: " + e.message)
                }
            }
        }
        return latency
    }

    companion object {
        private val TAG = SimplePing::class.java.simpleName
        private const val CMD_PING = "ping -c 1 -W %s %s"
    }
}
