package com.calbeza.loginmodule;

/**
 * Every accessor returns a new LoginManager2. Only the provider is single, created lazily through
 * its holder class.
 */
public final class LoginStateProvider implements Y4.c_2 {
    public static LoginStateProvider getInstance() {
        return SingletonHolder.instance;
    }

    public static LoginManager2 createState() {
        return new LoginManager2();
    }

    public final LoginManager2 newState() {
        return new LoginManager2();
    }

    @Override
    public final Object get() {
        return new LoginManager2();
    }

    public static final class SingletonHolder {
        static final LoginStateProvider instance = new LoginStateProvider();

        private SingletonHolder() {
        }
    }
}
