/*
 * Holds two separate steps of a profile image upload. convertImageToFile reports success as a
 * Boolean, while sendImage reports through onSuccess or, on any failure, through the NcCallback as
 * an error.
 */
package com.sybenex.android.mop.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.MimeTypeClient
import com.sybenex.android.mop.internal.ImageFileUploadHelper
import com.sybenex.android.volley.VolleyError
import java.io.File
import java.io.FileOutputStream

/**
 * Profile image upload steps: the Base64 image becomes a PNG file, and the file is sent to the
 * upload URL that the file server handed out.
 */
object ImageUtils {
    private val TAG = ImageUtils::class.java.simpleName
    /** The largest file the upload accepts, in bytes. */
    private const val MAX_IMAGE_SIZE = "10485760"

    /**
     * Decodes the Base64 image (PNG, JPEG, GIF, BMP or WebP) and writes it to file as PNG. On
     * failure this returns false and leaves the callback to the caller.
     */
    fun convertImageToFile(image: String, file: File, callback: NcCallback?, meta: MetaData): Boolean {
        return try {
            // Bad Base64 makes decode throw, and the catch below turns that into false.
            val bytes = Base64.decode(image, Base64.DEFAULT)
            // BitmapFactory gives null for bytes it cannot read as an image; that also returns
            // false, but without a log entry.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return false
            // use closes the stream even when compress fails, and compress's own Boolean becomes
            // the result. FileOutputStream replaces whatever the file held.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            LogUtils.e(TAG, "convertImageToFile (domain ${meta.apiDomain})", e)
            false
        }
    }

    /**
     * Checks the file against the extensions and the size limit, then uploads it. onSuccess gets
     * the server's reply; a failed check or upload goes to the callback as an error.
     */
    fun sendImage(uploadUrl: String?, file: File, extensions: String, callback: NcCallback?, meta: MetaData, onSuccess: (Any?) -> Unit) {
        val helper = ImageFileUploadHelper(file, MAX_IMAGE_SIZE, extensions, uploadUrl)
        val check = helper.checkBeforeImageFileUpload()
        if (check != ImageFileUploadHelper.OK) {
            // The helper's check code goes into the message to tell which check failed.
            callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER, "Invalid image file ($check)"))
            return
        }
        helper.sendMimeTypeImageFile(object : MimeTypeClient.IResponseHandler {
            override fun onResponse(response: String) {
                onSuccess(response)
            }

            override fun onErrorResponse(error: VolleyError) {
                // Every upload failure is reported as NETWORK_ERROR; with a null callback the
                // error goes nowhere, and onSuccess is not called.
                callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.NETWORK_ERROR, error.toString()))
            }
        }, meta)
    }
}
