/*
 * Validates the fields of an account-opening form. The validators read the field's value from
 * params.myFieldData, its settings from initialStemData, the error text from errorStemData and
 * shared settings from OpenAccountView2.config. They report through params.completeHandler with a
 * validity flag and an error view tagged with the field id. validationHandlers maps short codes to
 * these validators, so a caller can pick one by code. Most checks finish at once; the mobile,
 * username and referral-code validators call the server on the configured domain's "members" host
 * and report from their response or failure callbacks. The three date validators use a
 * HeaderLifecycle view with a flag per date part, the password and username validators build
 * criteria lists, and most others show a plain paragraph.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.ParagraphBlock
import com.calbeza.formlib.TwoLineBlock
import com.calbeza.formlib.ValidationError
import com.calbeza.formlib.ValidatorFuncParams
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.TextFormatter
import logging.LogLevel
import network.ErrorReporter.sendRequest
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

var firstStoredText: String = ""
var secondStoredText: String = ""
var thirdStoredText: String = ""
var fourthStoredText: String = ""

/**
 * Fallback for validateRegexFromConfig when the field has no pattern of its own. It is anchored at
 * both ends and ends in a `*` quantifier, so an empty value matches it.
 */
const val GENERAL_CHARACTERS_PATTERN = "^[a-zA-Z\\u00C0-\\u0233\\u0250-\\u02AD\\u1E00-\\u1EF9\\uFB00-\\uFB06\\uFF20-\\uFF2A\\uFF41-\\uFF4A\\s_\\-\\.\\'\\\u00b4]*$"
/**
 * Matches any single non-digit character; validateDigitsOnly fails a value as soon as one is found
 * anywhere in it.
 */
const val NON_DIGIT_PATTERN = "\\D"

/**
 * Maps short validator codes to the validators below. Each entry is a Context extension referenced
 * as a two-argument function, so a caller invokes it as handler(context, params). The codes "ori"
 * and "opl" both lead to validateReferralCode. The map is declared var, so the whole table can be
 * replaced at runtime.
 */
var validationHandlers: Map<String, (context: Context, params: ValidatorFuncParams) -> Unit> = mapOf(
    "oaz" to Context::validateNotMatchingDetails,
    "opc" to Context::validateDateFormat,
    "opd" to Context::validateDateOfBirth,
    "opf" to Context::validateUsername,
    "opg" to Context::validatePassword,
    "opk" to Context::validateDateParts,
    "nsv" to Context::showFieldError,
    "ori" to Context::validateReferralCode,
    "opl" to Context::validateReferralCode,
    "opn" to Context::validateAddressPattern,
    "opp" to Context::validateAddressUniqueness,
    "oal" to Context::sendMobileValidation,
    "opq" to Context::validateRegexFromConfig,
    "oai" to Context::validateDigitsOnly,
    "oah" to Context::validateFieldLength,
    "obr" to Context::validateLengthRange,
    "odw" to Context::validateAlphanumeric,
    "opm" to Context::validateOptionalField,
    "vfs" to Context::validateFieldWithMessage,
    "ont" to Context::validateNumericRange,
    "opr" to Context::validateNotPoBox
)

/**
 * Allows only ASCII letters and digits, anchored at both ends; the empty string matches.
 */
val ALPHANUMERIC_PATTERN: String = "^[a-zA-Z0-9]*$"

/**
 * Passes when the value parses as a number greater than zero; blank or non-numeric text counts as
 * 0 and fails. For example "0.5" passes, while "0" and "abc" fail.
 */
fun Context.validateFieldWithMessage(params: ValidatorFuncParams) {

    params.myFieldData[0].also { fieldEntryCur_ ->

        val valid = (fieldEntryCur_.value.toFloatOrNull() ?: 0f) > 0f
        var error: ValidationError? = null

        // The error view is only built when error text is configured; otherwise a failure is
        // reported with a null error.
        if (!valid && params.errorStemData != null) {

            // The field label comes from the text key, then the fallback label key, then empty. It
            // replaces every "{0}" in both error lines.
            val labelText = fieldEntryCur_.initialStemData.getString(ComponentRegistry.textKey) ?: fieldEntryCur_.initialStemData.getString(ComponentRegistry.fallbackLabelKey) ?: ""
            val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""

            val paragraphOne = params.errorStemData!!.getString(ComponentRegistry.textKey)?.replace("{0}", labelText) ?: ""
            val paragraphTwo = params.errorStemData!!.getString(ComponentRegistry.secondLineKey)?.replace("{0}", labelText) ?: ""

            // An empty second line gives a single-paragraph view; any second line switches to a
            // two-line block.
            val view_ = if(paragraphTwo.isEmpty()) ParagraphBlock(this).also { it.paragraphText = paragraphOne; it.fieldId = fieldId } else TwoLineBlock(this).also {
                it.firstLineText = paragraphOne; it.secondLineText = paragraphTwo; it.fieldId = fieldId }


            error = ValidationError(view_, fieldId = fieldId)
        }

        params.completeHandler(valid, error)

    }
}

/**
 * Validity is taken entirely from the shared FormFieldGroup instance; when no instance exists, the
 * field fails.
 */
fun Context.validateOptionalField(params: ValidatorFuncParams) {

    val valid = FormFieldGroup.instance?.isValid() ?: false
    var errorCur_: ValidationError? = null

    if (!valid) {

        params.myFieldData[0].also { fieldEntryCur_ ->

            val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey)
            val errorMessage_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) }

            errorCur_ = ValidationError(errorMessage_, fieldId = fieldId)
        }
    }

    params.completeHandler(valid, errorCur_)
}

