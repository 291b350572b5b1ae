/*
 * Everything a validator receives: the fields it checks, an optional error stem for messages, a
 * lookup of other fields by id, and the completeHandler it reports its outcome through.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry

data class ValidatorFuncParams(

    val getFieldData: (fieldId: String) -> FieldDataReadOnly,
    val completeHandler: (isValid: Boolean, error: ValidationError?) -> Unit,
    val myFieldData: List<MyFieldData>,
    val trigger: ComponentRegistry,
    val errorStemData: AttributeBlock?,
    val hasPreviouslySubmitted: Boolean

)
