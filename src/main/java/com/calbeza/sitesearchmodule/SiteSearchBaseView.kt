package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutContainer

/**
 * Common supertype for the site search views; adds nothing to LayoutContainer.
 */
abstract class SiteSearchBaseView(context: Context) : LayoutContainer(context)