/**
 * Fails when the field's lowercased value contains any word taken from the fields listed,
 * comma-separated, under comparisonFieldsKey. Example: with a first-name field holding "Ann"
 * listed, the value "Joanna1" contains "ann" and fails.
 */
fun Context.validateNotMatchingDetails(params: ValidatorFuncParams) {

    //field to validate
    val fieldEntryCur_ = params.myFieldData[0].initialStemData
    val valuesCur = params.myFieldData[0].value.lowercase()

    val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
    // A missing key yields a single empty alias. An alias that matches no found field contributes
    // one empty word, which the emptiness check below skips.
    val comparisonValues = (fieldEntryCur_.getString(ComponentRegistry.comparisonFieldsKey) ?: "").split(",")

    var valid = true

    //go through comparisons and check field
    for (alias in comparisonValues) {

        //get field to compare
        val entryCur_  = params.getFieldData(alias).takeIf { it.found }

        // Compared values are split on single spaces, so each word of a multi-word name is tested
        // on its own.
        for (entryValue in (entryCur_?.value?.lowercase() ?: "").split(" ")) {

            // For the "dob" alias only the part before the first "-" is compared, which is the
            // year in a year-month-day value.
            val parsedValue = if (alias == "dob") entryValue.split("-")[0] else entryValue

            if  (parsedValue == null) break

            if (!parsedValue.isEmpty() && valuesCur.contains(parsedValue)) {

                valid = false
                break
            }
        }
    }

    // The error view is built and passed together with the valid flag even when the check passes.
    val errorMessage_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId }
    val errorCur_ = ValidationError(errorMessage_, fieldId = fieldId)

    params.completeHandler(valid, errorCur_)
}

/**
 * Passes without checking when no address validation config exists or the value is empty.
 * Otherwise the pattern configured under this field's id must be found somewhere in the value; a
 * field id with no entry also passes.
 */
fun Context.validateAddressPattern(params: ValidatorFuncParams) {

    val config = OpenAccountView2.config?.addressValidationConfig
    if (config == null) {

        params.completeHandler(true, null)
        return
    }

    val addressCur = params.myFieldData[0].value
    if (addressCur.isEmpty()) {

        params.completeHandler(true, null)
        return
    }

    params.myFieldData[0].also { fieldEntryCur_ ->

        val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val valid = config[fieldId]?.pattern?.containsMatchIn(addressCur) ?: true
        var error: ValidationError? = null

        if (!valid) error = ValidationError(
            ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""; it.fieldId = fieldId },
            fieldId = fieldId
        )

        params.completeHandler(valid, error)
    }
}

/**
 * Fails when this field's trimmed value exactly equals, case-sensitively, the trimmed value of any
 * other field listed in addressUniquenessIds. A missing list passes.
 */
fun Context.validateAddressUniqueness(params: ValidatorFuncParams) {

    val config = OpenAccountView2.config?.addressUniquenessIds
    if (config == null) {

        params.completeHandler(true, null)
        return
    }

    params.myFieldData[0].also { fieldEntryCur_ ->

        val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val addressCur = fieldEntryCur_.value.trim()
        var unique = true

        for (cur_ in config) {

            // The field's own id is skipped so it never clashes with itself. An empty value is
            // always unique because every iteration continues.
            if (cur_ == fieldId || addressCur.isEmpty()) continue

            // Listed ids that match no found field give null and do not count as duplicates.
            val valueCur = params.getFieldData(cur_).takeIf { it.found }?.value?.trim()

            if (valueCur?.equals(addressCur) ?: false) {

                unique = false
                break
            }
        }

        var errorMessage_: ValidationError? = null

        if (!unique) errorMessage_ = ValidationError(
                ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""; it.fieldId = fieldId },
                fieldId = fieldId
            )

        params.completeHandler(unique, errorMessage_)
    }
}

/**
 * Fails when isNotPoBox finds a blacklisted term in the address.
 */
fun Context.validateNotPoBox(params: ValidatorFuncParams) {

    val addressCur = params.myFieldData[0].value
    val valid = isNotPoBox(addressCur)

    var error: ValidationError? = null

    if (!valid) {

        params.myFieldData[0].also { fieldEntryCur_ ->

            val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
            val paragraph_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId }

            error = ValidationError(paragraph_, fieldId = fieldId)
        }
    }

    params.completeHandler(valid, error)
}

private fun isNotPoBox(address: String): Boolean {
    val blackList = OpenAccountView2.config?.poBoxBlackList ?: return false
    //match anything that isn't a "a-Z" or space, and replace with empty string
    val addressNoSymbols = address.replace(Regex("[^a-zA-Z ]"), "").lowercase()
    // Multi-word blacklist entries are searched as substrings of the stripped address, single-word
    // entries only as whole words. Example: "P.O. Box 7" becomes "po box ", split into "po", "box"
    // and an empty word; the entry "box" matches a word and "po box" matches as a substring. The
    // address is lowercased but entries are not, so only lowercase entries can match.
    val addressAsList: List<String> = addressNoSymbols.split(" ")

    for (invalidAddress in blackList) {

        if ((invalidAddress.contains(" ") && addressNoSymbols.contains(invalidAddress)) ||
            (!invalidAddress.contains(" ") && addressAsList.contains(invalidAddress))
        ) return false
    }

    return true
}

/**
 * Checks a year-month-day value in two stages. First the parts must form a real date with a year
 * from 1900 up to, but not including, the current UTC year. Then the date must be at least the
 * configured minimum age old. The error view carries one flag per part so each part can be marked
 * separately.
 */
