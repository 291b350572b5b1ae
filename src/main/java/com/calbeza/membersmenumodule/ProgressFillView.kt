/*
 * Draws a rounded track 7 high across the full width, with a child fill whose width is the track
 * width times progress/max, capped at the full width. Setting width, progress or max updates the
 * fill only when the value actually changes, and every children update recalculates it.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import kotlin.math.min
import app.theme.ThemePresets

internal class ProgressFillView(context: Context) : ComponentView(context)
{

   override var width = 0f
      set(value)
      {
         if ( field == value ) return
         field = value
         updateFillWidth()
      }

   var progress      = 9.0
      set(value)
      {
         if ( field == value ) return

         field = value
         updateFillWidth()
      }

   var max     = 20.0
      set(value)
      {
         if ( field == value ) return

         field = value
         updateFillWidth()
      }

   private var fill : SeparatorView = SeparatorView( context )
   override fun onFirstAttach()
   {
      percentWidth =  ScreenMetrics.fullWidthPercent() 
      height = 7f
      markTransparent()
      addChild( fill )
   }

   override fun onChildrenUpdate()
   {
      updateFillWidth()
   }

   override fun onDrawGraphics( rect : ScaledRect, graphics : ShapeCanvas )
   {
      graphics.drawRoundedRect( rect, ThemePresets.PresetLavender0, cornerRadius = 3.5f )
   }

   private fun updateFillWidth()
   {
      // With width 200, progress 9 and max 20, the fill is 90; with progress 30 it is capped at
      // 200. A max of 0 with positive progress divides to infinity, and the cap turns that into
      // the full width.
      fill.width = width * min( 1.0, progress / max ).toFloat()
   }

}
