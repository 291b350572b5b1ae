/*
 * An object that ValidationManager lays out by nest level, deepest first, guarded by needsLayout.
 */
package com.calbeza.gen6.validation

interface LayoutValidatable: NestLeveler {
    var needsLayout: Boolean
    fun updateLayout()
}
