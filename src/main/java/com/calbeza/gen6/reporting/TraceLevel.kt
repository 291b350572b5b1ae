/*
 * Severity levels a trace message can carry: error, warning or standard.
 */
package com.calbeza.gen6.reporting

enum class TraceLevel {
  ERROR,
  WARNING,

  STANDARD
}
