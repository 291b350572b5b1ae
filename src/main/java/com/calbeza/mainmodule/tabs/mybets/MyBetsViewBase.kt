package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

/**
 * Base class for My Bets views; navigation is driven via [MyBetsNavigationListener].
 */
abstract class MyBetsViewBase(context: Context) : ComponentView(context), LoginTapListener {

    /** Back-channel for tap events that the parent container needs to act on. */
    abstract var delegate: MyBetsNavigationListener?

}
