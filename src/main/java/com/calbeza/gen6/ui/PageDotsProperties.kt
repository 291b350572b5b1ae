/*
 * Settable properties of a page-dot indicator: dot colors, page counts and visibility.
 */
package com.calbeza.gen6.ui

interface PageDotsProperties : LayoutNode {
  var selectedDotColor: Color2

  var unselectedDotColor: Color2

  var numberOfPages: Int

  var currentPage: Int

  var isHidden: Boolean
  var totalTeams: List<String>
}
