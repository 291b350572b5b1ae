package com.calbeza.sportsbook

/**
 * Notification channels, each with an integer code. Only NOTIFICATIONS, with code 1, is defined.
 */
enum class NotificationChannel2(val code: Int) {
    NOTIFICATIONS(1),
}
