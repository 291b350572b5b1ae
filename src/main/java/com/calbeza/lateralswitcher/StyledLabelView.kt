package com.calbeza.lateralswitcher

import android.content.Context

class StyledLabelView(context: Context) : BreadCrumbView(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        // The shared lotto label format is applied after the base setup.
        setLabelTextFormat(LottoLateralSwitcher.labelTextFormat)
    }

    // The label keeps its own text colour for every style.
    override fun setTextColor(style: SwitcherMode) { }
}
