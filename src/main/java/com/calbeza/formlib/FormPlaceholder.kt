/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.calbeza.formlib

class FormPlaceholder