fun Context.validateDateOfBirth(params: ValidatorFuncParams) {

    val rawValueCur = params.myFieldData[0].value
    val dateParts = rawValueCur.split("-")

    // -1 marks a missing or non-numeric part and fails every range check below.
    var birthYear = -1
    var birthMonth = -1
    var birthDay = -1

    if (dateParts.size > 0) birthYear = dateParts[0].toIntOrNull() ?: birthYear
    if (dateParts.size > 1) birthMonth = dateParts[1].toIntOrNull() ?: birthMonth
    if (dateParts.size > 2) birthDay = dateParts[2].toIntOrNull() ?: birthDay

    var birthYearValid = false
    var birthMonthValid = false
    var birthDayValid = false

    // Without a start time in the shared model, the field fails immediately with all three part
    // flags false.
    val modelCur = GlobalState.lazyModel.startTime

    if (modelCur == null) {

        val birthDateField = HeaderLifecycle(this).also {

            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
            it.birthYearValid = birthYearValid
            it.birthMonthValid = birthMonthValid
            it.birthDayValid = birthDayValid
        }

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val error = ValidationError(birthDateField, fieldId = fieldId)

        params.completeHandler(false, error)
        return
    }

    // The parsed date is shifted by the configured offset: timeOffsetMinutes times 60 is added as
    // seconds, so 120 minutes adds 7200 seconds. A value that does not parse stays null.
    var birthDate = TextFormatter.parseDate(rawValueCur, TextFormatter.DateFormat.YearMonthDay)

    if (birthDate != null) {

        val calenderCur_ = Calendar.getInstance()
        calenderCur_.time = birthDate
        calenderCur_.add(Calendar.SECOND, GlobalState.lazyHandlerTwo.timeOffsetMinutes * 60)

        birthDate = calenderCur_.time
    }

    // Shared by both local checks, each of which replaces it; its first value only supplies the
    // current UTC year for the part check.
    var calenderCur = Calendar.getInstance()
    calenderCur.timeZone = TimeZone.getTimeZone("UTC")

    // Checks the year and month ranges and that the day exists in that month
    fun checkBirthDateParts(currentYear: Int): Boolean {

        // until excludes the upper bound, so a birth year equal to the current year is invalid.
        birthYearValid = birthYear in 1900 until currentYear
        birthMonthValid = birthMonth in 1..12

        if (birthYearValid && birthMonthValid) {

            val wrapperCur = FieldWrapper(birthDay, birthMonth, birthYear)
            calenderCur = Calendar.getInstance()
            calenderCur.timeZone = TimeZone.getTimeZone("UTC")
            // Calendar is lenient, so an impossible day rolls into the next month; reading the day
            // back detects this. Example: month 2 with day 30 in a non-leap year lands early in
            // month 3, the read-back is not 30, and the day flag is false.
            calenderCur.set(wrapperCur.year, wrapperCur.month - 1, wrapperCur.day)

            birthDayValid = calenderCur.get(Calendar.DAY_OF_MONTH) == birthDay
            return birthDayValid
        }
        return false
    }

    // Checks the birth date against the configured minimum age; clears all part flags when too young
    fun checkMinimumAge(): Boolean {

        val minimum_ = OpenAccountView2.config?.termsMinimumAge?.toIntOrNull()

        if (minimum_ != null) {

            calenderCur = Calendar.getInstance()
            calenderCur.timeZone = TimeZone.getTimeZone("UTC")

            // The cutoff is today's UTC day and month, minimum_ years earlier; a birth date on or
            // before it is old enough. With a minimum of 18, someone born the day after that
            // cutoff fails.
            val wrapperCur = FieldWrapper(calenderCur.get(Calendar.DAY_OF_MONTH), calenderCur.get(Calendar.MONTH) + 1, calenderCur.get(Calendar.YEAR) - minimum_)
            calenderCur.set(wrapperCur.year, wrapperCur.month - 1, wrapperCur.day)

            val minimumAge = calenderCur.time
            val dateCur = birthDate

            if (dateCur != null && minimumAge >= dateCur) return true

            birthYearValid = false
            birthMonthValid = false
            birthDayValid = false
        }

        return false
    }

    // The age check only runs when the parts are valid, because && short-circuits. When the age
    // check fails, it clears the part flags that the part check set.
    val isValid = checkBirthDateParts(calenderCur.get(Calendar.YEAR)) && checkMinimumAge()

    var error: ValidationError? = null

    if (!isValid) {

        val birthDateField = HeaderLifecycle(this).also {

            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
            it.birthYearValid = birthYearValid
            it.birthMonthValid = birthMonthValid
            it.birthDayValid = birthDayValid
        }

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""

        error = ValidationError(birthDateField, fieldId = fieldId)
    }

    params.completeHandler(isValid, error)
}

fun Context.validateAlphanumeric(params: ValidatorFuncParams) {

    val valid = params.myFieldData[0].value.matches(Regex(ALPHANUMERIC_PATTERN))
    var error: ValidationError? = null

    if (!valid) {

        params.myFieldData[0].also { fieldEntryCur_ ->

            val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey)
            val paragraph_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId }

            error = ValidationError(paragraph_, fieldId = fieldId)
        }
    }

    params.completeHandler(valid, error)
}

/**
 * Checks only the form of a year-month-day value: a four-digit year from 1900 to last year, a
 * month from 1 to 12, and a day that exists in that month. No age rule applies.
 */
