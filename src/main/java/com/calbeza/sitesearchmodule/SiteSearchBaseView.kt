package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

/**
 * Common supertype for the site search views; adds nothing to ComponentView.
 */
abstract class SiteSearchBaseView(context: Context) : ComponentView(context)
