/*
 * Checks that the game identity held by GameIdentity, whether set through the core or directly, is
 * written into request JSON by gameInfo.append, keeping only values that are set.
 */
package com.sybenex.sdk.community.characters

import com.sybenex.sdk.community.PurpleCommunityCore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameIdentityTest {
    /** The game sets its character through the core; requests carry it as JSON fields. */
    @Test
    fun gameSetsIdentityAndRequestsCarryIt() {
        // The argument order is user uid, character id, character name, server id, server name,
        // game code, token, group id. The token does not appear in the JSON.
        PurpleCommunityCore.setGameIdentity("user-7", "char-1", "Hero", "12", "Aden", "game-a", "token", 3)
        val json = JSONObject().also { GameIdentity.get().gameInfo!!.append(it) }
        // Server id "12" goes out as the number 12, while group id 3 goes out as the string "3".
        assertEquals("""{"game_user_uid":"user-7","game_server_id":12,"game_server_name":"Aden","game_character_id":"char-1",""" +
                """"game_character_name":"Hero","game_group_id":"3","game_code":"game-a"}""", json.toString())
        PurpleCommunityCore.clearGameIdentity()
        assertFalse(GameIdentity.hasGameData())
    }

    /** set copies the caller's object; the 8-value form has no game code; 0 and negative levels and server 0 stay out. */
    @Test
    fun copiesAndLeavesOutUnsetValues() {
        val info = Nc2GameInfo("u", 0, "", "c", null, null, null, "code", -1)
        GameIdentity.set(info)
        // Changing the caller's object after set leaves the stored identity untouched.
        info.characterId = "changed"
        val copied = JSONObject().also { GameIdentity.get().gameInfo!!.append(it) }
        assertEquals("""{"game_user_uid":"u","game_character_id":"c","game_code":"code"}""", copied.toString())
        GameIdentity.set("u", 5, null, null, null, null, null, 7)
        val json = JSONObject().also { GameIdentity.get().gameInfo!!.append(it) }
        assertTrue(GameIdentity.hasGameData())
        // Server 5 and the last argument 7 appear as game_server_id and game_character_level, and
        // the nulls are left out.
        assertEquals("""{"game_user_uid":"u","game_server_id":5,"game_character_level":7}""", json.toString())
    }
}
