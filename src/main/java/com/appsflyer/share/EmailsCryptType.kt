package com.appsflyer.share

/**
 * value holds each type's numeric code; codes are not contiguous.
 */
enum class EmailsCryptType(val value: Int) {
    /**
     * No hashing on email addresses.
     */
    NONE(0),

    /**
     * Email addresses are hashed with SHA256.
     */
    SHA256(3);
}
