package com.calbeza.mainmodule

import android.content.res.Configuration

interface ConfigurationChangeListener {
    fun onConfigurationChanged(newConfig: Configuration)
    fun onLayoutRefresh()
}
