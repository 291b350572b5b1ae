/*
 * Wraps one form element with its validation state, flag and freeze switches, tags and message
 * list, all seeded from a topic stem at construction. The init block splits comma-separated values
 * from the stem data and copies every attribute not listed in TRIGGERS into pendingState.
 * displayError and clearError change the validation state at once but post the view redraw through
 * GlobalState.validator. After dispose the view is gone, so later posted tasks and fieldValue see
 * null.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem

class FormField2(
    override var id: String,
    field: FormElement,
    private val validators: Map<ComponentRegistry, List<ValidatorFuncWrapper>>,
    private val errorsForValidators: Map<String, AttributeBlock>?,
    stem: TopicStem
): Validatable, FieldWrapper, MessageHolder {

    /**
     * Only stored here; getListener hands it back.
     */
    private var listener: FormField? = null
    /**
     * While true, flag and unflag leave flagged as it is.
     */
    private var frozen = false
    private var flagged = false
    private var disposed = false
    /**
     * Becomes null in dispose, so posted tasks that run after disposal skip their view calls.
     */
    private var view: FormElement? = field

    /**
     * Starts Valid; only displayError and clearError change it, and isValid reads it.
     */
    private var validationState: ValidationState = ValidationState.Valid
    private var styleNames: List<String> = mutableListOf()
    private var tags: List<String> = emptyList()
    private val pendingState: AttributeBlock = AttributeBlock()


    val isFrozen: Boolean
        get() = frozen

    val isFlagged: Boolean
        get() = flagged

    /**
     * Falls back to an empty string when there is no view or its value is null.
     */
    val fieldValue: String
        get() = view?.value ?: ""

    init {
        // Parts are not trimmed: "a, b" gives "a" and " b". An absent key keeps the empty default.
        stem.stemData.getString(ComponentRegistry.Z1)?.let { raw ->
            styleNames = raw.split(",").toMutableList()
        }

        stem.stemData.getString(ComponentRegistry.B1)?.let { raw ->
            tags = raw.split(",")
        }

        stem.stemData.attributes.forEach { componentNumber ->
            if (componentNumber !in TRIGGERS) {
                // A missing value is stored as an empty string, so the key still appears in
                // pendingState.
                pendingState.putString(componentNumber, stem.stemData.getString(componentNumber) ?: "")
            }
        }
    }

    fun hasValidatorsFor(trigger: ComponentRegistry): Boolean {
        // A missing entry and an empty list both give false.
        return validators[trigger]?.isNotEmpty() == true
    }

    fun setTags(tags: List<String>) {
        this.tags = tags
    }

    fun setListener(listener: FormField?) {
        this.listener = listener
    }

    fun setFrozen(frozen: Boolean) {
        this.frozen = frozen
    }

    override fun isValid(): Boolean {
        return validationState == ValidationState.Valid
    }

    override fun findValidatorStyle(validatorStyle: String): AttributeBlock? {
        return errorsForValidators?.get(validatorStyle)
    }

    override fun getHandlers(
        trigger: ComponentRegistry
    ): List<ValidatorFuncWrapper>? {
        return validators[trigger]
    }

    override var messages: List<String>
        get() = styleNames
        set(messages) {
            styleNames = messages
        }

    override fun displayError(error: ValidationError?) {
        // The state is set before posting, so isValid is false at once while the redraw runs
        // later.
        validationState = ValidationState.Invalid

        GlobalState.validator.postCallback {
            view?.refresh()
            view?.showError(error)
        }
    }

    override fun clearError() {
        // isValid turns true at once; the view only redraws when the posted task runs.
        validationState = ValidationState.Valid

        GlobalState.validator.postCallback {
            view?.refresh()
        }
    }

    fun requestRefresh() {
        // The posted task only reads the view and has no further effect.
        GlobalState.validator.postCallback { view }
    }

    fun unflag() {
        if (!frozen) {
            flagged = false
        }
    }

    fun requestReset() {
        // The posted task only reads the view and has no further effect.
        GlobalState.validator.postCallback { view }
    }

    fun flag() {
        if (!frozen) {
            flagged = true
        }
    }

    fun requestUpdate() {
        // The posted task only reads the view and has no further effect.
        GlobalState.validator.postCallback { view }
    }

    fun dispose() {
        if (disposed) {
            return
        }
        // The view is reset before the reference is dropped. The disposed guard makes a second
        // call do nothing.
        view?.onReset()
        view = null
        disposed = true
    }

    fun getTags(): List<String> {
        return tags
    }

    fun getView(): FormElement? {
        return view
    }

    fun getPendingState(): AttributeBlock {
        return pendingState
    }

    fun getListener(): FormField? {
        return listener
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Two fields are equal only with the same id and the same view instance. hashCode uses the
        // id alone, so equal fields always share a hash.
        return (other is FormField2) && id == other.id && view === other.view
    }

    companion object {
        // Attributes handled by the field itself; they are not copied into the pending state.
        val TRIGGERS = listOf(
            ComponentRegistry.X8,
            ComponentRegistry.AA,
            ComponentRegistry.B1,
            ComponentRegistry.Z1,
            ComponentRegistry.A1,
            ComponentRegistry.HA,
            ComponentRegistry.GA,
            ComponentRegistry.Z5,
            ComponentRegistry.O3,
            ComponentRegistry.W,
            ComponentRegistry.M0,
            ComponentRegistry.Z8,
            ComponentRegistry.E1
        )
    }
}
