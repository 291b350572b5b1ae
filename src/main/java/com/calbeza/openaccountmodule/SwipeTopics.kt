/*
 * Wraps twenty distinct calls, each invoked on a Context with a ValidatorFuncParams, as named
 * singleton function objects, so any of them can be passed or stored wherever a (Context,
 * ValidatorFuncParams) -> Unit is expected. Control runs straight through: the caller invokes an
 * object with a context and params, the object hands both to its single delegate, and nothing
 * comes back. None of the objects has fields, so any outcome or side effect belongs to the
 * delegate, the context or the params. Callers reach them as SwipeTopics.Name without an instance
 * of the enclosing class, and its internal modifier keeps them inside this module.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.ValidatorFuncParams

// Adapters exposing the top-level form validators as (Context, ValidatorFuncParams) functions.
internal class SwipeTopics {

    /**
     * The delegate here is showFieldError, not a validate call, so the check that actually runs is
     * set by the body and not by the object's name.
     */
    object NoSubmitValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            // Returning the delegate's value compiles only because the delegate also yields Unit,
            // which invoke declares; a delegate with a real result would not fit this return.
            return context.showFieldError(params)
        }
    }

    /**
     * Supplies no bounds of its own, so any limits for validateNumericRange must come through
     * params or from the context.
     */
    object LimitAmountMinMaxValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateNumericRange(params)
        }
    }

    /**
     * Runs validateOptionalField; read the body, not the object name, to learn which check is
     * applied.
     */
    object TermsValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateOptionalField(params)
        }
    }

    object RequiredSelectValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateFieldWithMessage(params)
        }
    }

    object ExpectedLengthValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateFieldLength(params)
        }
    }

    /**
     * Runs validateLengthRange, which is a different delegate from the validateFieldLength call in
     * the object above.
     */
    object OptionalFieldLengthValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateLengthRange(params)
        }
    }

    /**
     * Hands params to validateNotMatchingDetails; this object supplies nothing to compare against,
     * so any comparison data must come from params or the context.
     */
    object UserInfoBlocklistValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateNotMatchingDetails(params)
        }
    }

    object DigitsOnlyValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateDigitsOnly(params)
        }
    }

    object AlphaNumericValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateAlphanumeric(params)
        }
    }

    /**
     * Runs validateRegexFromConfig, so any pattern comes from there and not from this object.
     */
    object NameValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateRegexFromConfig(params)
        }
    }

    /**
     * Unlike the others, this delegate is named send rather than validate; the adapter still
     * returns Unit.
     */
    object InternationalMobileValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.sendMobileValidation(params)
        }
    }

    object ValidateAddressFieldFormatAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateAddressPattern(params)
        }
    }

    /**
     * The address adapters here each forward to their own delegate: pattern, uniqueness and PO
     * box.
     */
    object ValidateAddressFieldUniquenessAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateAddressUniqueness(params)
        }
    }

    object ValidateAddressIsNotPOBoxAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateNotPoBox(params)
        }
    }

    object DateOfBirthFormatValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateDateFormat(params)
        }
    }

    /**
     * Runs validateDateOfBirth, which is a separate delegate from validateDateFormat in the
     * previous object and from validateDateParts further down.
     */
    object ValidateDateOfBirthAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateDateOfBirth(params)
        }
    }

    object NewUsernameValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateUsername(params)
        }
    }

    object DynamicPasswordValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validatePassword(params)
        }
    }

    object DateOfBirthRequiredValidatorAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateDateParts(params)
        }
    }

    /**
     * Both referral adapters forward to the same validateReferralCode with unchanged arguments, so
     * they behave alike; only their object identity differs.
     */
    object ReferAFriendValidatorFirstAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateReferralCode(params)
        }
    }

    object ReferAFriendValidatorSecondAdapter : Function2<Context, ValidatorFuncParams, Unit> {
        override operator fun invoke(context: Context, params: ValidatorFuncParams) {
            return context.validateReferralCode(params)
        }
    }
}
