package com.calbeza.formlib

import android.content.Context
import android.view.ViewGroup
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import kotlin.reflect.KClass

/**
 * One form of a form topic: builds an element for every child stem whose style is registered
 * (StyleRegistry2 for fields, FormStyleRegistry for field groups, whose children are fields),
 * checks the fields with the validators their stems name and hands the exported values to its
 * [formHandler]. Server errors come back as error stems ([errorPrefix] styles) keyed by field id.
 */
open class Form(context: Context) : LayoutView(context), StemObserver {

    var formHandler: FormHandler? = null
    /** Values entered earlier (field id to value); a field whose id is here starts with it. */
    var savedValues: Map<String, String> = emptyMap()

    private val fields = ArrayList<FormElement>()
    private var processing = false

    override var stem: TopicStem? = null

    val isProcessing: Boolean
        get() = processing

    override fun onFirstAttach() {
        initializeView()
    }

    /** Builds the form's elements from its stem, once. */
    fun initializeView() {
        if (fields.isNotEmpty()) return
        stem?.getChildren()?.forEach { build(it, this) }
    }

    private fun build(child: TopicStem, host: ComponentView) {
        val style = child.stemData.getString(ComponentRegistry.style) ?: return
        val group = FormStyleRegistry.styles[style]
        if (group != null) {
            val view = create(group) ?: return
            view.stem = child
            add(host, view)
            child.getChildren().forEach { build(it, view as? ComponentView ?: host) }
            return
        }
        val cls = StyleRegistry2.styles[style] ?: return
        val field = create(cls) ?: return
        field.stem = child
        val id = child.stemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val saved = savedValues[id]
        field.loadFieldData(saved?.let { FieldDataReadOnly(id, it, true) }, { key -> fieldData(key) }) {}
        field.submitForm = { submit() }
        fields.add(field)
        add(host, field)
    }

    private fun <T : Any> create(cls: KClass<out T>): T? =
        runCatching { cls.java.getConstructor(Context::class.java).newInstance(context) }.getOrNull()

    private fun add(host: ComponentView, view: Any) {
        if (view is ComponentView) host.addChild(view as ViewGroup as ComponentView)
    }

    /** The value of the field with this id, or not found. */
    fun fieldData(id: String): FieldDataReadOnly {
        val field = fields.firstOrNull { it.stem?.stemData?.getString(ComponentRegistry.fieldIdKey) == id }
        return FieldDataReadOnly(id, field?.value ?: "", field != null)
    }

    /** Every field's id and value, in the form's order. */
    fun exportData(): List<FieldDataReadOnly> = fields.mapNotNull { field ->
        field.stem?.stemData?.getString(ComponentRegistry.fieldIdKey)?.let { FieldDataReadOnly(it, field.value, true) }
    }

    fun setFormProcessing(value: Boolean) {
        processing = value
        fields.forEach { if (value) it.disableProcessing?.invoke() else it.enableProcessing?.invoke() }
    }

    /**
     * Runs each field's validators; the first failure shows its error and stops the submit. A
     * valid form is sent through the handler, which reports field errors back to the fields.
     */
    fun submit() {
        if (processing) return
        val failed = fields.firstOrNull { validate(it) != null }
        if (failed != null) {
            failed.showError(validate(failed))
            return
        }
        fields.forEach { it.showError(null) }
        setFormProcessing(true)
        formHandler?.submitForm(this, exportData()) { result ->
            setFormProcessing(false)
            showServerErrors(result)
        }
    }

    /** The error of the first validator of [field] that refuses its value, or null. */
    fun validate(field: FormElement): ValidationError? {
        val stemData = field.stem?.stemData ?: return null
        val names = stemData.getString(ComponentRegistry.VALIDATORS)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return null
        val id = stemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        for (name in names) {
            val validator = FormValidatorRegistry.getValidators()[name] ?: continue
            var error: ValidationError? = null
            var valid = true
            validator(context, ValidatorFuncParams({ key -> fieldData(key) }, { ok, e -> valid = ok; error = e },
                listOf(MyFieldData(stemData, field.value)), ComponentRegistry.submitTrigger, stemData, false))
            if (!valid) return error ?: ValidationError(null, fieldId = id)
        }
        return null
    }

    private fun showServerErrors(result: TopicStem) {
        result.getChildren().filter { it.stemData.getString(ComponentRegistry.style)?.startsWith(errorPrefix) == true }.forEach { err ->
            val id = err.stemData.getString(ComponentRegistry.fieldIdKey)
            val field = fields.firstOrNull { it.stem?.stemData?.getString(ComponentRegistry.fieldIdKey) == id } ?: return@forEach
            field.showError(ValidationError(null, fieldId = id ?: ""))
        }
    }
}
