/*
 * Abstract shared supertype for My Bets views that adds nothing to ComponentView.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

abstract class MyBetsBaseView2(context: Context) : ComponentView(context)
