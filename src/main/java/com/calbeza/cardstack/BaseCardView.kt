/*
 * Open view class that card views subclass to share LayoutView behaviour.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.LayoutView

open class BaseCardView(context: Context) : LayoutView(context)
