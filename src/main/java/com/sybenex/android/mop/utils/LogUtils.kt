/*
 * Routes SDK log calls to Android logcat and, when set, to a caller-supplied LogListener, with
 * every method except force and showToast's error path gated on
 * NcEnvironment.get().currentEnableLog. Each level method picks one of three paths from its
 * varargs: a plain message, a single Throwable passed to Log, or String.format arguments. Logcat
 * tags get the "MOP:" prefix while the listener receives the unprefixed tag. A single Toast
 * instance is shared between showToast calls, and the private tag getter reads the stack to name
 * the caller.
 */
package com.sybenex.android.mop.utils

import android.util.Log
import android.widget.Toast
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcPlatformSdk

/**
 * 로그 제어를 담당한다.
 * force 를 제외한 로그는 NcEnvironment 의 currentEnableLog 값에 따라 활성화한다.
 */
object LogUtils {
    private val TAG = LogUtils::class.java.simpleName
    private const val PREFIX = "MOP:"
    /**
     * Created on the first showToast call and reused afterwards, so repeated debug toasts replace
     * the text of one Toast instead of queueing new ones.
     */
    private var toast: Toast? = null

    /**
     * 사용자가 SDK를 사용할 때 중요하지 않은 부분이지만, 디버깅용으로 유용하게 보여지는 경우가 있다.
     * 이때, 이 인터페이스를 구현하여 로그를 처리하도록 한다.
     */
    interface LogListener {
        fun onDebug(tag: String, msg: String)
        fun onVerbose(tag: String, msg: String)
        fun onInfo(tag: String, msg: String)
        fun onNotice(tag: String, msg: String)
        fun onWarning(tag: String, msg: String)
        fun onError(tag: String, msg: String)
        fun onForce(tag: String, msg: String)
        fun onException(tag: String, msg: String)
    }

