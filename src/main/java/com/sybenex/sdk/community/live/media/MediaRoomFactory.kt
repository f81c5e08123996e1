/*
 * Each factory subclass only fixes a kind string. create copies the factory's URL, key, callback
 * and kind into a new MediaRoom, which sends the kind in its join settings and uses it in its
 * thread name and stats report id.
 */
package com.sybenex.sdk.community.live.media

import com.sybenex.sdk.community.live.media.room.MediaRoom

/**
 * Makes the room of the kind its factory names.
 */
object MediaRoomFactory {
    @JvmStatic
    fun create(factory: RoomFactory): MediaRoom = MediaRoom(factory.kind, factory.url, factory.broadcastKey, factory.callback)
}

/**
 * A room kind with the media server's URL, the room's broadcast key and the room's callback.
 */
abstract class RoomFactory(val url: String, val broadcastKey: String, val callback: MediaRoom.Callback) {
    /**
     * For example, VoiceChatRoomFactory gives "voice_chat", which is sent as the kind setting when
     * the room joins.
     */
    abstract val kind: String
}

class CameraBroadcastRoomFactory(url: String, broadcastKey: String, callback: MediaRoom.Callback) : RoomFactory(url, broadcastKey, callback) {
    override val kind = "camera_broadcast"
}

class ScreenShareRoomFactory(url: String, broadcastKey: String, callback: MediaRoom.Callback) : RoomFactory(url, broadcastKey, callback) {
    override val kind = "screen_share"
}

class VideoWatchingRoomFactory(url: String, broadcastKey: String, callback: MediaRoom.Callback) : RoomFactory(url, broadcastKey, callback) {
    override val kind = "video_watching"
}

class VoiceChatRoomFactory(url: String, broadcastKey: String, callback: MediaRoom.Callback) : RoomFactory(url, broadcastKey, callback) {
    override val kind = "voice_chat"
}
