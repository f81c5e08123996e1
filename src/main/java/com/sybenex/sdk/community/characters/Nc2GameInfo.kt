/*
 * Carries one game character's account, server, character, group, code and level values, and
 * writes the filled-in ones into a JSONObject for a request. serverId and level are private behind
 * getters that report null as 0. append reads the raw fields, so for those two an unset value and
 * 0 both leave the key out.
 */
package com.sybenex.sdk.community.characters

import org.json.JSONException
import org.json.JSONObject

class Nc2GameInfo(
    @JvmField var gameAccountId: String? = null,
    serverId: Int? = null,
    @JvmField var serverName: String? = null,
    @JvmField var characterId: String? = null,
    @JvmField var characterName: String? = null,
    @JvmField var groupId: String? = null,
    @JvmField var groupName: String? = null,
    @JvmField var gameCode: String? = null,
    level: Int? = null,
    @JvmField var serverList: String? = null
) {
    /**
     * Assigned from the constructor parameter of the same name in init.
     */
    private var serverId: Int? = null
    private var level: Int? = null

    init {
        this.serverId = serverId
        this.level = level
    }

    /**
     * Never yields null, so callers cannot tell an unset id from an explicit 0.
     */
    fun getServerId(): Int? {
        return serverId ?: 0
    }

    fun setServerId(serverId: Int) {
        this.serverId = serverId
    }

    fun getLevel(): Int? {
        return level ?: 0
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    /**
     * Prints the raw fields, so an unset serverId or level shows as null here, not 0.
     */
    override fun toString(): String {
        return "Nc2GameInfo{" +
                "gameAccountId='" + gameAccountId + '\'' +
                ", serverId=" + serverId +
                ", serverName='" + serverName + '\'' +
                ", characterId='" + characterId + '\'' +
                ", characterName='" + characterName + '\'' +
                ", groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", gameCode='" + gameCode + '\'' +
                ", level=" + level +
                '}'
    }

    /**
     * Adds only non-empty strings and meaningful numbers, leaving any existing keys for absent
     * values untouched; serverList is never written. Example: serverId 0, level -1 and
     * characterName "" add none of their three keys.
     */
    @Throws(JSONException::class)
    fun append(jsonObject: JSONObject) {
        if (!gameAccountId.isNullOrEmpty()) {
            jsonObject.put("game_user_uid", gameAccountId)
        }
        // Zero counts as unset, the same value the getter reports for null.
        if (serverId != null && serverId != 0) {
            jsonObject.put("game_server_id", serverId)
        }
        if (!serverName.isNullOrEmpty()) {
            jsonObject.put("game_server_name", serverName)
        }
        if (!characterId.isNullOrEmpty()) {
            jsonObject.put("game_character_id", characterId)
        }
        if (!characterName.isNullOrEmpty()) {
            jsonObject.put("game_character_name", characterName)
        }
        if (!groupId.isNullOrEmpty()) {
            jsonObject.put("game_group_id", groupId)
        }
        if (!groupName.isNullOrEmpty()) {
            jsonObject.put("game_group_name", groupName)
        }
        // Only positive levels are sent; 0 and negatives are dropped.
        if (level != null) {
            if (level!! > 0) {
                jsonObject.put("game_character_level", level)
            }
        }
        if (!gameCode.isNullOrEmpty()) {
            jsonObject.put("game_code", gameCode)
        }
    }
}
