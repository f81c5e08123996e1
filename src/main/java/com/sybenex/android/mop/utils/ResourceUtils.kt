/*
 * Looks up app resources by name and type and serves them through a context set to the SDK's
 * chosen language. setResource saves that language's Locale, plus the given context's Resources,
 * DisplayMetrics and Configuration, as shared object state. Most lookups then go through
 * getContext, which sets the saved locale on the saved Configuration and builds a configuration
 * context from it. Until setResource or getLocaleContext has run, lookups use the caller's context
 * unchanged. Name-based lookups go through getIdentifier, which yields 0 for an unknown name or on
 * any exception.
 */
package com.sybenex.android.mop.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import java.util.Locale

/**
 * Utility for get resource
 */
object ResourceUtils {
    /**
     * This is set only by setResource; while it is null, getContext skips the locale step.
     */
    private var configuration: Configuration? = null
    private var displayMetrics: DisplayMetrics? = null
    /**
     * It is resolved from the SDK language code when setResource runs, so a later language change
     * takes effect only after setResource runs again.
     */
    private var locale: Locale? = null
    private var resources: Resources? = null

    @JvmStatic
    fun getBitmapFromResource(context: Context, resId: Int): Bitmap? {
        return BitmapFactory.decodeResource(getContext(context).resources, resId)
    }

    /**
     * It builds a new configuration context on each call, with no caching, and several helpers
     * call it more than once per lookup.
     */
    private fun getContext(context: Context): Context {
        var localeContext: Context? = null

        if (configuration != null) {
            configuration?.setLocale(locale)

            localeContext = context.createConfigurationContext(configuration!!)
        }

        return localeContext ?: context
    }

    @JvmStatic
    fun getFcmSenderId(context: Context): String {
        var senderId = Utils.getMetaDataFromManifest(getContext(context), "com.sybenex.android.mop.FcmSenderId")

        // TextUtils.isEmpty treats null as empty, so a missing FCM entry falls back to the GCM
        // meta-data key.
        if (TextUtils.isEmpty(senderId)) {
            senderId = Utils.getMetaDataFromManifest(getContext(context), "com.sybenex.android.mop.GcmSenderId")
        }

        return senderId
    }

    /**
     * Returns 0 when Resources finds no match or when the lookup throws, so callers get 0 instead
     * of an exception. The package name comes from the passed context, so only that package's
     * resources are found.
     */
    private fun getIdentifier(context: Context, name: String?, defType: String): Int {
        var resId = 0

        try {
            resId = getContext(context).resources.getIdentifier(name, defType, context.packageName)
        } catch (e: Exception) {
        }

        return resId
    }

    /**
     * The id is resolved against the localised context, and the drawable is then loaded through
     * Resources.getDrawable without a theme.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun getDrawableFromResource(context: Context, xmlName: String): Drawable {
        return getResource(context).getDrawable(getDrawableResId(getContext(context), xmlName))
    }

    /**
     * Refreshes the locale state from the current SDK language before building the context, so the
     * caller gets the language in effect now.
     */
    @JvmStatic
    fun getLocaleContext(context: Context): Context {
        setResource(context)
        return getContext(context)
    }

    /**
     * This must run before the other helpers if their results are to follow the SDK language. Each
     * call replaces all stored state with the new context's resources.
     */
    @JvmStatic
    fun setResource(context: Context) {
        val languageCode = NcPlatformSdk.getLanguageCodeInternal()
        locale = LanguageUtils.getLocaleFromSupportedLanguage(languageCode)

        resources = context.resources
        displayMetrics = resources?.displayMetrics
        configuration = resources?.configuration
    }

    @JvmStatic
    fun getBitmapFromResource(context: Context, xmlName: String): Bitmap {
        return BitmapFactory.decodeResource(getContext(context).resources, getDrawableResId(context, xmlName))
    }

    @JvmStatic
    fun getArrayResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "array")
    }

    @JvmStatic
    fun getColor(context: Context, xmlName: String): Int {
        return ContextCompat.getColor(getContext(context), getColorResId(context, xmlName))
    }

    private fun getColorResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "color")
    }

    @JvmStatic
    fun getDrawableResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "drawable")
    }

    @JvmStatic
    fun getIdResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "id")
    }

    /**
     * A name that does not resolve gives id 0, which Resources.getInteger rejects with
     * NotFoundException instead of returning a default.
     */
    @JvmStatic
    fun getInteger(context: Context, name: String?): Int {
        return getContext(context).resources.getInteger(getIdentifier(getContext(context), name, "integer"))
    }

    /**
     * When viewGroup is not null, LayoutInflater attaches the inflated view to it and returns
     * viewGroup itself; when it is null, the new view's root is returned.
     */
    @JvmStatic
    fun getLayoutInflater(context: Context, xmlName: String, viewGroup: ViewGroup?): View {
        return LayoutInflater.from(getContext(context)).inflate(getLayoutResId(getContext(context), xmlName), viewGroup)
    }

    @JvmStatic
    fun getLayoutResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "layout")
    }

    @JvmStatic
    fun getMipmapResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "mipmap")
    }

    @JvmStatic
    fun getResource(context: Context): Resources {
        return getContext(context).resources
    }

    /**
     * formatArgs fill the string's format specifiers; for example, an entry "Items: %1$d" with
     * argument 3 yields "Items: 3".
     */
    @JvmStatic
    fun getString(context: Context, xmlName: String, vararg formatArgs: Any?): String {
        return getContext(context).getString(getStringResId(getContext(context), xmlName), *formatArgs)
    }

    @JvmStatic
    fun getStringResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "string")
    }

    @JvmStatic
    fun getStyleResId(context: Context, xmlName: String): Int {
        return getIdentifier(getContext(context), xmlName, "style")
    }

    /**
     * Compares the raw SDK language code, so only the exact code "ar-AE" counts as right-to-left;
     * any other code, including other Arabic variants, gives false.
     */
    @JvmStatic
    fun isRtl(): Boolean {
        val language = NcPlatformSdk.getLanguageCodeInternal()
        return "ar-AE" == language
    }

    fun getDimenResId(context: Context, name: String?): Int {
        return getIdentifier(getContext(context), name, "dimen")
    }
}
