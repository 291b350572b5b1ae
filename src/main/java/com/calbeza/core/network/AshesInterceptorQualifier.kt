/*
 * Qualifier annotation, kept in compiled classes but hidden from runtime reflection, that singles
 * out one Interceptor binding.
 */
package com.calbeza.core.network

@Retention(AnnotationRetention.BINARY)
annotation class AshesInterceptorQualifier
