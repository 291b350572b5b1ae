/*
 * Enumerates two platform kinds, OS and APP, as plain constants.
 */
package com.calbeza.mainmodule

enum class PlatformType {
    OS,
    APP
}
