/*
 * Runs scheme commands against the activity the game engine currently runs in and broadcasts each
 * outcome to every registered CommunityUICallback. execute takes the command from the URI host and
 * dispatches it to the Widget object or to PurpleCommunityView. It reports on every path,
 * including unknown commands and no activity found. Widget owns at most one floating button over
 * the activity's content; clicking it opens the widget menu. The game asks isConsumedTouchEvent so
 * that touches on the button are not also taken as game input. shutDownUi removes the button and
 * dismisses both dialogs.
 */
package com.sybenex.sdk.community.ui

import android.app.Activity
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.sybenex.sdk.community.utils.CLog
import com.sybenex.sdk.community.utils.GameEngineUtils
import com.sybenex.sdk.community.utils.RFile
import com.sybenex.sdk.community.view.PurpleCommunityView
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The community overlay on the game's activity: a floating widget button that opens the widget
 * menu, driven by scheme commands (<scheme>://<command>?<parameters>). Each command's result goes
 * to the callbacks as JSON: {"command": ..., "result": true|false}.
 */
object CommunityUI {
    private const val TAG = "CommunityUI"
    /**
     * Copy-on-write, so a callback may add or clear callbacks during a broadcast without a
     * ConcurrentModificationException; the running loop keeps its snapshot.
     */
    private val callbacks = CopyOnWriteArrayList<CommunityUICallback>()

    @JvmStatic
    fun addCallback(callback: CommunityUICallback) {
        callbacks.add(callback)
    }

    @JvmStatic
    fun removeCallbacks() {
        callbacks.clear()
    }

    /**
     * Commands: widget (show the widget), hide (hide it), community (open the community page,
     * with group_id and chrono_id), support (open customer support). Others fail.
     */
    @JvmStatic
    fun execute(scheme: Uri) {
        // A null or non-Activity context makes the && below short-circuit: no command runs and the
        // result is false.
        val activity = GameEngineUtils.findEngineContext() as? Activity
        val command = scheme.host.orEmpty()
        // community and support report true once the page is requested; whether it actually opens
        // arrives later as a PurpleCommunityView event. hide reports false when no widget was
        // showing.
        val result = activity != null && when (command) {
            "widget" -> Widget.show(activity)
            "hide" -> Widget.hide()
            "community" -> PurpleCommunityView.openCommunity(activity, scheme.getQueryParameter("group_id"), scheme.getQueryParameter("chrono_id")).let { true }
            "support" -> PurpleCommunityView.openCustomerSupport(activity).let { true }
            else -> false
        }
        val json = JSONObject().put("command", command).put("result", result).toString()
        CLog.d(TAG, "execute %s", json)
        // Every callback gets the same string, in registration order.
        callbacks.forEach { it.onResult(json) }
    }

    /**
     * Hides the widget and closes the pages and the menu.
     */
    @JvmStatic
    fun shutDownUi() {
        Widget.hide()
        PurpleCommunityView.closeCommunity()
        PurpleCommunityView.closeWidget()
    }

    object Widget {
        private var button: View? = null

        fun show(activity: Activity): Boolean {
            // Removing any earlier button first means repeated shows replace it instead of
            // stacking buttons.
            hide()
            button = Button(activity).apply {
                id = RFile.id(activity, "community_widget")
                text = "Community"
                setOnClickListener { PurpleCommunityView.openWidget(activity) }
            }
            // Added on top of the activity's existing content, centred vertically at the end edge.
            activity.addContentView(button, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
            return true
        }

        fun hide(): Boolean {
            // With nothing shown this returns false and changes nothing.
            val shown = button ?: return false
            (shown.parent as? android.view.ViewGroup)?.removeView(shown)
            // Clearing the reference makes isConsumedTouchEvent answer false and lets the next
            // show start fresh.
            button = null
            return true
        }

        /**
         * True where the shown widget covers the point, in screen pixels, so the game leaves that
         * touch to it.
         */
        @JvmStatic
        fun isConsumedTouchEvent(gameX: Float, gameY: Float): Boolean {
            // A hidden or never-shown button consumes no touches.
            val view = button?.takeIf { it.isShown } ?: return false
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // Bounds are half-open. With the button at (1000, 500) and 200×100 in size, x 1199 is
            // inside and x 1200 is not.
            return gameX >= location[0] && gameX < location[0] + view.width && gameY >= location[1] && gameY < location[1] + view.height
        }
    }
}
