package com.calbeza.gen6.data

import renronia.MessageFlag

/**
 * Checks if this [MessageFlag] contains a specific flag.
 *
 * @param flag the flag to check for
 * @return true if this flag contains the specified flag
 */
infix fun MessageFlag.hasFlag(flag: MessageFlag): Boolean =
    (this.flagValue and flag.flagValue) == flag.flagValue
