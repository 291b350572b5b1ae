/*
 * Holds the options describing how a Java type is used, with equality and hashing over every
 * constructor field except visitedTypeParameters.
 */
package app.types.attributes

import descriptors.TypeParameterMarker
import types.PropertyDescriptor
import types.Query

data class JavaTypeAttributes(
    val howThisTypeIsUsed: Query,
    val flexibility: TypeFlexibility = TypeFlexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    val visitedTypeParameters: Set<TypeParameterMarker>? = null,
    val defaultType: PropertyDescriptor? = null
) {

    /**
     * Initialized from the constructor argument, so each copy, including one made by
     * withFlexibility, recomputes it from its own visitedTypeParameters.
     */
    val rawTypeParameters: Set<*>? = visitedTypeParameters

    fun withFlexibility(flexibility: TypeFlexibility) = copy(flexibility = flexibility)

    // visitedTypeParameters takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false

        return other.defaultType == defaultType && other.howThisTypeIsUsed == howThisTypeIsUsed &&
                other.flexibility == flexibility && other.isRaw == isRaw &&
                other.isForAnnotationParameter == isForAnnotationParameter
    }

    override fun hashCode(): Int {
        // Each step turns result into 32 times result plus the next hash, and a null defaultType
        // starts it at 0.
        var result = defaultType?.hashCode() ?: 0
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + if (isRaw) 1 else 0
        result += 31 * result + if (isForAnnotationParameter) 1 else 0
        return result
    }
}
