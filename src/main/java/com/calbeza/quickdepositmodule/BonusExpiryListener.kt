/*
 * Receives the bonus expiry data, which may be null, that BonusExpiryView decodes and hands out.
 */
package com.calbeza.quickdepositmodule

interface BonusExpiryListener {
    fun onBonusExpiryUpdated(bonusExpiryTime: BonusExpiryTime?)
}
