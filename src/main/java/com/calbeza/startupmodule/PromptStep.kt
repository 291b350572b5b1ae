/*
 * Lists the prompt's two stages in order: description first, then enabling notifications.
 */
package com.calbeza.startupmodule

internal enum class PromptStep {

    INITIAL_DESCRIPTION,
    NOTIFICATIONS_ENABLE
}
