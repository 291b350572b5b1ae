/*
 * Contract for a component attached to a main view and a bridged web view. It is then fed
 * visibility, layout source, zoom, state strings and raw position bytes, and it reports its scale.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView

interface EditBetsModule {

    fun attachMainModule(mainModule: ComponentView)
    fun setVisible(visible: Boolean)
    fun isVisible(): Boolean
    fun setSource(source: LayoutType)
    fun setZoom(zoom: Float)
    fun onStateChanged(state: String)
    fun onPositionData(positionData: ByteArray)
    fun onWebViewNavigated(fromWebView: ComponentView)
    fun attachWebView(webView: BridgedWebView)
    fun getScale(): Float
}
