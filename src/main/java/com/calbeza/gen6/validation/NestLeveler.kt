package com.calbeza.gen6.validation

/**
 * Depth of a node in the view tree (0..49). ValidationManager and UiState index their queues by it.
 */
interface NestLeveler {
    var nestLevel: Int
}
