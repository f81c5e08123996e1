/*
 * Shows the community and customer support pages in dialogs over an activity, plus a small widget
 * menu dialog that leads to them. Opening a page runs as a chain: a maintenance check for that
 * page, then the config load for its URL, then showPage on the main thread. Each outcome, success
 * or failure, leaves as a JSON event through send. At most one page dialog and one widget dialog
 * are tracked. Opening a new one dismisses the old, and a dismiss listener clears its field only
 * while the field still holds its own dialog.
 */
package com.sybenex.sdk.community.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sybenex.sdk.community.PurpleCommunityCore
import com.sybenex.sdk.community.config.CConfigLoader
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.utils.CLog
import com.sybenex.sdk.community.utils.LocaleUtils
import com.sybenex.sdk.community.utils.RFile
import com.sybenex.sdk.community.utils.toFormattedTimeZoneOffset
import com.sybenex.sdk.community.view.common.callback.ViewEventCallback
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The community pages (community, customer support) in a web view over the game, and the widget
 * menu that opens them. Page URLs come from the app's config; a page under maintenance is not
 * opened. Every event goes to the callbacks as JSON: {"event": ..., "page": ..., ...}.
 */
object PurpleCommunityView {
    private const val TAG = "PurpleCommunityView"
    private const val COMMUNITY = "community"
    private const val CUSTOMER_SUPPORT = "customer_support"
    private const val WIDGET = "widget"

    /**
     * Copy-on-write, so a callback may change the list during a broadcast.
     */
    private val callbacks = CopyOnWriteArrayList<ViewEventCallback>()
    /**
     * Loader answers are posted here so dialogs are built and events sent on the main thread,
     * whatever thread the loader answers on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var pageDialog: Dialog? = null
    private var widgetDialog: Dialog? = null

    fun addCallback(callback: ViewEventCallback) {
        callbacks.add(callback)
    }

    /**
     * Clears every callback, not just one.
     */
    fun removeCallback() {
        callbacks.clear()
    }

    /**
     * Loads the app's config ahead of the first page.
     */
    fun initialize() {
        // A missing app id or version is sent as an empty string. The initialize event carries the
        // load's success and its error message, which send leaves out when null.
        CConfigLoader.load(appId = PurpleCommunityCore.getAppId().orEmpty(), appVersion = PurpleCommunityCore.getAppVersion().orEmpty(),
            storeType = PurpleCommunityCore.getStoreType()) { result ->
            mainHandler.post { send("initialize", null, "result" to result.isSuccessful, "message" to result.errorMessage) }
        }
    }

    fun openCommunity(context: Context?, groupId: String?, chronoId: String?) {
        // Only non-empty ids are appended, encoded: a communityUrl with no query, groupId 7 and
        // chronoId null gains ?group_id=7. A null communityUrl yields null, which ends in an error
        // event.
        open(context, COMMUNITY) { config ->
            config.communityUrl?.let { url ->
                Uri.parse(url).buildUpon().apply {
                    if (!groupId.isNullOrEmpty()) appendQueryParameter("group_id", groupId)
                    if (!chronoId.isNullOrEmpty()) appendQueryParameter("chrono_id", chronoId)
                }.build().toString()
            }
        }
    }

    fun openCustomerSupport(context: Context?) {
        open(context, CUSTOMER_SUPPORT) { it.customerSupportUrl }
    }

    fun closeCommunity() {
        pageDialog?.dismiss()
    }

    /**
     * A small menu over the game with the two pages.
     */
    fun openWidget(context: Context?) {
        val activity = context as? Activity ?: return send("error", WIDGET, "message" to "No activity")
        widgetDialog?.dismiss()
        val menu = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The dialog exists before the buttons so their click handlers can dismiss it.
        val dialog = Dialog(activity)
        menu.addView(button(activity, "widget_menu_community", "Community") { dialog.dismiss(); openCommunity(activity, null, null) })
        menu.addView(button(activity, "widget_menu_support", "Customer support") { dialog.dismiss(); openCustomerSupport(activity) })
        dialog.setContentView(menu)
        // The dismiss listener may run after a newer menu has been stored, so the identity check
        // keeps that newer reference.
        dialog.setOnDismissListener { if (widgetDialog === dialog) widgetDialog = null; send("close", WIDGET) }
        widgetDialog = dialog
        dialog.show()
        send("open", WIDGET)
    }

