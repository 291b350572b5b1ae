/*
 * A drop-down whose entries are the label strings of a topic stem's children, filled on the first
 * attach. A DelegatingSpinner reports index changes back through IndexCallback, and each
 * registered ChoiceDelegate then receives the string at that index.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.widget.ArrayAdapter
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import delegation.Delegable
import delegation.DelegateList

class StemChoiceSpinner(context: Context): ComponentView(context), Delegable<ChoiceDelegate>, AnimatedVisibility, IndexCallback {

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    private val delegateHelper = DelegateList<ChoiceDelegate>()
    /**
     * The spinner gets this as its IndexCallback, which is how its index changes reach
     * onIndexChanged.
     */
    private var spinner = DelegatingSpinner(context, 0, this)
    var stem: TopicStem? = null
    private var items = arrayListOf<String>()


    override fun onIndexChanged(index: Int) {
        delegates.forEach {
            // Indexes into items, which lines up with the adapter positions because the adapter is
            // built over this same list.
            it.onItemSelected(items[index])
        }
    }

    fun onSpinnerOpened() {

    }

    fun onSpinnerClosed() {

    }

    override fun onFirstAttach() {
        // The stem must be set before the first attach. A child without a label adds an empty
        // string, so positions stay in step with the children.
        this.stem?.getChildren()?.let {
            for (child in it) {
                items.add(child.stemData.getString(ComponentRegistry.label) ?: "")
            }
        }

        val arrayAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, items)
        spinner.adapter = arrayAdapter
    }

    fun performSpinnerClick() {
        spinner.performClick()
    }

    override fun onReset() {

    }

    override fun addDelegate(delegate: ChoiceDelegate) {
        delegateHelper.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: ChoiceDelegate) {
        delegateHelper.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<ChoiceDelegate> =
        delegateHelper.delegates
}
