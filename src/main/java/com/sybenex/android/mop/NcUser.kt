/*
 * Exposes the user API as static entry points that callers can invoke from Java with or without a
 * MetaData argument. Each method builds its MetaData from the caller's optional one, tags it with
 * this object's TAG, the method name and an NcDomain value, and wraps the callback for API
 * logging. It then validates and delegates to UserManager, returning early without reaching
 * UserManager when validation fails. The asynchronous methods report through the wrapped callback.
 * The two synchronous getters instead read a UserManager property, log it, close the API log entry
 * with it and return it.
 */
package com.sybenex.android.mop

import com.sybenex.android.mop.internal.validate.NotEmptyValidator
import com.sybenex.android.mop.internal.validate.Validate
import com.sybenex.android.mop.utils.LogUtils
import org.json.JSONException

object NcUser {
    /**
     * For an object declaration this is the simple class name, used both as the API owner in
     * setApiInfo and as the debug log tag.
     */
    private val TAG = NcUser::class.java.simpleName

    @JvmStatic
    @JvmOverloads
    fun getAccountInfo(
        callback: NcCallback?,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "getAccountInfo", NcDomain.NcUser_GetAccountInfo)
        // Shadowing the parameter makes every later use, including the validator and UserManager,
        // go through the logging wrapper; wrap needs metaData, so it must come after setApiInfo.
        val callback = ApiLogHelper.wrap(callback, metaData)

        // No parameter validators are added, so only Validate's own default checks decide whether
        // UserManager is called.
        if (!Validate(callback, metaData).isValid())
            return

        UserManager.getAccountInfo(callback, metaData)
    }

    @JvmStatic
    @JvmOverloads
    fun getAccountsByGameCode(
        gameCode: String?,
        callback: NcCallback?,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "getAccountsByGameCode", NcDomain.NcUser_GetAccountsByGameCode)
        val callback = ApiLogHelper.wrap(callback, metaData)

        val validator = Validate(callback, metaData)
        // The gameCode!! below depends on this validator failing for a null gameCode; otherwise
        // that assertion would throw NullPointerException.
        validator.addValidator(NotEmptyValidator("gameCode", gameCode))
        if (!validator.isValid())
            return

        UserManager.getAccountsByGameCode(gameCode!!, callback, metaData)
    }

    @JvmStatic
    @JvmOverloads
    fun getGameAccountId(data: MetaData? = null): String? {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "getGameAccountId", NcDomain.NcUser_GetGameAccountId)

        // Built without a callback because the result is returned directly; a failed validation
        // returns null, which the caller cannot tell apart from a null id.
        if (!Validate(metaData).isValid())
            return null

        val gameAccountId = UserManager.gameAccountId
        LogUtils.d(TAG, "getGameAccountId{gameAccountId=%s}", gameAccountId)
        // With no wrapped callback, the synchronous path closes its API log entry here, using the
        // value it is about to return.
        ApiLogManager.get().end(gameAccountId, metaData)
        return gameAccountId
    }

    @JvmStatic
    @JvmOverloads
    fun getMyProfile(
        callback: NcCallback?,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "getMyProfile", NcDomain.NcUser_GetMyProfile)
        val callback = ApiLogHelper.wrap(callback, metaData)

        if (!Validate(callback, metaData).isValid())
            return

        UserManager.getMyProfile(callback, metaData)
    }

    /**
     * Unlike most methods here, callback is declared non-null, so Kotlin callers cannot pass null.
     */
    @JvmStatic
    @JvmOverloads
    fun getProfileImage(
        gameAccountId: String?,
        extraData: Map<String, Any>?,
        callback: NcCallback,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "getProfileImage", NcDomain.NcUser_GetProfileImage)
        val callback = ApiLogHelper.wrap(callback, metaData)

        val validator = Validate(callback, metaData)
        // extraData is only attached to the validation log and is never checked, so it may be null
        // or empty.
        validator.setLog("extraData=%s", extraData)
        validator.addValidator(NotEmptyValidator("gameAccountId", gameAccountId))
        if (!validator.isValid())
            return

        UserManager.getProfileImage(gameAccountId!!, extraData, callback, metaData)
    }

    @JvmStatic
    @JvmOverloads
    fun getUserId(data: MetaData? = null): String? {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "getUserId", NcDomain.NcUser_GetUserId)

        if (!Validate(metaData).isValid())
            return null

        // Read directly from UserManager with no network call, so the value is whatever
        // UserManager currently holds.
        val userId = UserManager.userId
        LogUtils.d(TAG, "getUserId{userId=%s}", userId)
        ApiLogManager.get().end(userId, metaData)
        return userId
    }

    @JvmStatic
    @JvmOverloads
    fun removeMyProfileImage(
        extraData: Map<String, Any>?,
        callback: NcCallback?,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "removeMyProfileImage", NcDomain.NcUser_RemoveMyProfileImage)
        val callback = ApiLogHelper.wrap(callback, metaData)

        val validator = Validate(callback, metaData)
        // Only extraData is logged and nothing is required, so validation here never depends on
        // the arguments.
        validator.setLog("extraData=%s", extraData)
        if (!validator.isValid())
            return

        UserManager.removeMyProfileImage(extraData, callback, metaData)
    }

    @JvmStatic
    @JvmOverloads
    fun setMyProfileImage(
        imageType: String?,
        imageKey: String?,
        extraData: Map<String, Any>?,
        callback: NcCallback,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "setMyProfileImage", NcDomain.NcUser_SetMyProfileImage)
        val callback = ApiLogHelper.wrap(callback, metaData)

        val validator = Validate(callback, metaData)
        validator.setLog("extraData=%s", extraData)
        // Both validators are registered before isValid runs, so the imageType!! and imageKey!!
        // below are reached only after both checks have been evaluated.
        validator.addValidator(NotEmptyValidator("imageType", imageType))
        validator.addValidator(NotEmptyValidator("imageKey", imageKey))
        if (!validator.isValid())
            return

        UserManager.setMyProfileImage(imageType!!, imageKey!!, extraData, callback, metaData)
    }

    /**
     * The body builds no JSON itself, so any JSONException comes out of the calls it makes; the
     * annotation exposes it as a checked exception to Java callers.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(JSONException::class)
    fun uploadMyProfileImage(
        image: String?,
        extraData: Map<String, Any>?,
        callback: NcCallback?,
        data: MetaData? = null
    ) {
        val metaData = MetaData.get(data)
            .setApiInfo(TAG, "uploadMyProfileImage", NcDomain.NcUser_UploadMyProfileImage)
        val callback = ApiLogHelper.wrap(callback, metaData)

        val validator = Validate(callback, metaData)
        validator.setLog("extraData=%s", extraData)
        // image is the only required argument; the !! at the delegation relies on this check.
        validator.addValidator(NotEmptyValidator("image", image))
        if (!validator.isValid())
            return

        UserManager.uploadMyProfileImage(image!!, extraData, callback, metaData)
    }
}
