/*
 * Contract for a receiver that takes a title string through one setter.
 */
package com.calbeza.cardstack

interface CardTitleHost {
    fun setTitle(title: String)
}
