/*
 * Holds the current game character as one process-wide Nc2GameInfo, reached through the
 * companion's static functions. set stores a new object built from its arguments, clear drops it
 * and hasGameData reports whether one is stored. Readers use get().gameInfo, which is null until
 * set runs and again after clear.
 */
package com.sybenex.sdk.community.characters

import com.sybenex.sdk.community.utils.CLog

/**
 * 단일 Nc2GameInfo object 를 관리한다.
 */
class GameIdentity {

    /**
     * Public to Java as a plain field, so callers can also replace it without going through set or
     * clear.
     */
    @JvmField
    var gameInfo: Nc2GameInfo? = null

    companion object {
        private val TAG = GameIdentity::class.java.simpleName

        /**
         * Returns the lazily created singleton instance
         */
        @JvmStatic
        fun get(): GameIdentity {
            return LazyHolder.INSTANCE
        }

        /**
         * Copies field by field rather than keeping the argument, so later edits to the caller's
         * object do not reach the stored one. serverList is not carried over, and because the
         * getters turn null into 0, a null server id or level is stored as 0.
         */
        @JvmStatic
        fun set(nc2GameInfo: Nc2GameInfo) {
            CLog.d(
                TAG, "GameIdentity- "
                        + nc2GameInfo.gameAccountId + "|" + nc2GameInfo.getServerId() + "|" + nc2GameInfo.serverName + "|" + nc2GameInfo.characterId + "|" + nc2GameInfo.characterName + "|" + nc2GameInfo.groupId + "|" + nc2GameInfo.groupName + "|" + nc2GameInfo.getLevel()
            )

            get().gameInfo = Nc2GameInfo(nc2GameInfo.gameAccountId,
                nc2GameInfo.getServerId(),
                nc2GameInfo.serverName,
                nc2GameInfo.characterId,
                nc2GameInfo.characterName,
                nc2GameInfo.groupId,
                nc2GameInfo.groupName,
                nc2GameInfo.gameCode,
                nc2GameInfo.getLevel())
        }

        /**
         * Unlike the copying overload, nulls stay null here and gameCode is always null.
         */
        @JvmStatic
        fun set(
            gameAccountId: String?,
            serverId: Int?,
            serverName: String?,
            characterId: String?,
            characterName: String?,
            groupId: String?,
            groupName: String?,
            level: Int?
        ) {
            CLog.d(
                TAG,
                "GameIdentity - $gameAccountId|$serverId|$serverName|$characterId|$characterName|$groupId|$groupName|$level"
            )


            get().gameInfo = Nc2GameInfo(
                gameAccountId,
                serverId,
                serverName,
                characterId,
                characterName,
                groupId,
                groupName,
                null,
                level
            )
        }


        @JvmStatic
        fun clear() {
            CLog.d(TAG, "Cleared GameIdentity")
            get().gameInfo = null
        }

        fun hasGameData(): Boolean {
            return get().gameInfo != null
        }
    }

    /**
     * Singleton helper class for lazy initialization
     */
    private object LazyHolder {
        /**
         * Created when LazyHolder is first used, which is the first call to get.
         */
        val INSTANCE = GameIdentity()
    }
    
}
