package com.calbeza.brazemodule

import com.braze.models.inappmessage.IInAppMessage

/**
 * Represents an instance of an InAppMessage.
 * This is a wrapper to associate an [IInAppMessage] with an [id]
 */
public data class InAppMessageItem(val id: String, val message: IInAppMessage) {
    companion object {
        public const val STABILITY_FLAGS: Int = 0x8
    }

    /**
     * Replaces the data-class default so the text starts with InAppMessage rather than
     * InAppMessageItem.
     */
    override fun toString(): String {
        return "InAppMessage(id=$id, message=$message)"
    }
}
