package com.calbeza.gen6.data

/**
 * Defines the visual layout type, with its int code.
 */
enum class LayoutType(val code: Int) {
    /**
     * Codes are explicit values and do not follow declaration order.
     */
    Card(1),
    AtoZ(2),
    Skeleton(3)
}
