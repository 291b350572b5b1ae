package com.calbeza.loginmodule

/**
 * How a login is asked for: [LoginManager.login] hands it to the handler of the current login
 * type.
 */
enum class LoginMode {
    DEFAULT
}
