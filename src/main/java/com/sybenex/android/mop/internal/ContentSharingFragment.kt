/*
 * Launches the system share chooser for either an image or a text link, chosen from the bundle
 * arguments. It reports the outcome through InternalCallbackHelper under SHARE_CONTENT. onCreate
 * reads the type and launches the chooser through a result launcher. A RESULT_OK result fires the
 * success callback and finishes the fragment; any other result finishes it and then clears
 * isFinished. onDestroy reports a user cancel whenever isFinished is false.
 */
package com.sybenex.android.mop.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.sybenex.android.mop.BaseNcFragment
import com.sybenex.android.mop.extensions.logd

internal class ContentSharingFragment : BaseNcFragment() {

    override fun getLayoutResId(): Int {
        return -1
    }

    companion object {
        private const val TAG = "ContentSharingFragment"

        /**
         * onCreate reads these argument keys. The type must equal one of the two BUNDLE_VALUE_TYPE
         * constants, or no chooser is launched.
         */
        const val BUNDLE_KEY_TYPE = "type"

        const val BUNDLE_VALUE_TYPE_IMAGE = "type_image"
        const val BUNDLE_VALUE_TYPE_LINK = "type_link"

        const val BUNDLE_KEY_IMAGE_PATH = "image_path"

        const val BUNDLE_KEY_MESSAGE = "message"
        const val BUNDLE_KEY_TITLE = "title"

        const val BUNDLE_KEY_LINK_URL = "link_url"
    }

    /**
     * The launcher is registered in a property initializer because AndroidX requires result
     * launchers to be registered before the fragment is created.
     */
    private val resultLauncherForContent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        logd(TAG, "resultLauncherForShareContent resultCode: ${it.resultCode}, data: ${it.data}")

        // Any code other than RESULT_OK, including a cancel, finishes the fragment. isFinished is
        // then forced to false, so onDestroy reports a user cancel rather than success.
        if ((it.resultCode != Activity.RESULT_OK)) {
            finish()
            isFinished = false
            return@registerForActivityResult
        }

        logd(TAG, "onActivityResult RESULT_OK: REQUEST_CODE_SHARE_CONTENT")
        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.SHARE_CONTENT, true, true)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments throw during creation.
        val bundle = arguments ?: throw NullPointerException("arguments is null")

        val type = bundle.getString(BUNDLE_KEY_TYPE)
        // A missing path or URL becomes an empty string and is still shared as-is.
        val imagePath = bundle.getString(BUNDLE_KEY_IMAGE_PATH) ?: ""
        val linkUrl = bundle.getString(BUNDLE_KEY_LINK_URL) ?: ""

        logd(TAG, "type: $type")
        // A null or unrecognised type launches nothing here.
        if (type == BUNDLE_VALUE_TYPE_LINK) {
            val message = bundle.getString(BUNDLE_KEY_MESSAGE) ?: ""
            val title = bundle.getString(BUNDLE_KEY_TITLE)
            shareLink(message, linkUrl, title)
        } else if (type == BUNDLE_VALUE_TYPE_IMAGE) {
            val message = bundle.getString(BUNDLE_KEY_MESSAGE)
            shareImage(imagePath, message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (isFinished) {
            return
        }

        InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.SHARE_CONTENT)
    }

    private fun shareImage(path: String, message: String?) {
        val uri = Uri.parse(path)
        val sharingIntent = Intent()
        sharingIntent.type = "image/*"
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        message?.let {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, it)
        }

        // The chooser has no title, and its result comes back through resultLauncherForContent.
        resultLauncherForContent.launch(Intent.createChooser(sharingIntent, null))
    }

    private fun shareLink(message: String, link: String, caption: String?) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        // The message and the link go into one text extra, separated by a newline. For example,
        // message "Hi" and link "x" give "Hi\nx", and an empty message leaves a leading newline.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "$message\n$link")
        caption?.let {
            sharingIntent.putExtra(Intent.EXTRA_TITLE, it)
        }
        sharingIntent.type = "text/plain"
        resultLauncherForContent.launch(Intent.createChooser(sharingIntent, null))
    }
}
