/*
 * Forwards one call to one of eight handlers, chosen by `kind`. The two values captured at
 * construction and the value passed to `invoke` are cast to the types that handler expects. Kinds
 * 0 to 6 each have their own branch, and every other value goes to the refer-a-friend terms
 * handler. Kind 2 is handled inline rather than delegated. If an argument's runtime type does not
 * match the chosen branch, the cast throws `ClassCastException` at call time, not at construction.
 */
package com.calbeza.cardstack

import android.content.Context
import android.graphics.Bitmap
import com.calbeza.footermodule.FooterView
import com.calbeza.formlib.FormSaveAction
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.KeyedFunction1
import com.calbeza.gen6.ui.SvgView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.lateralswitcher.LateralSwitcherCell
import com.calbeza.mainmodule.MainModule
import com.calbeza.membersmenumodule.ReferAFriendView
import kotlin.jvm.internal.Ref

/**
 * `kind` is fixed for the object's lifetime, so one instance always dispatches to the same branch.
 */
class ArgDispatcher(
    val kind: Int,
    arg1: Any?,
    arg2: Any?
) : (Any?) -> Any? {

    val arg1: Any? = arg1
    val arg2: Any? = arg2

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                GamesCardHandler.shareCapturedImage(
                    arg1 as GamesCardHandler,
                    arg2 as GamesCardPayload,
                    p1 as Bitmap
                )
            }
            1 -> {
                FooterView.OddsSelector.onTap(
                    arg1 as Context,
                    arg2 as FooterView.OddsSelector,
                    p1 as Tap
                )
            }
            2 -> {
                // Writes the flag into the shared boolean holder before running the save action,
                // so anything reading that holder during the action sees the new value; the branch
                // returns Unit.
                val flag = p1 as Boolean
                val f = arg1 as Ref.BooleanRef
                val cb = arg2 as FormSaveAction
                f.element = flag
                cb.invoke()
                Unit
            }
            3 -> {
                BitmapImageView.Factory.applyDataFromBytes(
                    arg1 as BitmapImageView,
                    arg2 as (Any?) -> Any?,
                    p1 as ByteArray
                )
            }
            4 -> {
                SvgView.Companion.onDownloaded(
                    arg1 as KeyedFunction1,
                    arg2 as String,
                    p1 as ByteArray
                )
            }
            5 -> {
                LateralSwitcherCell.applyTapToggle(
                    arg1 as LateralSwitcherCell,
                    arg2 as TopicStem,
                    p1 as Tap
                )
            }
            6 -> {
                MainModule.onViewportChanged(arg1 as CardStack, arg2 as MainModule, p1 as ViewportMetrics)
            }
            else -> {
                ReferAFriendView.onTermsTapped(
                    arg1 as TopicStem,
                    arg2 as ReferAFriendView,
                    p1 as Tap
                )
            }
        }
    }
}
