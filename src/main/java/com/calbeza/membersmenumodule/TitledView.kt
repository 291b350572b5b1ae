package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.LayoutView

/**
 * Requires implementers to expose a title text view and a title container layout view.
 */
interface TitledView
{
    var title: OffersTextView
    var titleContainer: LayoutView
}