fun Context.validateDateFormat(params: ValidatorFuncParams) {

    val rawValuesCur = params.myFieldData[0].value
    val dateParts = rawValuesCur.split("-")

    // split always returns at least one element, so dateParts[0] below always exists, even for an
    // empty value.
    val birthYear = dateParts.takeIf { it.isNotEmpty() }?.get(0)?.toIntOrNull() ?: -1
    val birthMonth = dateParts.takeIf { it.size > 1 }?.get(1)?.toIntOrNull() ?: -1
    val birthDay = dateParts.takeIf { it.size > 2 }?.get(2)?.toIntOrNull() ?: -1

    val calenderCur = Calendar.getInstance()

    val birthYearValid = birthYear >= 1900 && dateParts[0].length == 4 && birthYear < calenderCur.get(Calendar.YEAR)
    val birthMonthValid = birthMonth in 1..12
    // A new GregorianCalendar is lenient, so an out-of-range day rolls into the next month and the
    // read-back no longer equals birthDay. Example: month 4 with day 31 becomes the first day of
    // month 5, which fails the day flag.
    val birthDayValid = GregorianCalendar(
        birthYear,
        birthMonth - 1,
        birthDay
    ).let { it.isLenient && it.get(Calendar.DAY_OF_MONTH) == birthDay }

    val valid = birthYearValid && birthMonthValid && birthDayValid
    var error: ValidationError? = null

    if (!valid) {

        val birthDateField = HeaderLifecycle(this).also {

            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
            it.birthYearValid = birthYearValid
            it.birthMonthValid = birthMonthValid
            it.birthDayValid = birthDayValid
        }

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""

        error = ValidationError(birthDateField, fieldId = fieldId)
    }

    params.completeHandler(valid, error)
}

/**
 * Only checks that the value has three "-"-separated parts that each parse as an integer; no
 * ranges apply. Example: "1990-13-40" passes, while "1990-05" and "1990-05-" fail the day flag.
 */
fun Context.validateDateParts(params: ValidatorFuncParams) {

    val dateParts = params.myFieldData[0].value.split("-")

    val birthYear = dateParts.takeIf { it.isNotEmpty() }?.get(0)?.toIntOrNull() ?: -1
    val birthMonth = dateParts.takeIf { it.size > 1 }?.get(1)?.toIntOrNull() ?: -1
    val birthDay = dateParts.takeIf { it.size > 2 }?.get(2)?.toIntOrNull() ?: -1

    val birthYearValid = birthYear > -1
    val birthMonthValid = birthMonth > -1
    val birthDayValid = birthDay > -1

    val valid = birthYearValid && birthMonthValid && birthDayValid
    var error: ValidationError? = null

    if (!valid) {

        val birthDateField = HeaderLifecycle(this).also {

            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
            it.birthYearValid = birthYearValid
            it.birthMonthValid = birthMonthValid
            it.birthDayValid = birthDayValid
        }

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        error = ValidationError(birthDateField, fieldId = fieldId)
    }

    params.completeHandler(valid, error)
}

/**
 * The flag named valid is true when a non-digit appears, so the reported result is its negation.
 * "0123" passes, "01 23" fails, and an empty value passes.
 */
fun Context.validateDigitsOnly(params: ValidatorFuncParams) {

    val valid = Regex(NON_DIGIT_PATTERN).containsMatchIn(params.myFieldData[0].value)
    var error: ValidationError? = null

    if (valid) {

        params.myFieldData[0].also { fieldEntryCur_ ->

            val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey)
            val paragraph_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId }

            error = ValidationError(paragraph_, fieldId = fieldId)

        }
    }

    params.completeHandler(!valid, error)
}

/**
 * Scores the password against each group in passwordValidationConfig. A group passes when the
 * number of its rules met reaches requiredScore, and every group must pass. Criterion texts come
 * from the field's nine criteria keys under "D1" to "D9", chosen by each rule's messageAttribute.
 */
