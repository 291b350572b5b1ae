package com.calbeza.footermodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver

/**
 * Abstract base class for footer items that show or hide themselves
 * based on the current navigation classification.
 *
 * <p>**Classification-Based Visibility:**
 * Footer items can specify visibility rules in their stem data:
 * - a show list: comma-separated classifications where the item should be visible
 * - a hide list: comma-separated classifications where the item should be hidden
 *
 * <p>**Visibility Logic:**
 * 1. If a show list is specified: item shows only for listed classifications
 * 2. Else if a hide list is specified: item hides only for listed classifications
 * 3. Else: item shows for all classifications (fallback)
 * An item without a stem is hidden.
 *
 */
abstract class BaseFooterItem(context: Context) : LayoutView(context), StemObserver, NavigationDelegate {

    /**
     * A show list takes precedence, and a hide list is then ignored. With a null classification, a
     * show list hides the item and a hide list shows it.
     */
    private fun resolveVisibility(currentClassification: String?): FooterVisibility {
        return stem?.let {
            val showList = it.stemData.getString(ComponentRegistry.getShowListKey())
            if (showList != null) {
                if (containsClassification(showList, currentClassification)) FooterVisibility.VISIBLE
                else FooterVisibility.HIDDEN
            } else {
                val hideList = it.stemData.getString(ComponentRegistry.getHideListKey())
                if (hideList != null) {
                    if (containsClassification(hideList, currentClassification)) FooterVisibility.HIDDEN
                    else FooterVisibility.VISIBLE
                } else {
                    FooterVisibility.VISIBLE
                }
            }
        } ?: FooterVisibility.HIDDEN
    }

    private fun containsClassification(classificationList: String, currentClassification: String?): Boolean {
        return if (currentClassification != null)
             // The split does not trim, so "a, b" yields " b", and only exact entries match. For
             // example, "a,b" matches "b".
             classificationList.split(",").contains(currentClassification)
         else
             false
    }

    /**
     * Evaluates classification rules and updates visibility/layout.
     *
     * Applies visibility based on show/hide rules, invalidates this item
     * and asks the parent layout view to lay out again.
     *
     */
    fun applyClassification(currentClassification: String?) {
        when (resolveVisibility(currentClassification)) {
            FooterVisibility.VISIBLE -> {
                // includeInLayout is cleared together with visibility, so the layouts skip hidden
                // items instead of leaving a gap.
                this.includeInLayout = true
                this.setVisible(true)
            }
            FooterVisibility.HIDDEN -> {
                this.includeInLayout = false
                this.setVisible(false)
            }
        }

        // The parent must lay out again because sibling positions depend on which items are
        // included.
        this.onInvalidated()
        (this.superview as? LayoutView)?.markLayoutPending()
    }

    override fun onPageSelected(pageData: String, flags: Int?) {}

    final override fun onClassificationChanged(from: String?, to: String) {
        // The previous classification is ignored. Visibility depends only on the new one.
        applyClassification(to)
    }

    final override fun onContentChanged(to: NavigationTab) {
        // A content change re-reads the current tab's classification rather than taking it from
        // the new tab.
        applyClassification(AppNavigationManager.instance.classificationForCurrentTab)
    }

    /**
     * Registers this footer item with the navigation system if it has classification rules.
     */
    final fun registerForNavigation() {
        // Items without a stem, or without either list, are never registered, so their visibility
        // is never re-evaluated on navigation.
        stem?.let {
            val hasShowList = it.stemData.getString(ComponentRegistry.getShowListKey()) != null
            val hasHideList = it.stemData.getString(ComponentRegistry.getHideListKey()) != null

            if (hasShowList || hasHideList) {
                AppNavigationManager.addDelegate(this)
            }
        }
    }
}
