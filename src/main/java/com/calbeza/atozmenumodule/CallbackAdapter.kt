/*
 * Packs a handler choice and two captured values into one function object, so code that expects an
 * (Any) -> Any? callback can reach one of four static handlers.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.teamkitslib.InstanceCache
import com.calbeza.teamkitslib.TeamKitsManager
import com.calbeza.openaccountmodule.DimensionsField

/** Routes a single-argument callback to one of several handlers chosen by [kind]. */
@Suppress("UNCHECKED_CAST")
internal class CallbackAdapter(
    private val kind: Int,
    private val obj: Any,
    private val ctx: Any
) : (Any) -> Any? {
    /**
     * Each branch casts obj, ctx and arg to the types its handler takes, and a mismatch throws
     * ClassCastException. Any kind other than 0, 1 or 2 goes to the kit-bytes handler.
     */
    override fun invoke(arg: Any): Any? = when (kind) {
        0 -> AtoZMenu.layoutBackground(obj as BitmapImageView, ctx as AtoZMenu, arg as ViewportMetrics)
        1 -> DimensionsField.copySizeTo(obj as kotlin.jvm.internal.Ref.ObjectRef<Any?>, ctx as kotlin.jvm.internal.Ref.ObjectRef<Any?>, arg as ViewportMetrics)
        2 -> AlertsAPI.onRemovedSubscriptionsResponse(obj as ArrayList<*>, ctx as AlertsAPI, arg as ByteArray)
        else -> TeamKitsManager.onKitBytes(obj as String, ctx as InstanceCache, arg as ByteArray)
    }
}
