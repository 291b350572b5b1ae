/*
 * A strip 1 high, filled with one theme color, centered across the viewport at a width fraction
 * read from its stem. The parent stem's margin offset then moves it left and widens it by the same
 * amount, so the right edge stays put.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

class StemCaptureWidthView(context: Context) : StemView(context)
{
   private var _stem: TopicStem? = null

   override var stem: TopicStem?
      get() = _stem
      set(value)
      {
         _stem = value
      }

   override fun onFirstAttach()
   {
      // With no stem, the size and position keep their defaults.
      val stem = stem ?: return

      height = 1f
      val stemData = stem.stemData

      // A missing or non-numeric ratio means the full width.
      val percentW = stemData.getString( ComponentRegistry.widthRatio() )?.toFloatOrNull() ?: 1f
      // Full viewport width, captured by the callback below
      var w = 0f
      UiState.registerObserver { w = it.width }
      val drawW = w * percentW
      // With w = 400 and a ratio of 0.5, drawW is 200 and xPos is 100; a parent margin of 10 then
      // gives x = 90 and width = 210, and the right edge stays at 300.
      val xPos = (w - drawW) / 2

      val parentMargin = stem.parent?.stemData?.getString( ComponentRegistry.marginOffset() )?.toFloatOrNull() ?: 0f

      x =  xPos - parentMargin 
      width = drawW + parentMargin

   }

   override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
   {
      graphics.fillRect( rect, ThemePresets.PresetDeepNavy50 )

   }

}