    /**
     * 사용자 로그 정보가 여기에 들어오게 된다.
     * 사용자가 이 인터페이스를 구현하여 파라미터로 넘겨주는 로그를 처리하게 된다.
     */
    var logListener: LogListener? = null

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.d(PREFIX + tag, msg)
                logListener?.onDebug(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {
                val throwable = args[0] as Throwable
                Log.d(PREFIX + tag, msg, throwable)
                logListener?.onDebug(tag, msg + throwable.message)
            } else {
                // A mismatched format string, for example "%d" given a String, throws here; the
                // catch reports it through e with TAG "LogUtils" and neither the formatted line
                // nor the listener call happens.
                try {
                    Log.d(PREFIX + tag, String.format(msg, *args))
                    logListener?.onDebug(tag, String.format(msg, *args))
                } catch (ex: Exception) {
                    e(TAG, "Exception: ", ex)
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.v(PREFIX + tag, msg)
                logListener?.onVerbose(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {
                val throwable = args[0] as Throwable
                Log.v(PREFIX + tag, msg, throwable)
                logListener?.onVerbose(tag, msg + throwable.message)
            } else {
                try {
                    Log.v(PREFIX + tag, String.format(msg, *args))
                    logListener?.onVerbose(tag, String.format(msg, *args))
                } catch (ex: Exception) {
                    e(TAG, "Exception: ", ex)
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.i(PREFIX + tag, msg)
                logListener?.onInfo(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {
                val throwable = args[0] as Throwable
                Log.i(PREFIX + tag, msg, throwable)
                logListener?.onInfo(tag, msg + throwable.message)
            } else {
                try {
                    Log.i(PREFIX + tag, String.format(msg, *args))
                    logListener?.onInfo(tag, String.format(msg, *args))
                } catch (ex: Exception) {
                    e(TAG, "Exception: ", ex)
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun n(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                // 긴 메시지는 1000자 단위로 나누어 출력한다.
                var sLog = msg
                // Only the no-argument branch splits; a 2500-character message is written as
                // chunks of 1000, 1000 and 500 characters, while the listener still gets the whole
                // message once.
                while (sLog.length > 1000) {
                    Log.e(PREFIX + tag, sLog.substring(0, 1000))
                    sLog = sLog.substring(1000)
                }
                Log.e(PREFIX + tag, sLog)
                logListener?.onNotice(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {
                val throwable = args[0] as Throwable
                Log.e(PREFIX + tag, msg, throwable)
                logListener?.onNotice(tag, msg + throwable.message)
            } else {
                try {
                    Log.e(PREFIX + tag, String.format(msg, *args))
                    logListener?.onNotice(tag, String.format(msg, *args))
                } catch (ex: Exception) {
                    e(TAG, "Exception: ", ex)
                }
            }
        }
    }

    @JvmStatic
    fun n(msg: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            // The tag comes from the caller's simple class name through the private tag getter, so
            // this overload needs no explicit tag.
            n(tag, msg ?: "")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.w(PREFIX + tag, msg)
                logListener?.onWarning(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {
                val throwable = args[0] as Throwable
                Log.w(PREFIX + tag, msg, throwable)
                logListener?.onWarning(tag, msg + throwable.message)
            } else {
                try {
                    Log.w(PREFIX + tag, String.format(msg, *args))
                    logListener?.onWarning(tag, String.format(msg, *args))
                } catch (ex: Exception) {
                    e(TAG, "Exception: ", ex)
                }
            }
        }
    }

    @JvmStatic
    fun w(tag: String, tr: Throwable) {
        // The empty message with a Throwable argument sends this through the Throwable branch of
        // w, so the listener receives only the throwable's message text.
        w(tag, "", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.e(PREFIX + tag, msg)
                logListener?.onError(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {
                val throwable = args[0] as Throwable
                Log.e(PREFIX + tag, msg, throwable)
                logListener?.onError(tag, msg + throwable.message)
            } else {
                try {
                    Log.e(PREFIX + tag, String.format(msg, *args))
                    logListener?.onError(tag, String.format(msg, *args))
                } catch (ex: Exception) {
                    // A format failure inside e calls e again with a single Throwable argument,
                    // which takes the second branch and does not format, so this goes at most one
                    // level deep.
                    e(TAG, "Exception: ", ex)
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun force(tag: String, msg: String, vararg args: Any? = emptyArray()) {
        if (args.isEmpty()) {
            Log.w(PREFIX + tag, msg)
            logListener?.onForce(tag, msg)
        } else if (args.size == 1 && args[0] is Throwable) {
            val throwable = args[0] as Throwable
            Log.w(PREFIX + tag, msg, throwable)
            logListener?.onForce(tag, msg + throwable.message)
        } else {
            try {
                Log.w(PREFIX + tag, String.format(msg, *args))
                logListener?.onForce(tag, String.format(msg, *args))
            } catch (ex: Exception) {
                e(TAG, "Exception: ", ex)
            }
        }
    }

    fun force(tag: String, tr: Throwable) {
        // Same as w(tag, tr) but ungated: the throwable is logged even when logging is disabled.
        force(tag, "", tr)
    }

    fun getStackTraceString(tr: Throwable): String {
        var sStackTrace = ""
        // Returns an empty string when logging is disabled, so callers that embed the result add
        // nothing.
        if (NcEnvironment.get().currentEnableLog) {
            sStackTrace = Log.getStackTraceString(tr)
        }
        return sStackTrace
    }

    fun printMethodLog(tag: String) {
        if (NcEnvironment.get().currentEnableLog) {
            val e = Throwable()
            val stackElements = e.stackTrace
            if (stackElements.size >= 2) {
                // Frame 0 is printMethodLog itself, so frame 1 is the method that called it. The
                // tag is used without the "MOP:" prefix, and file name and line number are joined
                // with no separator, e.g. "Foo.kt42".
                val stackTrace = stackElements[1]
                val sb = StringBuilder()
                sb.append(stackTrace.className).append(".").append(stackTrace.methodName).append("(")
                    .append(stackTrace.fileName).append(stackTrace.lineNumber).append(") : start...")
                Log.d(tag, sb.toString())
            }
        }
    }

    fun println(priority: Int, tag: String, message: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            // A null message is logged as an empty string; priority is passed through unchanged,
            // as a Log constant such as Log.DEBUG.
            Log.println(priority, PREFIX + tag, message ?: "")
        }
    }

    fun showToast(msg: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            try {
                val sLog = "[Debug] : $msg"
                if (toast == null) {
                    // The Toast uses the application context from NcPlatformSdk, and later calls
                    // only swap the text on this same instance.
                    toast = Toast.makeText(NcPlatformSdk.getApplicationContext(), sLog, Toast.LENGTH_SHORT)
                } else {
                    toast!!.setText(sLog)
                }

                if (toast != null) {
                    toast!!.show()
                }
            } catch (e: Exception) {
                // Uses Log directly rather than e, so the failure is written without the enable
                // check and is not sent to the listener.
                Log.e(TAG, "Can't show debug message!\n[NcLog] : $msg\nCause : ", e)
            }

        }
    }

    // 호출한 쪽의 단순 클래스 이름을 돌려준다.
    private val tag: String
        get() {
            // Called from n(msg), so frame 2 of a fresh stack trace is taken as that method's
            // caller.
            try {
                val e = Throwable()
                val stackElements = e.stackTrace

                if (stackElements.size >= 3) {
                    val stackTrace = stackElements[2]
                    // Keeps the text after the last dot, so "com.example.Foo" becomes "Foo"; a
                    // nested class keeps its "$" part.
                    return stackTrace.className.substring(stackTrace.className.lastIndexOf(".") + 1)
                }
            } catch (e: Exception) {
                Log.w(TAG, "[NcLog][$e]", e)
            }

            // Falls back to an empty tag when the trace is shorter than three frames or reading it
            // throws.
            return ""
        }
}
