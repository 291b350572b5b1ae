/*
 * Callback contract for reacting when an event alert view item or a subscription is selected.
 */
package com.calbeza.membersmenumodule

import com.calbeza.pushnotificationslib.EventAlertsResponse

interface EventAlertListener {

    fun onItemSelected(item: EventAlertSubscriptionView)
    fun onSubscriptionSelected(subscription: EventAlertsResponse.EventAlertClassification.EventAlertSubscription)
}
