/*
 * An empty class with no members, state or behavior.
 */
package com.calbeza.formlib

class FormLibPlaceholder
