/*
 * Presentation subclass adding no behaviour, shown on a route's secondary display.
 */
package com.calbeza.chromecastblockermodule

import android.app.Presentation
import android.content.Context
import android.view.Display

internal class CastPresentation(context: Context, display: Display) :
    Presentation(context, display)
