/*
 * Shows a page indicator by driving one DotIndicator child from the current page and the page
 * count. Setters ignore unchanged values, record the kind of change in a dirty flag and request a
 * child update; onLayoutChildren and onChildrenUpdate later apply those flags to the child and
 * clear them. The child is built with the colors held at construction and added on first attach.
 */
package com.calbeza.gen6.ui

import android.content.Context
import kotlin.math.min

class PageDotsView(context: Context) : ComponentView(context), PageDotsProperties {

  override var visible: Boolean = false

  override var totalTeams: List<String> = emptyList()
  override var unselectedDotColor = Color2(0x666666)
  override var selectedDotColor = Color2(0x168361)
    set(value) {
      if (value == field) return; field = value; dotsDirty = true; requestChildUpdate()
    }


  override var numberOfPages = 5
    set(value) {
      if (value == field) return; field = value
      // remainingPages counts pages after the current one: with 5 pages and currentPage 1 it is 5
      // - 2 = 3.
      remainingPages = numberOfPages - (currentPage + 1)
      pagesChanged = true
      requestChildUpdate()
    }

  override var currentPage = 0
    set(value) {
      if (value == field || value < 0) return; field = value
      remainingPages = numberOfPages - (currentPage + 1)
      dotsDirty = true; requestChildUpdate()
    }

  override var isHidden: Boolean = false
    set(value) {
      if (value == field) return; field = value
      hiddenChanged = true
      requestChildUpdate()
    }

  private var dotsDirty: Boolean = true
  private var hiddenChanged: Boolean = false
  private var remainingPages = numberOfPages - (currentPage + 1)
  private var pagesChanged: Boolean = false

  private val dotContainer = DotIndicator(context, selectedDotColor, unselectedDotColor)

  private fun setLeftRightDots(container: DotIndicator) {
    // Both sides are capped at maxDots: on currentPage 6 of 10 pages, dotCount is min(6, 4) = 4
    // and trailingCount is min(3, 4) = 3.
    container.dotCount = min(currentPage, Default.maxDots)
    container.trailingCount = min(remainingPages, Default.maxDots)
  }

  override fun onLayoutChildren() {
    if (dotsDirty) {
      dotContainer.selectedDotColor = selectedDotColor
      dotContainer.rebuildPending = true
      dotsDirty = false
      setLeftRightDots(dotContainer)
    }
  }

  override fun onFirstAttach() {
    addChild(dotContainer)
  }

  override fun onChildrenUpdate() {
    if (hiddenChanged) {
      hiddenChanged = false
      // When becoming hidden the flag is cleared, but the rebuild, the height copy and the page
      // update are all skipped.
      if (isHidden) return
      dotContainer.rebuild()
    }
    dotContainer.height = height
    if (pagesChanged) {
      pagesChanged = false
      setLeftRightDots(dotContainer)
    }
  }

  private object Default {
    const val maxDots = 4
  }
}
