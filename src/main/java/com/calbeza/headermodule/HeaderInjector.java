package com.calbeza.headermodule;

// Injector for the header
public interface HeaderInjector {
    //Injection method
    void inject(LoggedInView header);
}
