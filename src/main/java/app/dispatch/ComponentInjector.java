/*
 * Contract the generated component implements so InjectableView can inject a LoginErrorView into
 * itself.
 */
package app.dispatch;

public interface ComponentInjector {
    void inject(LoginErrorView boardView);
}
