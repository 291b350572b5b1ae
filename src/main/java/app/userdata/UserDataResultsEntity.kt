/*
 * Holds card, quick-deposit, Google Pay, 3-D Secure 2 and CVV settings read from JSON by Gson,
 * which matches each property to the key given in its SerializedName annotation. Every property is
 * a nullable String that defaults to null, so a key missing from the payload leaves its property
 * null. Flags, amounts and sizes also arrive as text, so callers must parse them and handle null
 * or malformed values themselves.
 */
package app.userdata

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, an instance can be built with no arguments
 * and then filled field by field. As a data class, its equals, hashCode and copy cover all
 * fourteen properties. For example, two results that differ only in threeDSecure2TrackingGuid are
 * not equal.
 */
data class UserDataResultsEntity(@SerializedName("Last4CardDigits")
                                 val last4CardDigits: String? = null,

                                 /** MinimumQuickDepositAmount */
                                 @SerializedName("MinimumQuickDepositAmount")
                                 val minimumQuickDepositAmount: String? = null,

                                 /** QuickDepositSupported */
                                 @SerializedName("QuickDepositSupported")
                                 val quickDepositSupported: String? = null,

    /** GooglePaySupported */
                                 @SerializedName("GooglePaySupported")
                                 val googlePaySupported: String? = null,

    /** GooglePayIsDefault */
                                 @SerializedName("GooglePayIsDefault")
                                 val googlePayIsDefault: String? = null,

    /** GooglePayDepositMinimum */
                                 @SerializedName("GooglePayDepositMinimum")
                                 val googlePayDepositMinimum: String? = null,

                                 @SerializedName("GooglePayCredentials")
                                 val googlePayCredentials: String? = null,

    /** UseThreeDSecure2 */
                                 @SerializedName("UseThreeDSecure2")
                                 val useThreeDSecure2: String? = null,

    /** 3DS Secure2 tracking GUID */
                                 @SerializedName("ThreeDSecure2TrackingGuid")
                                 val threeDSecure2TrackingGuid: String? = null,

    /** 3DS Secure2 Url */
                                 @SerializedName("ThreeDSecure2Url")
                                 val threeDSecure2Url: String? = null,

                                 /** 3DS Secure2 card type description */
                                 @SerializedName("ThreeDS2CardTypeDescription")
                                 val threeDS2CardTypeDescription: String? = null,

                                 /**  MembersHostUrl */
                                 @SerializedName("MembersHostUrl")
                                 val membersHostUrl: String? = null,

                                 /** Allowed length of the CVV code. */
                                 @SerializedName("AllowedCVVSize")
                                 val allowedCVVSize: String? = null,

                                 /** Whether the CVV code should be displayed. */
                                 @SerializedName("DisplayCVV")
                                 val displayCVV: String? = null
)
