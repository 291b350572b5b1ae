package com.calbeza.formlib

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem

/**
 * Represents a single input's validation state and its actions.
 *
 * Errors are shown and cleared through [fieldGroup].
 */
open class FormField(
        override var id: String, fieldGroup: FormFieldGroup,
        validators: Map<ComponentRegistry, List<ValidatorFuncWrapper>>,
        validatorErrors: Map<String, AttributeBlock>?,
        stem: TopicStem,
) : Validatable, FieldWrapper, MessageHolder {

    // Common Fields
    var parent: FormField? = null
    private var released: Boolean = false
    var fieldGroup: FormFieldGroup? = fieldGroup
        private set

    // Validation Fields
    private var paused = false
    private var validity: ValidationState = ValidationState.Valid

    private var validatorStyles: List<String> = mutableListOf()

    /**
     * Collection of [FieldWrapper] dependants
     */
    var listeners: List<FieldWrapper> = mutableListOf()
    var children: List<FormField> = mutableListOf()
    var observers: List<FormField2> = mutableListOf()
    private val privateValidators: Map<ComponentRegistry, List<ValidatorFuncWrapper>> = validators
    private var stem: TopicStem = stem
        private set
    private val validatorErrors: Map<String, AttributeBlock>? = validatorErrors

    /** Valid by default, invalid after [displayError] until [clearError] */
    override fun isValid(): Boolean = validity == ValidationState.Valid

    override fun findValidatorStyle(validatorStyle: String): AttributeBlock? {
        return validatorErrors?.get(validatorStyle)
    }

    init {
        // VALIDATORS is a comma-separated list of style names, so "a,b" gives [a, b]. When the key
        // is absent the list stays empty.
        stem.stemData.getString(ComponentRegistry.VALIDATORS)?.split(",")?.let { validatorStyles = it.toMutableList() }
    }

    override var messages: List<String>
        get() = validatorStyles
        set(value) {
            validatorStyles = value
        }

    /** Marks the field invalid and shows [error] on the field group */
    override fun displayError(error: ValidationError?) {
        validity = ValidationState.Invalid
        // Validity changes at once and the group update is posted, so isValid reflects the change
        // before the error is shown.
        GlobalState.validator.postCallback { resetAndShowError(error) }
    }

    /** Marks the field valid and clears the error on the field group */
    override fun clearError() {
        validity = ValidationState.Valid
        GlobalState.validator.postCallback { resetFieldGroup() }
    }

    /** @return The [ValidatorFuncWrapper] handlers registered for [trigger], if any */
    override fun getHandlers(trigger: ComponentRegistry): List<ValidatorFuncWrapper>? {
        return privateValidators[trigger]
    }

    fun unpause() {
        paused = false
        observers.forEach { it.unflag() }
    }

    /**
     * Only the paused flag and the observer flags change. Validity and any shown error are left as
     * they are.
     */
    fun pause() {
        paused = true
        observers.forEach { it.flag() }
    }

    /** Resets and drops the field group, releases the children and disposes the observers, once */
    fun release() {
        // The released flag makes repeated calls do nothing. Once fieldGroup is null, updates
        // already posted by displayError or clearError have no effect.
        if (released) return
        fieldGroup?.onReset()
        fieldGroup = null
        children.forEach { it.release() }
        observers.forEach { it.dispose() }
        released = true
    }

    fun isPaused(): Boolean {
        return paused
    }

    private fun resetFieldGroup() {
        fieldGroup?.resetValidation()
    }

    private fun resetAndShowError(error: ValidationError?) {
        fieldGroup?.resetValidation()
        fieldGroup?.showError(error)
    }

    override fun equals(other: Any?): Boolean {
        // Equal fields share an id, so hashing the id alone stays consistent. A released field has
        // a null group, so it equals only other released fields with the same id.
        return other is FormField && id == other.id && fieldGroup === other.fieldGroup
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
