package com.sybenex.sdk.community.tts

/**
 * One speech request: key comes back in every event of the request, message is what is spoken.
 */
class TTSModel<T>(val key: String, val message: T)
