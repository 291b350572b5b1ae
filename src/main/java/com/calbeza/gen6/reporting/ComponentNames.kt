/*
 * Fixed string labels for UI components, held as compile-time constants.
 */
package com.calbeza.gen6.reporting

object ComponentNames {
  const val headerName = "header"
  const val tabBarName = "tab bar"
  const val quickDepositName = "quick deposit"
  const val nullStemName = "null stem"
}
