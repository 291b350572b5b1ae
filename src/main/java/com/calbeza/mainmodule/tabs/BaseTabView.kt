/*
 * Base for tab components: a ComponentView that also receives tab height changes.
 */
package com.calbeza.mainmodule.tabs

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

abstract class BaseTabView(
    context: Context
) : ComponentView(context), TabHeightListener
