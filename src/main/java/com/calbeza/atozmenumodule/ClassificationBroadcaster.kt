/*
 * Keeps the currently selected classification id and passes each new selection to the registered
 * ClassificationChangeListener delegates, which are held in a DelegateList.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.navigation.AppNavigationManager
import delegation.Delegable
import delegation.DelegateList

class ClassificationBroadcaster : Delegable<ClassificationChangeListener> {

    private val delegateList = DelegateList<ClassificationChangeListener>()

    var classificationId: String? = null

    /**
     * The navigation manager is told first, then the id is stored, then listeners run, so a
     * listener reading classificationId sees the new value. Selecting the same id again still
     * notifies every listener.
     */
    fun selectClassification(classificationId: String) {
        AppNavigationManager.instance.setClassification(classificationId)
        this.classificationId = classificationId
        delegates.forEach { it.onClassificationChanged(classificationId) }
    }

    override fun getDelegates(): ArrayList<ClassificationChangeListener> = delegateList.delegates
    override fun addDelegate(delegate: ClassificationChangeListener) = delegateList.addDelegate(delegate)
    override fun removeDelegate(delegate: ClassificationChangeListener) = delegateList.removeDelegate(delegate)

}