    fun closeWidget() {
        widgetDialog?.dismiss()
    }

    /**
     * The engine reports the screenshot it took for the widget; the result says whether the file
     * is there.
     */
    fun checkScreenShotResult(src: String) {
        // The result is true only for an existing regular file; a directory or a missing path
        // gives false.
        send("screenshot", WIDGET, "path" to src, "result" to File(src).isFile)
    }

    /**
     * Asks the config server whether the page is under maintenance, then opens the page's URL
     * from the config; the callbacks run on the main thread.
     */
    private fun open(context: Context?, page: String, pageUrl: (CConfig) -> String?) {
        val activity = context as? Activity ?: return send("error", page, "message" to "No activity")
        val appId = PurpleCommunityCore.getAppId().orEmpty()
        val appVersion = PurpleCommunityCore.getAppVersion().orEmpty()
        val storeType = PurpleCommunityCore.getStoreType()
        // The page name is the single value checked; the maintenance event below forwards the
        // start and end times.
        CConfigLoader.checkMaintenance(appId = appId, appVersion = appVersion, storeType = storeType,
            languageCode = LocaleUtils.getLocaleByLanguageCode(false), timeZone = Locale.getDefault().toFormattedTimeZoneOffset(),
            isMaintenanceTimeRequired = true, checkValues = arrayOf(page)) { check ->
            val maintenance = check.result
            when {
                // A null result means the check itself failed, and the page does not open.
                maintenance == null -> mainHandler.post { send("error", page, "message" to check.errorMessage) }
                // Under maintenance the config is not loaded; send drops a null message or null
                // times from the event.
                maintenance.isMaintenance -> mainHandler.post {
                    send("maintenance", page, "message" to maintenance.message, "start_time" to maintenance.startTime, "end_time" to maintenance.endTime)
                }
                else -> CConfigLoader.load(appId = appId, appVersion = appVersion, storeType = storeType) { result ->
                    val url = result.result?.let(pageUrl)
                    mainHandler.post {
                        // An empty URL counts as missing. Without a loader message the error
                        // reads, for example, No URL for customer_support.
                        if (url.isNullOrEmpty()) send("error", page, "message" to (result.errorMessage ?: "No URL for $page"))
                        else showPage(activity, page, url)
                    }
                }
            }
        }
    }

    private fun showPage(activity: Activity, page: String, url: String) {
        pageDialog?.dismiss()
        val dialog = Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        val bar = LinearLayout(activity).apply {
            // Width 0 with weight 1 gives the URL text all the room left of the Close button.
            addView(TextView(activity).apply { text = url }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(button(activity, "community_close", "Close") { dialog.dismiss() })
        }
        val web = WebView(activity).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this web view instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            // Height 0 with weight 1 lets the web view fill everything below the bar.
            addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // Same identity rule as the widget menu, so a late dismiss of an old page leaves the
        // current one tracked.
        dialog.setOnDismissListener { if (pageDialog === dialog) pageDialog = null; send("close", page) }
        pageDialog = dialog
        dialog.show()
        send("open", page, "url" to url)
    }

    private fun button(activity: Activity, idName: String, label: String, onClick: () -> Unit) = Button(activity).apply {
        id = RFile.id(activity, idName)
        text = label
        setOnClickListener { onClick() }
    }

    /**
     * Builds one JSON object per event: send("close", "community") gives
     * {"event":"close","page":"community"}, and null values are left out.
     */
    private fun send(event: String, page: String?, vararg values: Pair<String, Any?>) {
        val json = JSONObject().put("event", event)
        page?.let { json.put("page", it) }
        values.forEach { (key, value) -> if (value != null) json.put(key, value) }
        CLog.d(TAG, "event %s", json)
        callbacks.forEach { it.onResult(json.toString()) }
    }
}