fun Context.validatePassword(params: ValidatorFuncParams) {

    val optionFieldEntryCur_ = params.myFieldData[0].initialStemData
    val passwordCur_ = params.myFieldData[0].value
    val fieldIdCur = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)

    val passwordValidationConfig_ = OpenAccountView2.config?.passwordValidationConfig
    if (passwordValidationConfig_ == null) {

        GlobalState.logger.log(
            "DynamicPasswordValidator: missing passwordValidationConfig",
            LogLevel.ERROR
        )

        // Without this configuration the field fails with the plain error paragraph.
        showBlankFieldError(params, this)
        return
    }

    val criteriaListItemConfig = arrayListOf<PasswordValidationState>()

    val configMap = mapOf(
        "D1" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText1Key) ?: ""),
        "D2" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText2Key) ?: ""),
        "D3" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText3Key) ?: ""),
        "D4" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText4Key) ?: ""),
        "D5" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText5Key) ?: ""),
        "D6" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText6Key) ?: ""),
        "D7" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText7Key) ?: ""),
        "D8" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText8Key) ?: ""),
        "D9" to (optionFieldEntryCur_.getString(ComponentRegistry.criteriaText9Key) ?: "")
    )

    // The requirement kind attached to each criterion line; "D1" and "D2" both map to
    // NotApplicable.
    val diagMap = mapOf(
        "D1" to PasswordRequirement.NotApplicable,
        "D2" to PasswordRequirement.NotApplicable,
        "D3" to PasswordRequirement.Length,
        "D4" to PasswordRequirement.PersonalDetails,
        "D5" to PasswordRequirement.RestrictedValues,
        "D6" to PasswordRequirement.Uppercase,
        "D7" to PasswordRequirement.Lowercase,
        "D8" to PasswordRequirement.Numbers,
        "D9" to PasswordRequirement.Symbols
    )

    var allValid = true

    // Once invalid words are found, the remaining listed criteria of every group fail
    var invalidWordsFound = false

    // Groups run in config order and rules in list order. An INVALID_WORDS hit therefore only
    // affects the rules after it, in its own group and in all later groups.
    passwordValidationConfig_.forEach { passwordRegex ->

        val validationSets_ = passwordRegex.validationSets
        val criteriaLen = passwordRegex.requiredScore

        // The first criterion line added in the group; only this line receives the group's pass
        // flag.
        var state_f: PasswordValidationState? = null
        var criteriaMetCurr = 0


        validationSets_.forEach { validationRule ->

            var message_ = configMap[validationRule.messageAttribute] ?: ""
            // Criterion texts are stored URL-encoded and decoded as UTF-8 before display.
            message_ = URLDecoder.decode(message_, "UTF-8") ?: ""

            val diagnostic = diagMap[validationRule.messageAttribute]

            when (validationRule.validationType) {

                ValidationErrorType.REGEX -> {

                    // A rule with no regex counts as not matched.
                    val matched = validationRule.regex?.pattern?.containsMatchIn(passwordCur_) ?: false
                    val ruleValid = !invalidWordsFound && matched

                    if (ruleValid) criteriaMetCurr++

                    criteriaListItemConfig.add(
                        PasswordValidationState(diagnostic, message_, ruleValid, false)
                    )

                    if (state_f == null) state_f = criteriaListItemConfig.last()
                }
                ValidationErrorType.DUPLICATE_FIELD_ENTRY -> {

                    var ruleValid: Boolean

                    if (!invalidWordsFound) {

                        ruleValid = true

                        // Uses the same word test as validateNotMatchingDetails. Any non-empty
                        // word of a listed field, or the year part for "dob", found in the
                        // lowercased password fails the rule. The break only leaves the inner
                        // loop, so the remaining fields are still scanned, without effect.
                        for (formAlias in validationRule.duplicateFieldEntryIds) {

                            val comparisonValuesCur = (params.getFieldData(formAlias).takeIf { it.found }?.value?.lowercase() ?: "").split(" ")

                            for (comparisonValueCur in comparisonValuesCur) {

                                val comparisonValue = if (formAlias == "dob") { comparisonValueCur.split("-")[0] } else comparisonValueCur

                                if (!comparisonValue.isEmpty() && passwordCur_.lowercase().contains(comparisonValue)) {

                                    ruleValid = false
                                    break
                                }

                            }
                        }
                    } else ruleValid = false

                    if (ruleValid) criteriaMetCurr++

                    criteriaListItemConfig.add(
                        PasswordValidationState(diagnostic, message_, ruleValid, false)
                    )

                    if (state_f == null) state_f = criteriaListItemConfig.last()
                }

                // Adds no criterion line. A password free of the listed words scores a point; a
                // match instead fails every later rule.
                ValidationErrorType.INVALID_WORDS -> {

                    val containsInvalidWords = validationRule.regex?.pattern?.containsMatchIn(passwordCur_) ?: false
                    if (!containsInvalidWords) criteriaMetCurr++
                    else invalidWordsFound = true
                }
                else -> {

                    // Unknown rule types are logged, score nothing and add no line.
                    GlobalState.logger.log(
                        "DynamicPasswordValidator invalid validationSet.validationType",
                        LogLevel.ERROR,
                        mapOf("Validation type" to validationRule.validationType.name)
                    )
                }
            }
        }

        // Example: with requiredScore 3 and only 2 rules met, both the group's first line and the
        // overall result fail.
        state_f?.groupValid = criteriaMetCurr >= criteriaLen
        allValid = allValid && criteriaMetCurr >= criteriaLen
    }

    // On the submit trigger the reported result is false whatever the scores.
    allValid = allValid && params.trigger != ComponentRegistry.submitTrigger

    var errorsCur: ValidationError? = null

    // For blur, next-step and open-account triggers the error is a plain paragraph; any other
    // trigger gets the full criteria list. An error is passed even when the password is valid.
    if (!setOf(ComponentRegistry.blurTrigger, ComponentRegistry.nextStepTrigger, ComponentRegistry.openAccountTrigger).contains(params.trigger)) {

        errorsCur = ValidationError(CriteriaListView(this).also {it.listItems = criteriaListItemConfig}, fieldId = fieldIdCur)

    }

    else
        errorsCur = ValidationError(ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""; it.fieldId = fieldIdCur}, fieldId = fieldIdCur)

    params.completeHandler(allValid, errorsCur)
}

fun Context.validateFieldLength(params: ValidatorFuncParams) {

    // A missing or non-numeric expected length gives 0, so only an empty value can pass.
    val expectedLength = (params.myFieldData[0].initialStemData.getString(ComponentRegistry.expectedLengthKey) ?: "").toIntOrNull() ?: 0
    val rawValueCur = params.myFieldData[0].value
    val valid = rawValueCur.length == expectedLength
    var error: ValidationError? = null

    if (!valid) {

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val paragraph_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""; it.fieldId = fieldId }

        error = ValidationError(paragraph_, fieldId = fieldId)
    }

    params.completeHandler(valid, error)
}

/**
 * Asks the server to check a phone number. The number comes from the "tel" field, or else "#tel".
 * The dialling code comes from "code", or else "#code", with "+" prepended. The country ids are
 * added, and the result arrives later in handleTelValidatedResponse.
 */
