package com.calbeza.brazemodule

/**
 * Represents the in-app message state.
 */
enum class InAppMessageState(val value: String) {
    /**
     * Each state carries a fixed string code from "0" to "2", separate from its ordinal.
     */
    IAM_OFF_STATE("0"),
    IAM_PART_ON_STATE("1"),
    IAM_ON_STATE("2")
}
