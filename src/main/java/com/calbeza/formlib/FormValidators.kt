/*
 * Holds the validators that FormValidatorRegistry maps to keys. Each reads the entered text from
 * params.myFieldData and decides validity. When the input is invalid, it may build an error block
 * from params.errorStemData: a TwoLineBlock when SECONDARY_TEXT is present, otherwise a
 * ParagraphBlock. The block is tagged with the field's FIELD_ID so it can be tied to that field.
 * Every path calls params.completeHandler once before returning, so the caller gets the result
 * synchronously.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.UiState
import java.net.URLDecoder

/* VALIDATION HELP:
 * fieldId == taken from the first field in the fields that are being validated
 * fieldData.initialStemData refers to the input field
 * errorStemData refers to the errorStem, could be null
 * */

fun RequiredFieldValidator(context: Context, params: ValidatorFuncParams) {
    val fieldData = params.myFieldData[0]
    val input = fieldData.value
    // Only a leading space counts as blank: " a" is invalid, while "a " passes.
    val isInputBlank = if (input.firstOrNull() != null) input.first() == ' ' else false
    val isValid = input.isNotEmpty() and !isInputBlank

    var error: ValidationError? = null

    // No error block is built without an error stem, so an invalid field can report a null error.
    if (params.errorStemData != null && !isValid) {
        val stemErrorMessage = params.errorStemData.getString(ComponentRegistry.TEXT)
        val stemErrorMultiMessage = params.errorStemData.getString(ComponentRegistry.SECONDARY_TEXT)

        // This is the field name, placed into every validation message
        // as the name the user recognizes the field by.
        val fieldName = fieldData.initialStemData.getString(ComponentRegistry.TEXT)
            ?: fieldData.initialStemData.getString(ComponentRegistry.NAME)

        // This gets the field ID so the validation box can be associated with a field.
        val fieldId = fieldData.initialStemData.getString(ComponentRegistry.FIELD_ID)

        // Both messages use "{0}" as the placeholder for the field name; a missing name
        // substitutes an empty string.
        val singleBlockErrorParsed = stemErrorMessage?.replace("{0}", fieldName ?: "")
        val multiBlockErrorParsed = stemErrorMultiMessage?.replace("{0}", fieldName ?: "")

        // create the correct block
        val errorBlock = if (multiBlockErrorParsed != null) {
            TwoLineBlock(context).also {
                it.firstLineText = singleBlockErrorParsed
                it.secondLineText = multiBlockErrorParsed
                it.fieldId = fieldId
                it.displayUnder = true
            }
        } else {
            ParagraphBlock(context).also {
                it.paragraphText = singleBlockErrorParsed
                it.fieldId = fieldId
            }
        }

        error = ValidationError(errorBlock, fieldId = fieldId)
    }

    params.completeHandler(isValid, error)
}

fun EmailValidator(context: Context, params: ValidatorFuncParams) {
    val fieldData = params.myFieldData[0]
    val input = fieldData.value
    // VALIDATION_DATA is URL-decoded and split on "¬". The third piece supplies the regex, and
    // fewer than three pieces make the input invalid.
    val decodedPattern = URLDecoder.decode(fieldData.initialStemData.getString(ComponentRegistry.VALIDATION_DATA) ?: "", "UTF-8")
    val splitPattern = decodedPattern.split("¬")

    // getting pattern
    val patternString = if (splitPattern.size >= 3) {
        val pattern = splitPattern[2]
        // Keeps the text from the last slash onward, slash included; with no slash, lastIndexOf
        // gives -1, which is coerced to 0, so the whole piece is kept.
        pattern.drop(pattern.lastIndexOf("/").coerceAtLeast(0))
    } else ""
    // validating
    val patternIsValid = splitPattern.size >= 3
    val lengthIsValid = (input.length in 0..100)
    // A missing "@" or "." maps to index 0, which then fails the index checks below.
    val atSymbolIndex = input.indexOf("@").let { if (it == -1) 0 else it }
    val dotSymbolIndex = input.lastIndexOf(".").let { if (it == -1) 0 else it }
    // Passes only with exactly one "@"; with none, 0 is compared against -1.
    val atSymbolIsValid = atSymbolIndex == input.lastIndexOf("@")
    val dotPositionIsValid = ((atSymbolIndex > 0) && (dotSymbolIndex > (atSymbolIndex + 1)) && (dotSymbolIndex != input.length) && (dotSymbolIndex != (atSymbolIndex + 1)) && !input.endsWith("."))
    // the pattern is only checked once the position checks pass
    val matchesPattern = patternIsValid && dotPositionIsValid && Regex(patternString).containsMatchIn(input)
    val noSpacesIsValid = !input.contains(" ")
    val noDoubleDotIsValid = !input.contains("..")
    val noUnderScoreBeforeAtIsValid = input.lastIndexOf("_").let { if (it == -1) 0 else it } < atSymbolIndex
    // Requires "@" at index 1 to 63, so the part before it has 1 to 63 characters.
    val justUnderscoreIsValid = (64 > atSymbolIndex) && (atSymbolIndex > 0)
    val noStartPeriodIsValid = !input.startsWith(".")

    // if none are false == true
    val isValid = !(!patternIsValid || !lengthIsValid || !atSymbolIsValid || !dotPositionIsValid || !matchesPattern || !noSpacesIsValid || !noDoubleDotIsValid || !noUnderScoreBeforeAtIsValid || !justUnderscoreIsValid || !noStartPeriodIsValid)

    var error: ValidationError? = null

    // Unlike the other validators, this one builds an error even without an error stem; both texts
    // are then null, and a ParagraphBlock is used.
    if (!isValid) {
        val errorStem = params.errorStemData
        val fieldName = fieldData.initialStemData.getString(ComponentRegistry.TEXT) ?: fieldData.initialStemData.getString(ComponentRegistry.NAME)
        val fieldId = fieldData.initialStemData.getString(ComponentRegistry.FIELD_ID)

        val error1 = errorStem?.getString(ComponentRegistry.TEXT)?.replace("{0}", fieldName ?: "")
        val error2 = errorStem?.getString(ComponentRegistry.SECONDARY_TEXT)?.replace("{0}", fieldName ?: "")

        val errorBlock = if (error2 != null) TwoLineBlock(context).also {
            it.firstLineText = error1
            it.secondLineText = error2
            it.fieldId = fieldId
            it.displayUnder = true

        } else {
            ParagraphBlock(context).also {
                it.paragraphText = error1
                it.fieldId = fieldId
                it.displayUnder = true
            }
        }

        error = ValidationError(errorBlock, fieldId = fieldId)
    }

    params.completeHandler(isValid, error)
}

