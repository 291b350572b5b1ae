/*
 * Header for the My Bets tab: it collapses to zero height when enhancedNav is set, and binds its
 * header text to the "mybets" subscription.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.util.ModuleId
import com.calbeza.mainmodule.tabs.TabHeaderView

class MyBetsTab(context: Context) : TabHeaderView(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()

        if(SportsConfiguration.enhancedNav) setHeight(0f)

        headerText.subscribe("mybets", ModuleId.MainModule) { it }

    }

}
