package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.ValidatorFuncParams

// Adapters exposing the top-level form validators as (Context, ValidatorFuncParams) functions.
internal class SwipeTopics {

    /**
     * Each adapter is a stateless singleton nested in SwipeTopics, reachable as
     * SwipeTopics.NoSubmitValidatorAdapter without creating a SwipeTopics instance, so one object
     * can be shared by every form that registers it.
     */
    object NoSubmitValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            // Returning the call's result compiles only while the wrapped validator returns Unit.
            // If that return type changes, every adapter in this file stops matching
            // Function2<Context, ValidatorFuncParams, Unit>.
            return NoSubmitValidator(context, params)
        }
    }

    object LimitAmountMinMaxValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return LimitAmountMinMaxValidator(context, params)
        }
    }

    object TermsValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return TermsValidator(context, params)
        }
    }

    object RequiredSelectValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return RequiredSelectValidator(context, params)
        }
    }

    object ExpectedLengthValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ExpectedLengthValidator(context, params)
        }
    }

    object OptionalFieldLengthValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return OptionalFieldLengthValidator(context, params)
        }
    }

    object UserInfoBlocklistValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return UserInfoBlocklistValidator(context, params)
        }
    }

    object DigitsOnlyValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return DigitsOnlyValidator(context, params)
        }
    }

    object AlphaNumericValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return AlphaNumericValidator(context, params)
        }
    }

    object NameValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return NameValidator(context, params)
        }
    }

    object InternationalMobileValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return InternationalMobileValidator(context, params)
        }
    }

    object ValidateAddressFieldFormatAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ValidateAddressFieldFormat(context, params)
        }
    }

    object ValidateAddressFieldUniquenessAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ValidateAddressFieldUniqueness(context, params)
        }
    }

    object ValidateAddressIsNotPOBoxAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ValidateAddressIsNotPOBox(context, params)
        }
    }

    object DateOfBirthFormatValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return DateOfBirthFormatValidator(context, params)
        }
    }

    object ValidateDateOfBirthAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ValidateDateOfBirth(context, params)
        }
    }

    object NewUsernameValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return NewUsernameValidator(context, params)
        }
    }

    object DynamicPasswordValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return DynamicPasswordValidator(context, params)
        }
    }

    object DateOfBirthRequiredValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return DateOfBirthRequiredValidator(context, params)
        }
    }

    /**
     * This adapter and ReferAFriendValidatorSecondAdapter both delegate to the same
     * ReferAFriendValidator, so any input gives the same outcome through either one.
     */
    object ReferAFriendValidatorFirstAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ReferAFriendValidator(context, params)
        }
    }

    /**
     * Although the behaviour matches the first adapter, this is a separate object without an
     * equals override. Maps, sets and identity checks therefore treat the two as different
     * entries, so they can be registered side by side without one replacing the other.
     */
    object ReferAFriendValidatorSecondAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return ReferAFriendValidator(context, params)
        }
    }
}
