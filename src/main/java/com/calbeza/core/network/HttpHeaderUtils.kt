/*
 * Lookup helpers for headers held as ordered key-value pairs, where a key may repeat.
 */
package com.calbeza.core.network

fun List<Pair<String, String>>.containsHeader(key: String): Boolean = any { it.first == key }

/**
 * Key matching is exact and case-sensitive; gives null when no pair matches.
 */
fun List<Pair<String, String>>.findLastHeaderValue(key: String): String? =
    findLast { it.first == key }?.second

fun List<Pair<String, String>>.getHeaderValues(key: String): List<String> =
    filter { it.first == key }.map { it.second }
