/*
 * Hook through which InjectableComponentView's generated component injects a MainModule.
 */
package com.calbeza.mainmodule;

public interface RootInjector {
    void injectGraph(MainModule mainModule);
}
