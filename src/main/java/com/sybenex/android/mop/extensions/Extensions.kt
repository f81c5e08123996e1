/*
 * Logging shortcuts callable on any object that forward to LogUtils; the forms without a tag use
 * the receiver's runtime simple class name as the tag.
 */
package com.sybenex.android.mop.extensions

import com.sybenex.android.mop.utils.LogUtils

fun Any.logd(msg: String) {
    LogUtils.d(this::class.java.simpleName, msg)
}

fun Any.loge(msg: String, e: Throwable? = null) {
    LogUtils.e(this::class.java.simpleName, msg, e)
}

fun Any.logd(tag: String, msg: String) {
    LogUtils.d(tag, msg)
}

fun Any.loge(tag: String, msg: String, e: Throwable? = null) {
    LogUtils.e(tag, msg, e)
}

fun Any.logw(tag: String, msg: String) {
    LogUtils.w(tag, msg)
}
