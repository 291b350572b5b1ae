package com.calbeza.mainmodule

/**
 * Only two cases, so a when over it needs no else branch.
 */
internal enum class PlatformType {
    OS,
    APP
}
