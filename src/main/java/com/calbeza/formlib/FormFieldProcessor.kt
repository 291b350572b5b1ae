/*
 * Runs a field's validators for a given trigger and reports pass or fail through callbacks.
 * Callers either process whole lists of fields and groups, or process one field together with the
 * fields named by its tags and its chain of enclosing groups. The submit, reset and check entry
 * points follow the same flow and differ only in the trigger they pass down. Validation goes
 * through processField, which runs validators one at a time and may finish asynchronously, so
 * callers keep local counters of outstanding results and call their handler when the count reaches
 * zero.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.sportsbook.App

internal object FormFieldProcessor {

    /**
     * Processes every field and every group with the process-all trigger; the handler gets true
     * only if each of them reported valid, and only once the last result arrives.
     */
    fun processAll(fieldWrappersToProcess: List<FormField2>, fieldGroupWrappersToProcess: List<FormField>, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean, completeHandler: (completed: Boolean) -> Unit) {
        // There is one pending result per field and per group, so two fields and one group start
        // the count at 3; the callback that brings it to zero reports.
        var countdown = fieldWrappersToProcess.size + fieldGroupWrappersToProcess.size
        // Results are ANDed, so a sequence of true, false and true still ends as false.
        var result = true

        fieldWrappersToProcess.forEach { component ->
            processField(component, ComponentRegistry.processAllTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) { completed ->
                result = result && completed
                if (--countdown == 0) completeHandler(result)
            }
        }

        fieldGroupWrappersToProcess.forEach { component ->
            processField(component, ComponentRegistry.processAllTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) { completed ->
                result = result && completed
                if (--countdown == 0) completeHandler(result)
            }
        }
    }

    /**
     * Validates this field with the submit trigger, and also the fields its tags name; the handler
     * receives the field's own result and the combined dependent result only after both have
     * reported.
     */
    fun submitField(fieldWrapper: FormField2, fieldWrappersToProcess: List<FormField2>, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean, completeHandler: (fieldValid: Boolean, dependentFieldsValid: Boolean) -> Unit) {
        var matchingResult = true
        var fieldResult = true
        // There are two pending results, the field itself and its matching fields, so whichever
        // callback arrives second brings this to zero and calls the handler exactly once.
        var num = 2

        processField(fieldWrapper, ComponentRegistry.submitTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) { x ->
            fieldResult = x
            if (--num == 0) completeHandler(fieldResult, matchingResult)
        }

        processMatchingFields(fieldWrapper, fieldWrappersToProcess, getFieldData, getMyFieldData, hasPreviouslySubmitted) { x ->
            matchingResult = x
            if (--num == 0) completeHandler(fieldResult, matchingResult)
        }

        // Enclosing groups are validated as well, but their outcome never reaches the handler.
        processFieldGroup(fieldWrapper, ComponentRegistry.submitTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted)
    }

    /**
     * Follows the same flow as submitField, using the reset trigger.
     */
    fun resetField(fieldWrapper: FormField2, fieldWrappersToProcess: List<FormField2>, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean, completeHandler: (fieldValid: Boolean, dependentFieldsValid: Boolean) -> Unit) {
        var matchingResult = true
        var fieldResult = true
        var num = 2

        processField(fieldWrapper, ComponentRegistry.resetTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) { x ->
            fieldResult = x
            if (--num == 0) completeHandler(fieldResult, matchingResult)
        }

        processMatchingFields(fieldWrapper, fieldWrappersToProcess, getFieldData, getMyFieldData, hasPreviouslySubmitted) { x ->
            matchingResult = x
            if (--num == 0) completeHandler(fieldResult, matchingResult)
        }

        processFieldGroup(fieldWrapper, ComponentRegistry.resetTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted)
    }

    /**
     * Follows the same flow as submitField, using the check trigger.
     */
    fun checkField(fieldWrapper: FormField2, fieldWrappersToProcess: List<FormField2>, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean, completeHandler: (fieldValid: Boolean, dependentFieldsValid: Boolean) -> Unit) {
        var matchingResult = true
        var fieldResult = true
        var num = 2

        processField(fieldWrapper, ComponentRegistry.checkTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) { x ->
            fieldResult = x
            if (--num == 0) completeHandler(fieldResult, matchingResult)
        }

        processMatchingFields(fieldWrapper, fieldWrappersToProcess, getFieldData, getMyFieldData, hasPreviouslySubmitted) { x ->
            matchingResult = x
            if (--num == 0) completeHandler(fieldResult, matchingResult)
        }

        processFieldGroup(fieldWrapper, ComponentRegistry.checkTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted)
    }

    private fun processField(field: Validatable, trigger: ComponentRegistry, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean, completeHandler: (completed: Boolean) -> Unit) {
        val context = App.appContext ?: return

        // A null handler list for this trigger counts as valid at once; let returns Unit here, so
        // the elvis branch runs only in that case.
        field.getHandlers(trigger)?.let { validatorFuncWrapperList ->
            var fieldWrapperIndex = -1

            // Runs the validators one after another; the next one only starts once the previous one passed.
            class data {
                fun run() {
                    // The index starts at -1, so the first call runs validator 0; every later call
                    // comes from the previous validator's success callback.
                    if (++fieldWrapperIndex < validatorFuncWrapperList.size) {
                        val validatorWrapper = validatorFuncWrapperList[fieldWrapperIndex]
                        // A lookup of an unknown field id gets a default FieldDataReadOnly for
                        // that id instead of null.
                        validatorWrapper.validatorFunc.invoke(context, ValidatorFuncParams({ id -> getFieldData(id) ?: FieldDataReadOnly(id, "", false) }, { completed, error ->
                            val valid = completed
                            // This is still the index of the current validator, because the next
                            // validator is started only below, from inside this callback.
                            val lastItem = (fieldWrapperIndex == validatorFuncWrapperList.size - 1)

                            // A pass on the last validator clears the error, a pass anywhere else
                            // starts the next validator, and a failure shows its error and ends
                            // the chain.
                            if (valid) {
                                if (lastItem) {
                                    field.clearError()
                                } else {
                                    run()
                                }
                            } else field.displayError(error)

                            // The handler is called on the first failure or after the last
                            // validator, and the value it receives is field.isValid() rather than
                            // this validator's own result.
                            if (!valid || lastItem) {
                                completeHandler(field.isValid())
                            }

                        }, getMyFieldData(field)?.filterNotNull() ?: emptyList(), trigger, field.findValidatorStyle(validatorWrapper.validatorStyle), hasPreviouslySubmitted))

                    }
                }
            }

            data().run()
        } ?: kotlin.run { completeHandler(true) }
    }

    /**
     * Validates the group holding this field and then each parent group in turn, with an empty
     * callback so that their results are ignored.
     */
    private fun processFieldGroup(fieldWrapper: FormField2, trigger: ComponentRegistry, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean) {
        fieldWrapper.getListener()?.let {
            var groupWrapper = it
            while (true) {
                processField(groupWrapper, trigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) {}
                // The loop stops after the outermost group, whose parent is null.
                groupWrapper = groupWrapper.parent ?: break
            }
        }
    }

    /**
     * Validates each field whose id appears in this field's tags with the dependent-field trigger,
     * and reports true only if every field that was found is valid.
     */
    private fun processMatchingFields(fieldWrapper: FormField2, fieldWrappersToProcess: List<FormField2>, getFieldData: (String) -> FieldDataReadOnly?, getMyFieldData: (Validatable) -> List<MyFieldData?>?, hasPreviouslySubmitted: Boolean, completeHandler: (completed: Boolean) -> Unit) {
        var allOkay = true
        val ids = fieldWrapper.getTags()

        // With no tags there is nothing to check, so the result is true immediately.
        if (ids.isNotEmpty()) {
            var countdown = ids.size
            val onFieldDone = { if (--countdown == 0) completeHandler(allOkay) }
            ids.forEach { id ->
                val filteredFields = fieldWrappersToProcess.filter { field -> field.id == id }
                // Only the first field with a matching id is processed, and a tag with no matching
                // field still counts down without changing allOkay; with tags a and b and only b
                // present, a moves the count from 2 to 1 and b's result moves it to 0 and is
                // reported.
                if (filteredFields.isNotEmpty()) processField(filteredFields.first(), ComponentRegistry.dependentFieldTrigger, getFieldData, getMyFieldData, hasPreviouslySubmitted) { completed -> allOkay = allOkay && completed; onFieldDone() }
                else onFieldDone()
            }
        } else completeHandler(true)
    }
}
