/*
 * File-private constants for the custom URL scheme name and the sportsbook path segment, visible
 * only inside this file.
 */
package com.calbeza.sportsbook

private const val SCHEME = "bet365sports"
private const val SPORTSBOOK_PATH = "sb"
