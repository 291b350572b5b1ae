package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.StemObserver

internal interface MembersMenuContainer : TitledView, Refreshable, StemObserver {

    fun OnReset1()

    /**
     * Implementers supply OnReset1, and refresh forwards to it.
     */
    override fun refresh() = OnReset1()

    var titleContainerWidth: Float
}