fun Context.sendMobileValidation(params: ValidatorFuncParams) {

    val telEntryCur = params.getFieldData("tel").takeIf { it.found }
    val altTelEntryCur = params.getFieldData("#tel").takeIf { it.found }
    val telCur = telEntryCur?.value ?: if (altTelEntryCur != null) altTelEntryCur.value else ""

    val query = QueryString().also { it.put("n", telCur) }

    val codeCur = params.getFieldData("code").takeIf { it.found }

    if (codeCur != null) {
        // An empty code adds no "isd" parameter.
        if (codeCur.value!!.length > 0) { query.put("isd", "+" + codeCur.value) }
    } else {

        val codeCur = params.getFieldData("#code").takeIf { it.found }
        if (codeCur != null)
            if (codeCur.value!!.length > 0) { query.put("isd", "+" + codeCur.value) }
    }

    query.put("cid", GlobalState.lazyHandlerTwo.countryId)
    query.put("csid", GlobalState.lazyHandlerTwo.countryStateId)

    // Any earlier result stem is removed first, so the response handler only finds the one created
    // from this reply.
    GlobalState.lazyHandlerOne.removeStem("tel_validated")

    val loader = HttpLoader()
    val options = HttpLoader.RequestOptions().also {
        it.method = HttpLoader.HttpMethod.GET; it.urlVariables = query
    }

    loader.bytesCallback = { data -> handleTelValidatedResponse(params, this, data) }
    loader.failureCallback = { _, _, _ -> showBlankFieldError(params, this) }

    // The host is the configured domain with "www" replaced by "members".
    sendRequest(GlobalState.config.domain.hostWithScheme().replace("www", "members"), "/openaccountapi/validatemobile", loader, options)
}

/**
 * Fails the field with the configured error text. It is used for missing configuration, request
 * failures and replies that yield no result.
 */
private fun showBlankFieldError(params: ValidatorFuncParams, context: Context) {

    val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
    val view_ = ParagraphBlock(context).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""; it.fieldId = fieldId }

    params.completeHandler(false, ValidationError(view_, fieldId = fieldId))
}

/**
 * Parsing the reply is expected to store a "tel_validated" stem; if none is found, the field
 * fails. A non-empty validated flag passes, and the stem is removed again so the next request
 * starts clean.
 */
private fun handleTelValidatedResponse(params: ValidatorFuncParams, context: Context, data: ByteArray) {

    OpenAccountView2.messageParser.parseMessage(data, "")
    val vStem = GlobalState.lazyHandlerOne.findStem("tel_validated")
    if (vStem == null) { showBlankFieldError(params, context); return }

    val isValid = (vStem.stemData.getString(ComponentRegistry.validatedFlagKey) ?: "").isNotEmpty()
    var errorsCur: ValidationError? = null

    if (isValid) GlobalState.lazyHandlerOne.removeStem("tel_validated")
    else {

        val errFieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
        val errView = ParagraphBlock(context).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""
            it.fieldId = errFieldId
        }

        errorsCur =  ValidationError(errView, fieldId = errFieldId)
    }

    params.completeHandler(isValid, errorsCur)
}

/**
 * Checks a number against a range chosen by another field. The field named by selectorFieldKey
 * supplies an index into the "#"-separated entries under rangeOptionsKey. Each entry is either
 * "max" or "min,max", and a bare max uses 10 as its minimum. Example: with options "x#5,100#200",
 * selector "0" gives 5 to 100 and selector "1" gives 10 to 200.
 */
fun Context.validateNumericRange(params: ValidatorFuncParams) {

    val entryCur_ = params.myFieldData[0]
    val hasLeadingZero = entryCur_.value.length > 0 && entryCur_.value.first() == '0'

    val fieldLookup = params.getFieldData
    val selectorAliasCur_ = entryCur_.initialStemData.getString(ComponentRegistry.selectorFieldKey)
    val selectorField = fieldLookup(selectorAliasCur_ ?: "")

    // A missing selector field passes without checking, as does an entry of "-1" or an index past
    // the end of the list below.
    if (selectorField?.found != true) {
        params.completeHandler(true, null)
        return
    }

    // the selector's value picks the range entry; index 0 is skipped
    val selectedIndex = (selectorField.value?.toIntOrNull() ?: 0) + 1
    val rangeOptions = entryCur_.initialStemData.getString(ComponentRegistry.rangeOptionsKey)?.split("#") ?: emptyList()
    var maximum = if (rangeOptions.size > selectedIndex) rangeOptions[selectedIndex] else "-1"
    if (maximum == "-1") {
        params.completeHandler(true, null)
        return
    }

    val minimum: String
    if (maximum.indexOf(",") > -1) {

        val parts = maximum.split(",")
        minimum = parts[0]
        maximum = parts[1]
    }
    else minimum = "10"

    // A non-numeric value counts as 0.
    val valueCur = entryCur_.value.toFloatOrNull() ?: 0f

    // a leading zero is allowed for values below one written as "0.x"
    val leadingZeroInvalid = if (entryCur_.value.indexOf(".") > -1 && entryCur_.value.length > 1 && valueCur >= 0f && valueCur < 1f && entryCur_.value[1] == '.') false else hasLeadingZero

    val max_ = maximum.toFloatOrNull() ?: 0f
    val min_ = minimum.toFloatOrNull() ?: 0f

    val valid = !leadingZeroInvalid && valueCur >= min_ && valueCur <= max_

    var error: ValidationError? = null

    // The error is only built when error text is configured. "{0}" and "{1}" are replaced by the
    // minimum and maximum exactly as written in the entry.
    if (!valid && params.errorStemData != null) {

        val fieldId = entryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""

        val messageCur = (params.errorStemData!!.getString(ComponentRegistry.textKey) ?: "")
            .replace("{0}", minimum)
            .replace("{1}", maximum)

        val errorMessage_ = ParagraphBlock(this).also { it.paragraphText = messageCur; it.fieldId = fieldId }
        error = ValidationError(errorMessage_, fieldId = fieldId)
    }

    params.completeHandler(valid, error)
}

