/*
 * Wraps a kind number and two captured values as one (Any) -> Any? function, so a single callback
 * type can reach eight different handlers across login, forms, promos, alerts and session code.
 */
package com.calbeza.atozmenumodule

import androidx.appcompat.app.AppCompatActivity
import com.calbeza.formlib.FormFieldProcessor
import com.calbeza.formlib.FormLoadAction
import com.calbeza.loginmodule.LoginManager
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.mainmodule.MainModule
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.mainmodule.promospage.PromosPageView
import com.calbeza.membersmenumodule.AlertsSection
import com.calbeza.pushnotificationslib.MatchAlertsBridge
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import android.content.Context
import timing.ResultData
import java.util.Calendar

/* Dispatches single-argument callbacks to the handler selected by kind. */
@Suppress("UNCHECKED_CAST")
internal class MultiCallbackAdapter(
    private val kind: Int,
    private val obj: Any,
    private val ctx: Any
) : (Any) -> Any? {
    override fun invoke(data: Any): Any? {
        // Kinds 0 to 6 each pick one handler, and any other kind, negatives included, goes to the
        // permission-result handler. Each branch casts obj, ctx and data without checking, so
        // wrong types throw ClassCastException.
        return when (kind) {
            0 -> AtoZMenu.cacheImageData(obj as AtoZMenu, ctx as String, data as ByteArray)
            // Kind 1 stores the Boolean argument in the shared BooleanRef before running the load
            // action, so the action sees the new flag. This branch returns Unit rather than the
            // action's result.
            1 -> {
                FormFieldProcessor
                val ref = obj as kotlin.jvm.internal.Ref.BooleanRef
                ref.element = data as Boolean
                (ctx as FormLoadAction).invoke()
                Unit
            }
            2 -> LoginManager.onRevertAuthTokenBytes(obj as LoginManager, ctx as LoginManager.RevertAuthTokenCallback, data as ByteArray)
            3 -> LoginManager2.forwardFinaliseSuccess(obj as LoginManager2, ctx as String, data as ByteArray)
            4 -> MainModule.onSessionExpiry(obj as Calendar, ctx as MainModule, data as ResultData)
            5 -> PromosPageHelper.applyViewportMetrics(obj as PromosPageView, ctx as PromosPageHelper, data as ViewportMetrics)
            6 -> AlertsSection.GlobalAlertSwitchItem.onToggleTapped(obj as AlertsSection.GlobalAlertSwitchItem, ctx as Context, data as Tap)
            else -> MatchAlertsBridge.MatchAlertsWebHandler.onPermissionResult(obj as AppCompatActivity, ctx as MatchAlertsBridge.MatchAlertsWebHandler, data as IntArray)
        }
    }
}
