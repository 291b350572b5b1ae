package com.calbeza.gen6.reporting

fun log(items: Array<out Any?>, traceLevel: TraceLevel = TraceLevel.STANDARD) {
}
