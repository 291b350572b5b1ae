/*
 * Contract the generated component implements so InjectableContainer can inject a LoginView into
 * itself.
 */
package app.dispatch;

public interface ContainerInjector {
    void injectInto(LoginView container);
}
