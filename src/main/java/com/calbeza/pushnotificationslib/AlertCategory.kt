/*
 * Gives each alert category a distinct bit, so a set of categories can be packed into one integer
 * mask and unpacked again.
 */
package com.calbeza.pushnotificationslib

enum class AlertCategory(private val alertId: Int) {
    AUTO_CASHOUT(1),
    WINNING_BETS(2),
    FREE_BETS(4),
    MARKETING_ALERTS(8),
    PAYMENT_NOTIFICATIONS(16);

    companion object {
        /**
         * Example: mask 5 selects AUTO_CASHOUT and FREE_BETS.
         */
        fun alertsForMask(alertId: Int): List<AlertCategory> =
            if(alertId != 0) {
                AlertCategory.entries.filter { (it.getAlertId() and alertId) != 0 }
            } else emptyList()

        fun List<AlertCategory>.combineMask(): Int =
            if(isNotEmpty()) sumOf { it.getAlertId() }
            else 0
    }

    fun getAlertId(): Int {
        return alertId
    }
}
