/*
 * Joins LayoutView with NavBarPageView, whose hooks all default to doing nothing.
 */
package com.calbeza.racingnavbarcommon

import android.content.Context
import com.calbeza.gen6.ui.LayoutView

open abstract class BaseNavBarPage(context: Context): LayoutView(context), NavBarPageView
