/*
 * Checks a local image and uploads it. The image is given either as a File or as a Uri.
 * checkBeforeImageFileUpload resolves the other form from the one given, then tests that the file
 * exists, has an allowed extension and fits the byte limit. It records a passing result that
 * sendImageFile requires before it will send a multipart request. For the Uri constructor, file is
 * only set by the check, so the check must run before either send method.
 */
package com.sybenex.android.mop.internal

import android.net.Uri
import android.text.TextUtils

import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.MimeTypeClient
import com.sybenex.android.mop.apigate.MultiPartClient
import com.sybenex.android.mop.utils.LogUtils

import java.io.File
import java.util.LinkedHashMap
import java.util.Locale

class ImageFileUploadHelper {
    private var file: File? = null
    private var filename: String? = null
    /**
     * Byte limit kept as text: getFileSize parses it, and sendMimeTypeImageFile passes the raw
     * string on.
     */
    private var size: String
    private var fileUri: Uri? = null
    private var isFileInstance = false
    private var uploadUrl: String
    val extensions: String
    /**
     * Starts as ERR_NOT_CHECK_BEFORE_FILE_UPLOAD and becomes OK only at the end of a passing
     * check.
     */
    private var resultBeforeFileUpload: Short

    /**
     * A null uploadUrl is stored as an empty string. The File is derived from the Uri later,
     * during the check.
     */
    constructor(fileUri: Uri?, size: String, extensions: String, uploadUrl: String?) {
        this.size = size
        this.extensions = extensions
        this.uploadUrl = uploadUrl ?: ""
        resultBeforeFileUpload = ERR_NOT_CHECK_BEFORE_FILE_UPLOAD
        this.fileUri = fileUri
        this.isFileInstance = false
    }

    /**
     * Here fileUri is left null until the check builds it from the file.
     */
    constructor(file: File, size: String, extensions: String, uploadUrl: String?) {
        this.size = size
        this.extensions = extensions
        this.uploadUrl = uploadUrl ?: ""
        resultBeforeFileUpload = ERR_NOT_CHECK_BEFORE_FILE_UPLOAD
        this.file = file
        this.isFileInstance = true
    }

    /**
     * toLong throws NumberFormatException when size is not a plain decimal integer, for example
     * "10MB".
     */
    fun getFileSize(): Long {
        return size.toLong()
    }
    /**
     * Returns the first failing code in the order: Uri, path, file, existence, extension, size.
     * For example, a 3,000,000 byte "a.jpg" with size "2097152" and extensions "jpg,png" passes
     * the extension test and returns ERR_OVER_FILE_SIZE (-6).
     */
    fun checkBeforeImageFileUpload(): Short {
        if (isFileInstance) {
            fileUri = Uri.fromFile(file)
            if (fileUri == null) {
                LogUtils.w(TAG, "Uri is null")
                return ERR_URI_IS_NULL
            }
        } else {
            if (fileUri == null) {
                LogUtils.w(TAG, "Uri is null")
                return ERR_URI_IS_NULL
            }
            // A content Uri must be turned into a filesystem path so the existence and length
            // checks can use a File.
            val filePath = Utils.getRealPathFromUri(NcPlatformSdk.getApplicationContext(), fileUri)
            if (TextUtils.isEmpty(filePath)) {
                LogUtils.w(TAG, "File path is null or empty")
                return ERR_FILE_PATH_IS_NULL
            } else {
                file = File(filePath)
            }
        }
        if (file == null) {
            LogUtils.w(TAG, "File is null")
            return ERR_FILE_IS_NULL
        }
        if (file?.exists() != true) {
            LogUtils.w(TAG, "File is not exist")
            return ERR_FILE_NOT_EXIST
        } else {
            filename = file?.name
        }
        LogUtils.d(TAG, "File Info[name=" + file?.name + ", size=" + file?.length() + "byte, mime_type=" + Utils.getMimeType(file?.name) + "]")

        // chk extension
        var extList: List<String> = if (!TextUtils.isEmpty(extensions)) extensions.split(",") else emptyList()
        var nameLower = file?.name?.lowercase(Locale.getDefault())
        var chkExt = false
        // Case-insensitive test of the name's ending extension, e.g. entry "png" accepts
        // "photo.PNG". A blank extensions string leaves extList empty, so every file fails.
        for (s in extList) {
            // removePrefix makes ".png" and "png" both test the suffix ".png".
            if (nameLower?.endsWith("." + s.lowercase(Locale.getDefault()).removePrefix(".")) == true) {
                chkExt = true
                break
            }
        }
        if (!chkExt) {
            return ERR_INVALID_EXTENSION
        }

        // chk size
        if ((file?.length() ?: 0L) > getFileSize()) {
            return ERR_OVER_FILE_SIZE
        }
        resultBeforeFileUpload = OK
        return OK
    }

    /**
     * Throws unless a check has returned OK. The same params map, with json=true and the file
     * name, is added to the URL query and is also sent as form fields. The Uri goes in the
     * "attachment" part.
     */
    @Throws(Exception::class)
    fun sendImageFile(responseHandler: MultiPartClient.IResponseHandler) {
        if (resultBeforeFileUpload != OK) {
            throw Exception("Make sure to perform a check before sending the file. ($resultBeforeFileUpload)")
        }
        val uriParams = LinkedHashMap<String, Uri?>()
        uriParams["attachment"] = fileUri
        val params = LinkedHashMap<String, String?>()
        params["json"] = java.lang.Boolean.toString(true)
        params["attachment_filename"] = filename
        MultiPartClient.executeMultiPartRequest(
            Utils.addParameterToUrl(
                uploadUrl,
                params
            ), null, params, uriParams, responseHandler
        )
    }

    /**
     * The MIME type is guessed from the file name, and size is passed as the unparsed limit
     * string.
     */
    fun sendMimeTypeImageFile(responseHandler: MimeTypeClient.IResponseHandler, data: MetaData?) {
        MimeTypeClient.executeMimeTypeRequest(
            uploadUrl,
            size,
            Utils.getMimeType(file?.name),
            file,
            responseHandler,
            data
        )
    }



    companion object {
        private val TAG = ImageFileUploadHelper::class.java.simpleName
        /**
         * OK is zero and every error is negative, numbered in the order the check tests them.
         */
        const val OK: Short = 0
        const val ERR_URI_IS_NULL: Short = -1
        const val ERR_FILE_PATH_IS_NULL: Short = -2
        const val ERR_FILE_IS_NULL: Short = -3
        const val ERR_FILE_NOT_EXIST: Short = -4
        const val ERR_INVALID_EXTENSION: Short = -5
        const val ERR_OVER_FILE_SIZE: Short = -6
        const val ERR_NOT_CHECK_BEFORE_FILE_UPLOAD: Short = -7
    }
}