fun CharacterLengthValidator(context: Context, params: ValidatorFuncParams) {
    val fieldData = params.myFieldData[0]
    val lengthPattern = fieldData.initialStemData.getString(ComponentRegistry.LENGTH_RANGE) ?: ""
    val input = fieldData.value
    // LENGTH_RANGE is read as "min,max". A value that does not split into exactly two parts
    // reports invalid with no error.
    val splitPattern = lengthPattern.split(",")
    if (splitPattern.size != 2) {
        params.completeHandler(false, null)
        return
    }
    // A non-numeric bound becomes 0; with "2,10", lengths 2 through 10 pass and 11 fails.
    val min = splitPattern[0].toIntOrNull() ?: 0
    val max = splitPattern[1].toIntOrNull() ?: 0
    val isValid = !(min > input.length || input.length > max)

    var error: ValidationError? = null

    if (params.errorStemData != null && !isValid) {
        // This gets the field ID so the validation box can be associated with a field.
        val fieldId = params.myFieldData[0].initialStemData.getString(ComponentRegistry.FIELD_ID)

        // create the correct block
        val errorBlock = if (params.errorStemData.getString(ComponentRegistry.SECONDARY_TEXT) != null) {
            TwoLineBlock(context).also {
                // Stem messages are shown as written here, without the "{0}" field-name
                // substitution.
                it.firstLineText = params.errorStemData.getString(ComponentRegistry.TEXT)
                it.secondLineText = params.errorStemData.getString(ComponentRegistry.SECONDARY_TEXT)
                it.fieldId = fieldId
            }
        } else {
            ParagraphBlock(context).also {
                it.paragraphText = params.errorStemData.getString(ComponentRegistry.TEXT)
                it.fieldId = fieldId
            }
        }

        error = ValidationError(errorBlock, fieldId = fieldId)
    }

    params.completeHandler(isValid, error)
}

fun GroupRequiredFieldValidator(context: Context, params: ValidatorFuncParams) {
    // all is true for an empty list, so no fields counts as valid; unlike RequiredFieldValidator,
    // a leading space counts as filled.
    val input = params.myFieldData.all { it.value.isNotEmpty() }
    var error: ValidationError? = null

    if (params.errorStemData != null && !input) {
        val fieldId = params.myFieldData.firstOrNull()?.initialStemData?.getString(ComponentRegistry.FIELD_ID)

        // The block is built from UiState.context, not the passed context; when that is null, the
        // result is invalid with a null error.
        val errorBlock =
            (UiState.context?.let { ParagraphBlock(it) })?.also {
                it.paragraphText =
                    params.errorStemData.getString(ComponentRegistry.TEXT)
                it.fieldId = fieldId
            }

        if (errorBlock != null) {
            error = ValidationError(errorBlock, fieldId = fieldId)
        }
    }

    params.completeHandler(input, error)
}
