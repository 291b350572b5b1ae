/*
 * Joins LayoutView with the NavBarController contract, leaving every callback to subclasses.
 */
package com.calbeza.racingnavbarcommon

import android.content.Context
import com.calbeza.gen6.ui.LayoutView

abstract class BaseNavBarController(context: Context) : LayoutView(context), NavBarController
