/*
 * Keeps a view's children in step with a TopicStem. The stem setter moves this view's delegate
 * registration from the old stem to the new one. onFirstAttach builds a child for each existing
 * stem child, and onStemInserted builds one for each later insertion. Children come from
 * createChildInstance, which subclasses override; the default logs an error and returns null, so
 * nothing is added.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.view.ViewGroup
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.validation.NestLeveler
import logging.LogLevel

open class StemContainerView(context: Context) : LayoutView(context), StemObserver {

    /**
     * Offset added to every index passed to insertChild; with baseIndex 2, an insert index of 0
     * places the child at position 2.
     */
    var baseIndex = 0

    private var currentStem : TopicStem? = null
    override var stem: TopicStem?
        get() = currentStem
        set(value) {
            // Assigning the same stem again returns early, so the delegate is not removed and
            // added twice.
            if(currentStem == value) return
            currentStem?.removeDelegate(this)
            value?.addDelegate(this)
            currentStem = value
        }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        val child = createChildInstance(insertStem)
        child ?: return
        (child as StemObserver).stem = insertStem

        // A missing or non-numeric insertIndex gives null and the child is appended; a value of
        // "3" inserts at 3 + baseIndex.
        val insertAttribute = insertStem.stemData.getString(ComponentRegistry.insertIndex)?.toIntOrNull()
        if (insertAttribute != null) {
            insertChild(child, insertAttribute)
        } else {
            addChild(child)
        }
    }

    override fun onFirstAttach() {
        stem?.getChildren()?.forEach {
            val child = createChildInstance(it)
            if(child != null) {
                (child as StemObserver).stem = it
                addChild(child)
            }
        }
    }

    final override fun onStemDetached() {}

    final override fun <T> insertChild(child: T, index: Int) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        super.insertChild(child, index + baseIndex)
    }

    open fun createChildInstance(stem: TopicStem): ComponentView? {
        GlobalState.logger.log("Missing createChildInstance implementation", LogLevel.ERROR)
        return null
    }

    /**
     * Assigns [stem] to this view, detaching the current stem first with [recursiveDetachStem].
     * Children are built straight away when the view already has a superview.
     */
    fun attachStem(stem: TopicStem) {
        if(this.stem != null) {
            this.recursiveDetachStem()
        }
        this.stem = stem
        // Without a superview no children are built here. Built here, they are not built again by
        // the first validation.
        if(superview != null) {
            needsCreateChildren = false
            onFirstAttach()
        }
    }

}
