/*
 * Builds authenticated HTTP requests for the account, user, image-token and game-profile-image
 * endpoints. Every method wraps the caller's session string in a SESSION-type NcAccessToken. It
 * passes that token to the NcHttpRequest constructor together with an HTTP method, an endpoint
 * path, an optional JSON body and the caller's listener. The request is returned to the caller,
 * and nothing here keeps state between calls, so the methods can be used in any order.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.volley.Request
import org.json.JSONObject

object UserRequest {
    internal fun getAccountCountry(session: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.GET, "/account/v1.0/me/country", null, token, listener)
    }

    internal fun getAccountInfo(session: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.GET, "/account/v1.0/me/user_credentials", null, token, listener)
    }

    internal fun getAccountsByGameCode(gameCode: String?, session: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // A null gameCode is formatted by String.format as the text null, giving
        // /users/v1.0/me/games/null/accounts.
        val endPoint = String.format("/users/v1.0/me/games/%s/accounts", gameCode)
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.GET, endPoint, null, token, listener)
    }

    internal fun getMyProfile(session: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val ENDPOINT_ME = String.format("/users/v1.0/me/user_profile")
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.GET, ENDPOINT_ME, null, token, listener)
    }

    internal fun getProfileImageToken(params: JSONObject?, session: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val ENDPOINT_TOKENS = "/fizz/v2.0/tokens"
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.POST, ENDPOINT_TOKENS, params, token, listener)
    }

    internal fun registerGameProfileImage(params: JSONObject?, imageId: String?, session: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // The image id becomes the last path segment, and this call passes one more integer
        // argument to the NcHttpRequest constructor than the other methods do.
        val ENDPOINT_GAME_IMAGES = String.format("/profileimage/v1.0/my/game_profile_images/%s", imageId)
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.POST, ENDPOINT_GAME_IMAGES, params, token, 33, listener)
    }

    internal fun registerPermanentFile(params: JSONObject?, session: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val ENDPOINT_GAME_IMAGES = "/fizz/v2.0/permanent_files"
        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)
        return NcHttpRequest(Request.Method.POST, ENDPOINT_GAME_IMAGES, params, token, listener)
    }

    internal fun removeGameProfileImage(params: JSONObject?, imageId: String?, session: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        var endPoint = String.format("/profileimage/v1.0/my/game_profile_images/%s", imageId)

        // This DELETE goes out with a null body, so params are handed to Utils.addParameterToUrl
        // together with the endpoint, and its result replaces the endpoint.
        endPoint = Utils.addParameterToUrl(endPoint, params)

        val token = NcAccessToken(NcAccessToken.Type.SESSION, session)

        return NcHttpRequest(Request.Method.DELETE, endPoint, null, token, listener)
    }


}
