/*
 * A header button that toggles a content container shown beneath it. The button is added on first
 * attach. The container is added by setupContainer the first time open changes, or on attach if
 * open is already true. Changing open marks openChanged and requests a child update, and
 * onChildrenUpdate then syncs the container's visibility, sets the children's widths and places
 * the container below the button. The height getter reports the button's height when closed, or
 * the taller of the button and the container's bottom when open.
 */
package com.calbeza.gen6.ui

import android.content.Context

open class CollapsibleContainer<buttonType: ComponentView, containerType: ComponentView> (context: Context) : ComponentView(context) {

    var openChanged = true

    /**
     * On the first real change the container is set up before the value is stored, so it is
     * already a child when the update runs; assigning the current value does nothing.
     */
    open var open = false
        set(value) {
            if (field != value) {
                if (!containerInitialized)
                    setupContainer()

                field = value
                openChanged = true
                requestChildUpdate()
            }
        }

    /**
     * These casts are unchecked because of type erasure, so a mismatch shows only where the value
     * is used as the narrower type.
     */
    open val button:buttonType by lazy { ComponentView(context) as buttonType }
    open val container:containerType by lazy { ComponentView(context) as containerType }

    open fun onButtonReady(button: buttonType) { }
    open fun onContainerReady(container: containerType) { }
    var defaultTapHandler = true

    override fun onFirstAttach()
    {
        setupButton()

        // A container for an initially open state that is not set up yet is added after the button.
        if(open && !containerInitialized) {
            setupContainer()
        }
    }

    var containerInitialized = false

    /**
     * The getter also writes its result into super.height; e.g. open, container.y 41, container
     * height 100 and button 40 give 141.
     */
    override var height: Float
        get() {
            val newHeight = if(open) {
                val contentHeight = container.y + container.height
                val buttonHeight = button.height
                if (contentHeight > buttonHeight) contentHeight else buttonHeight
            }
            else {
                button.height
            }

            if (super.height != newHeight) {
                super.height = newHeight
            }

            return newHeight
        }
        set(value) {
            super.height = value
        }

    open fun setupContainer() {
        onContainerReady(container)
        addChild(container)
        containerInitialized = true
    }

    fun setupButton() {
        // Because setupButton runs on first attach, defaultTapHandler must be set to false before
        // then for it to take effect.
        if(defaultTapHandler) {
            button.tapHandler = {
                open = !open
            }
        }

        onButtonReady(button)

        addChild(button)
    }

    override fun onChildrenUpdate() {
        button.width = width

        if (openChanged) {
            openChanged = false
            container.visible = open
            invalidate()
        }

        if (open) {
            container.width = width
            container.y = button.height + 1
        }
    }

}
