/*
 * Binds an address-selection step to cached address results. On bind it reads the
 * "#AddressResults#" stem, parses a region from its first child and passes that region to
 * AddressSelectionRegistry with two callbacks: one switches the field group once, and the other
 * drops the cached results. Height tracks OpenAccountView2's scale, and width tracks the viewport.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack

class AddressLookupField2(context: Context) : LayoutView(context), FormFieldGroup, StemObserver, NotifyListener {

    override var stem: TopicStem? = null
    override var switchFieldGroup: ((TopicStem?, TopicStem?) -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null
    override var error: ValidationError? = null

    /**
     * Set on the first switch so that repeated callbacks from the registry invoke switchFieldGroup
     * at most once per instance; onReset leaves it set.
     */
    private var switchApplied = false
    private var busy = false

    private fun applySizeChange(size: ViewportMetrics) {
        // Height is scale minus largeFontSize, for example 120 - 20 = 100, while width copies the
        // viewport width reported through UiState.
        height = OpenAccountView2.scale - OpenAccountView2.largeFontSize
        width = size.width
    }

    private fun onSwitchFieldGroup(results: TopicStem) {
        if (switchApplied) return
        switchApplied = true
        // Passes the second result child first, and the first child (the one parsed as the region)
        // second.
        switchFieldGroup?.invoke(results.childList[1], results.childList[0])
    }

    private fun clearAddressResults() {
        // Dropping the cached results makes later binds return at the findStem check.
        GlobalState.stemStore.removeStem("#AddressResults#")
    }

    override fun onReset() {}

    override fun onStemDetached() {
        requestChildUpdate()
    }

    override fun onFirstAttach() {
        // Scale updates come back through onNotify, which recomputes this same height.
        OpenAccountView2.instance?.addScaleDelegate(this)
        height = OpenAccountView2.scale - OpenAccountView2.largeFontSize
        layout = verticalStack()
        clipsToBounds = false
    }

    override fun onNotify() {
        height = OpenAccountView2.scale - OpenAccountView2.largeFontSize
        layout = verticalStack()
    }

    override fun onChildrenUpdate() {
        UiState.registerObserver { applySizeChange(it) }
        super.onChildrenUpdate()
    }

    override fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly) {
        val results = GlobalState.stemStore.findStem("#AddressResults#") ?: return
        // At least two children are needed because onSwitchFieldGroup reads indices 0 and 1; with
        // zero or one child the field stays unbound.
        if (results.childList.size <= 1) return
        val region = AddressLookup.parseRegion(results.childList[0])
        AddressSelectionRegistry.selectAddress(
            region.cid,
            region.regionId,
            region.regionName,
            { onSwitchFieldGroup(results) },
            { clearAddressResults() }
        )
    }
}
