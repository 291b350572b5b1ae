/*
 * Declares ReloadHelper, a class with no members or behaviour.
 */
package com.calbeza.mainmodule.reload

class ReloadHelper {
}
