/*
 * Declares one method for types that can drop input focus on request.
 */
package com.calbeza.openaccountmodule

interface FocusClearable { fun clearFocus() }
