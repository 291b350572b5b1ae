/*
 * An empty class with no members or constructor arguments.
 */
package com.calbeza.gen6.ui

class UiHelpers
