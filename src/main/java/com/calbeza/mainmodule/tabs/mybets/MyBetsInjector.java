/*
 * Component interface through which a MyBetsTab2 receives its injected fields.
 */
package com.calbeza.mainmodule.tabs.mybets;

public interface MyBetsInjector {
    void injectInto(MyBetsTab2 tab);
}