fun Context.validateRegexFromConfig(params: ValidatorFuncParams) {

    val textCur = params.myFieldData[0].value
    val initialStemData = params.myFieldData[0].initialStemData

    val regexRaw = initialStemData.getString(ComponentRegistry.regexKey)
    // The field's own pattern is stored URL-encoded and decoded as UTF-8 before use.
    val regexString = regexRaw?.let { URLDecoder.decode(it, "UTF-8") } ?: GENERAL_CHARACTERS_PATTERN

    // matches requires the whole value to fit the pattern, not just a part of it.
    val valid = Regex(regexString).matches(textCur)
    var error: ValidationError? = null

    if (!valid)
        params.myFieldData[0].also { fieldEntryCur_ ->

            val fieldId = fieldEntryCur_.initialStemData.getString(ComponentRegistry.fieldIdKey)
            val paragraph_ = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId }

            error = ValidationError(paragraph_, fieldId = fieldId)
        }

    params.completeHandler(valid, error)
}

/**
 * Checks a new username locally against length and word rules, then, if both pass outside a
 * submit, asks the server whether the name is taken. An empty value returns without calling
 * completeHandler.
 */
fun Context.validateUsername(params: ValidatorFuncParams) {

    val textCur = params.myFieldData[0].value
    if (textCur.isEmpty()) return

    val initialStemData = params.myFieldData[0].initialStemData
    // lengthRangeKey holds "min,max"; a missing or non-numeric part disables that bound.
    val lengthParts = initialStemData.getString(ComponentRegistry.lengthRangeKey)?.split(",")
    val minimum = lengthParts?.takeIf { it.isNotEmpty() }?.get(0)?.toIntOrNull()
    val maximum = lengthParts?.takeIf { it.size > 1 }?.get(1)?.toIntOrNull()

    val config = OpenAccountView2.config?.usernameValidationConfig
    if (config == null) {

        GlobalState.logger.log(
            "NewUsernameValidator: missing usernameValidationConfig",
            LogLevel.ERROR
        )

        showBlankFieldError(params, this)
        return
    }

    val criteriaListItemConfig = arrayListOf<PasswordValidationState>()
    var valuesValid = true

    if (minimum != null)
        if (textCur.length < minimum) {

            valuesValid = false
        }

    if (maximum != null)
        if (textCur.length > maximum) {

            valuesValid = false
        }


    // The second criterion passes when wordRegex is found anywhere in the text.
    val hasValidWords = config.wordRegex.pattern.containsMatchIn(textCur)
    criteriaListItemConfig.add(

        PasswordValidationState(
            null,
            initialStemData.getString(ComponentRegistry.criteriaText1Key) ?: "",
            valuesValid
        )
    )

    criteriaListItemConfig.add(

        PasswordValidationState(
            null,
            initialStemData.getString(ComponentRegistry.criteriaText2Key) ?: "",
            hasValidWords
        )
    )

    val valid = valuesValid && hasValidWords

    // True only when the local rules pass and the trigger is not submit; it decides whether the
    // server is asked.
    val triggered = valid && params.trigger != ComponentRegistry.submitTrigger

    var firstName = params.getFieldData("first_name").takeIf { it.found }?.value ?: ""
    // Matches are removed repeatedly until none remain, since one removal pass can join characters
    // into a new match. The cleaned names are sent with the username and shown in the suggestions
    // view.
    while (config.validCharactersRegex.pattern.containsMatchIn(firstName))

        firstName = config.validCharactersRegex.pattern.replace(firstName, "")

    var lastName = params.getFieldData("last_name").takeIf { it.found }?.value ?: ""
    while (config.validCharactersRegex.pattern.containsMatchIn(lastName))
        lastName = config.validCharactersRegex.pattern.replace(lastName, "")

    if (triggered) {

        val client_ = AccountRequestHeaders()
        val query = QueryString().also {

            it.put("username", textCur)
            it.put("firstname", firstName)
            it.put("surname", lastName)
        }

        client_.bytesCallback = callback@{ data ->

            if (data.isEmpty()) {

                val errFieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
                val errView = ParagraphBlock(this).also { it.paragraphText = initialStemData.getString(ComponentRegistry.textKey); it.fieldId = errFieldId }

                params.completeHandler(true, ValidationError(errView, fieldId = errFieldId))
                return@callback
            }

            // The reply is parsed under the "#OAM#UN" handle. The first child of the first
            // message's header carries the answer; if it is absent, the field fails with the plain
            // error.
            val response = OpenAccountView2.messageParser.parseMessage(data, "#OAM#UN").getOrNull(0)
            val childStem = response?.header?.getChildren()?.firstOrNull()

            if (childStem == null) {
                GlobalState.logger.log("FieldUsernameInput: invalid response from /openaccountapi/validateusername", LogLevel.ERROR, mapOf("Data" to data.toString()))
                showBlankFieldError(params, this)
                return@callback
            }

            // A user type of "DU" means the name is already taken.
            val isTaken = childStem.stemData.getString(ComponentRegistry.userTypeKey) == "DU"

            val errFieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
            val errView = ParagraphBlock(this).also { it.paragraphText = initialStemData.getString(ComponentRegistry.textKey); it.fieldId = errFieldId }

            params.completeHandler((!isTaken), ValidationError(errView, fieldId = errFieldId))
            // The handle is unsubscribed only after a parsed reply, not after an empty reply or a
            // request failure.
            GlobalState.messageHandler.unsubscribe("#OAM#UN")
        }

        client_.failureCallback = { error, _, _ ->

            reportUsernameError(textCur, firstName, lastName, params, error)
        }

        // Posted form-encoded to the "members" host, with the username, first name and surname as
        // fields.
        client_.executeRequest("${GlobalState.config.domain.hostWithScheme().replace("www", "members")}/openaccountapi/validateusername",

            HttpLoader.RequestOptions().also { options ->

                options.method = HttpLoader.HttpMethod.POST
                options.contentType = HttpLoader.ContentType.FORM_ENCODED
                options.urlVariables = query
            })

        // The result is reported from the callbacks above, so the trigger handling below is
        // skipped.
        return
    }

    // Reached only when triggered is false, so the field is reported invalid here. Blur, next-step
    // and open-account triggers show a plain paragraph; any other trigger shows the criteria with
    // the name suggestions view.
    if (setOf(ComponentRegistry.blurTrigger, ComponentRegistry.nextStepTrigger, ComponentRegistry.openAccountTrigger).contains(params.trigger)) {

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val errView = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId }

        params.completeHandler(triggered, ValidationError(errView, fieldId = fieldId))
    }
    else {

        val errView = NameSuggestionsView(this).also {

            it.listItems = criteriaListItemConfig
            it.complete = valid
            it.username = textCur
            it.firstName = firstName
            it.lastName = lastName
        }

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""

        params.completeHandler(triggered, ValidationError(errView, fieldId = fieldId))
    }
}

