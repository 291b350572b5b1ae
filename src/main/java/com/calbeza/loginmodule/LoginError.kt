/*
 * Lists login error kinds, each paired with an integer code.
 */
package com.calbeza.loginmodule

enum class LoginError(val code: Int) {
    AUTHENTICATION_NOT_ALLOWED(0),
    EXCEEDED_ATTEMPTS(1),
    INVALID_CREDENTIALS(2),
    INTERNAL(999);
}
