package com.calbeza.mainmodule.tabs

import android.content.Context
import com.calbeza.gen6.ui.LayoutContainer

/**
 * Layout container that tab views extend to receive height changes.
 */
abstract class BaseTabView(
    context: Context
) : LayoutContainer(context), TabHeightListener