/**
 * Logs the request failure with the entered names, then fails the field with the configured error
 * text.
 */
private fun Context.reportUsernameError(textCur: String, firstName: String, lastName: String, params: ValidatorFuncParams, error: String) {

    GlobalState.logger.log(
        "NewUsernameValidator: error from /openaccountapi/validateusername",
        LogLevel.ERROR,
        mapOf(
            "Error" to error,
            "Username" to textCur,
            "First name" to firstName,
            "Last name" to lastName
        )
    )

    val errView = ParagraphBlock(this)
    val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
    errView.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
    errView.fieldId = fieldId

    params.completeHandler(false, ValidationError(errView, fieldId = fieldId))
}

/**
 * Always fails. An error paragraph is attached only when error text is configured, set as the
 * primary view of an empty ValidationError.
 */
fun Context.showFieldError(params: ValidatorFuncParams) {

    val valid = false
    var error: ValidationError? = null

    if (params.errorStemData != null) {
        val errorView = ParagraphBlock(this).also {

            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey) ?: ""
            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        }

        error = ValidationError().also { it.primary = errorView }
    }

    params.completeHandler(valid, error)
}

/**
 * An empty value always passes; a non-empty one is checked against the "min,max" bounds in
 * lengthRangeKey. Example with "5,10": "abc" fails and "abcdef" passes.
 */
fun Context.validateLengthRange(params: ValidatorFuncParams) {

    val initialStemData = params.myFieldData[0].initialStemData
    val lengthRangeData = initialStemData.getString(ComponentRegistry.lengthRangeKey)
    val textCur = params.myFieldData[0].value
    var valid = textCur.length == 0

    if (textCur.length != 0) {

        val lengthParts = lengthRangeData?.split(",")
        val minimum = lengthParts?.takeIf { it.isNotEmpty() }?.get(0)?.toIntOrNull()
        val maximum = lengthParts?.takeIf { it.size > 1 }?.get(1)?.toIntOrNull()

        if (minimum != null) valid = textCur.length >= minimum

        // valid only becomes true through the minimum check above, so the maximum can only turn it
        // false.
        if (maximum != null) valid = if (valid) textCur.length <= maximum else valid
    }

    var error: ValidationError? = null

    if (!valid) {

        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
        val errView = ParagraphBlock(this).also { it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey); it.fieldId = fieldId}

        error = ValidationError(errView, fieldId = fieldId)
    }

    params.completeHandler(valid, error)

}

/**
 * An empty code passes. Otherwise the code must be 10 to 16 characters long before the server is
 * asked.
 */
fun Context.validateReferralCode(params: ValidatorFuncParams) {

    val codeCur = params.myFieldData[0].value
    var error: ValidationError? = null

    if (codeCur.isEmpty()) {

        params.completeHandler(true, error)
        return
    }

    // Shared failure path for unreadable replies and request failures; it writes the outer error
    // variable and reports invalid.
    fun reportInvalidField() {

        val view_ = ParagraphBlock(this).also {

            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
        }

        error = ValidationError(view_)

        params.completeHandler(false, error)
    }

    // Example: a 9-character code fails here without a request, while codes of 10 or 16 characters
    // go on to the server.
    if (codeCur.length < 10 || codeCur.length > 16) {

        error = ValidationError()

        val errView_ = ParagraphBlock(this).also {
            it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
            it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
        }
        error!!.primary = errView_

        params.completeHandler(false, error)
        return
    }

    // Sends a GET to validatereferralcode on the "members" host with the URL-encoded code and the
    // country id. The reply is read as UTF-8 JSON into RAFValidateResponse, and a parse failure
    // counts as invalid.
    AccountRequestHeaders().also { loader ->

        loader.bytesCallback = { data ->

            val result = try { JsonUtil.fromString(String(data, Charsets.UTF_8), RAFValidateResponse::class.java) } catch (ex: Exception) {null}

            if (result != null) {

                // A reply with Valid false gets an error paragraph; with Valid true the error
                // stays null.
                if (!result.Valid) {

                    val view_ = ParagraphBlock(this).also {

                        it.fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.fieldIdKey)
                        it.paragraphText = params.errorStemData?.getString(ComponentRegistry.textKey)
                    }

                    error = ValidationError(view_)
                }

                params.completeHandler(result.Valid, error)
            }
            else reportInvalidField()
        }

        loader.failureCallback = { _, _, _ -> reportInvalidField() }

        loader.executeRequest(
            GlobalState.config.domain.hostWithScheme().replace("www", "members") +
                    "/openaccountapi/validatereferralcode?code=" + URLEncoder.encode(codeCur, "UTF-8") +
                    "&cid=" + GlobalState.lazyHandlerTwo.countryId,
            HttpLoader.RequestOptions())
    }
}

/** A calendar date as day, month (1-12) and year. */
private data class FieldWrapper(val day: Int, val month: Int, val year: Int)
