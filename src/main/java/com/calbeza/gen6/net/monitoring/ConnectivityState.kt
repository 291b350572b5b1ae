/*
 * NetworkMonitor and DataTaskMonitor only ever send connected or disconnected.
 */
package com.calbeza.gen6.net.monitoring

enum class ConnectivityState { unknown, pending, disconnected, connected }
