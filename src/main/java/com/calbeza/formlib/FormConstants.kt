/*
 * Form-wide constants: a MessageParser built for "Form" plus two prefix strings.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.MessageParser

val formType = MessageParser("Form")

val formPrefix = "FG"

val errorPrefix = "ER"
