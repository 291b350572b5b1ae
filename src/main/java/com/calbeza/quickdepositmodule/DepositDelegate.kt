/*
 * Receives a deposit's outcome from ThreeDS2ChallengeView through two callbacks.
 */
package com.calbeza.quickdepositmodule

interface DepositDelegate {
    fun onDepositSucceeded()
    fun onDepositFailed()
}
