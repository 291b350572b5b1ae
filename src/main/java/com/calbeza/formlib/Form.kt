package com.calbeza.formlib

import android.content.Context
import android.view.View
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack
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
        // The elements stack down the form, each under the one before
        layout = verticalStack()
        stem?.getChildren()?.forEach { build(it, this) }
    }

    private fun build(child: TopicStem, host: ComponentView) {
        val style = child.stemData.getString(ComponentRegistry.style) ?: return
        // A code that names both a field and a group makes the field (the group styles add pages and sections).
        val group = FormStyleRegistry.styles[style]
        if (group != null && style !in StyleRegistry2.styles) {
            val view = create(group) ?: return
            view.stem = child
            add(host, view)
            // The group's own setup (the views it keeps first) before the children built into it
            (view as? ComponentView)?.validate()
            child.getChildren().forEach { build(it, view as? ComponentView ?: host) }
            return
        }
        val cls = StyleRegistry2.styles[style] ?: return
        val field = create(cls) ?: return
        field.stem = child
        val id = child.stemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        val saved = savedValues[id]
        // A field starts with its saved value, else with its own (a check field's names the fields it checks)
        field.loadFieldData((saved ?: child.stemData.getString(ComponentRegistry.valueKey))?.let { FieldDataReadOnly(id, it, true) }, { key -> fieldData(key) }) {}
        field.submitForm = { submit(host) }
        // A field's own check (a step's Continue checks itself before it submits the form; a field left checks itself with the
        // blur trigger): valid and complete (any error taken off, its look the normal one), or its error shown
        val check = { trigger: ComponentRegistry -> { done: (Boolean, Boolean) -> Unit -> validate(field, trigger) { error -> if (error != null) field.showError(error) else { field.refresh(); field.refreshStyle() }; done(error == null, error == null) } } }
        field.validate = check(ComponentRegistry.submitTrigger)
        field.blur = check(ComponentRegistry.blurTrigger)
        fields.add(field)
        add(host, field)
    }

    private fun <T : Any> create(cls: KClass<out T>): T? =
        runCatching { cls.java.getConstructor(Context::class.java).newInstance(context) }.getOrNull()

    private fun add(host: ComponentView, view: Any) {
        if (view is ComponentView) host.addChild(view)
    }

    /** The value of the field with this id, else the value entered earlier under it, or not found. */
    fun fieldData(id: String): FieldDataReadOnly {
        val field = fields.firstOrNull { it.stem?.stemData?.getString(ComponentRegistry.fieldIdKey) == id }
        return FieldDataReadOnly(id, field?.value ?: savedValues[id] ?: "", field != null || id in savedValues)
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
     * A validator may answer later (after asking the server), so each one waits for the last.
     * A submit from a page (a group within a group, as a scroll field's pages) checks that page's fields alone, and one
     * from a page before the last binds the data to the groups it stands in (a scroll field shows its next page).
     */
    fun submit(host: ComponentView = this) {
        if (processing) return
        val groups = generateSequence<LayoutNode>(host) { it.superview }.takeWhile { it !== this }.drop(1).filterIsInstance<FormFieldGroup>().toList()
        val checked = if (groups.isEmpty()) fields else fields.filter { field -> generateSequence(field as View) { it.parent as? View }.any { it === host } }
        // Errors shown before are taken off and the fields restyled, as a field's clearError does (a shown null error is styled as one)
        checked.forEach { it.refresh(); it.refreshStyle() }
        processing = true
        validateAll(checked.toList()) { failed, error ->
            processing = false
            if (failed != null) {
                failed.showError(error)
                return@validateAll
            }
            val page = (host as? StemObserver)?.stem
            if (groups.isNotEmpty() && page?.parent?.childList?.lastOrNull() !== page) return@validateAll groups.forEach { it.bindFieldData(null) { key -> fieldData(key) } }
            setFormProcessing(true)
            formHandler?.submitForm(this, exportData()) { result ->
                setFormProcessing(false)
                showServerErrors(result)
            }
        }
    }

    /** Checks the fields in order and reports the first that is refused with its error, or null. */
    private fun validateAll(rest: List<FormElement>, done: (FormElement?, ValidationError?) -> Unit) {
        val field = rest.firstOrNull() ?: return done(null, null)
        validate(field) { error -> if (error != null) done(field, error) else validateAll(rest.drop(1), done) }
    }

    /** Runs the validators of [field] one after another (for [trigger]) and reports the error of the first that refuses its value, or null. */
    fun validate(field: FormElement, trigger: ComponentRegistry = ComponentRegistry.submitTrigger, done: (ValidationError?) -> Unit) {
        val stemData = field.stem?.stemData ?: return done(null)
        val names = stemData.getString(ComponentRegistry.VALIDATORS)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return done(null)
        val id = stemData.getString(ComponentRegistry.fieldIdKey) ?: ""
        fun run(index: Int) {
            if (index == names.size) return done(null)
            val validator = FormValidatorRegistry.getValidators()[names[index]] ?: return run(index + 1)
            validator(context, ValidatorFuncParams({ key -> fieldData(key) }, { ok, e -> if (ok) run(index + 1) else done(e ?: ValidationError(null, fieldId = id)) },
                listOf(MyFieldData(stemData, field.value)), trigger, stemData, false))
        }
        run(0)
    }

    private fun showServerErrors(result: TopicStem) {
        result.getChildren().filter { it.stemData.getString(ComponentRegistry.style)?.startsWith(errorPrefix) == true }.forEach { err ->
            val id = err.stemData.getString(ComponentRegistry.fieldIdKey)
            val field = fields.firstOrNull { it.stem?.stemData?.getString(ComponentRegistry.fieldIdKey) == id } ?: return@forEach
            field.showError(ValidationError(ParagraphBlock(context).also { it.paragraphText = err.stemData.getString(ComponentRegistry.textKey); it.fieldId = id }, fieldId = id ?: ""))
        }
    }
}
