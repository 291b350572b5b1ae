/*
 * Marker annotation with no members, kept at runtime so reflection can read it.
 */
package com.calbeza.gen6.data

@Retention(AnnotationRetention.RUNTIME)
annotation class DataModel
