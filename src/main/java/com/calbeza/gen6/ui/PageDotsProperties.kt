package com.calbeza.gen6.ui

/**
 * currentPage is a zero-based index within numberOfPages.
 */
interface PageDotsProperties : FieldWrapper {
  var selectedDotColor: ColorSpec

  var unselectedDotColor: ColorSpec

  var numberOfPages: Int

  var currentPage: Int

  var isHidden: Boolean
  var totalTeams: List<String>
}
