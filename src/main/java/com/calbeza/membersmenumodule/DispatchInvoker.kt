/*
 * Turns a one-argument callback into one of two fixed calls, chosen by kind, and casts the three
 * captured values to the types that call needs. Kind 0 passes a ResultData to
 * AlertsPopupView.onShowComplete, and any other kind passes a Bitmap to
 * BetShareManager.shareBitmap.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import android.graphics.Bitmap
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.sharemodule.BetShareManager
import timing.ResultData

class DispatchInvoker(
   @JvmField val first: Any?,
   @JvmField val kind: Int,
   @JvmField val second: Any?,
   @JvmField val third: Any?
) : Function1<Any?, Any?> {

   override fun invoke(p1: Any?): Any? {

      // The captured values and the argument must match the kind; for example, kind 1 given a
      // ResultData throws ClassCastException at the Bitmap cast.
      when (kind)
      {
         0 ->
         {
            val result = p1 as ResultData
            return AlertsPopupView.onShowComplete(first as CountdownTimer,
                                          second as kotlin.jvm.internal.Ref.ObjectRef<Any?>,
                                          third as AlertsPopupView,
                                          result)
         }
         else ->
         {
            val bitmap = p1 as Bitmap
            return BetShareManager.shareBitmap(first as Context,
                                                  second as List<BetItem>,
                                                  third as Function0<Unit>,
                                                  bitmap )
         }
      }

   }
}
