/*
 * Builds a fresh LoginManager2 on every call, returned as LoginController.
 */
package com.calbeza.di

import app.member.LoginController
import com.calbeza.loginmodule.LoginManager2

object LoginModuleProvider {

    fun provideLoginModule(): LoginController = LoginManager2(
    )
}
