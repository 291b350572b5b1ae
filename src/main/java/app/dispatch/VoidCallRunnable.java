/*
 * Runs LoginSessionView.resetLoginSession as a plain Runnable with no bound state, so every
 * instance does the same thing.
 */
package app.dispatch;

public final class VoidCallRunnable implements Runnable {
    public VoidCallRunnable() {}
    @Override public final void run() {
        LoginSessionView.resetLoginSession();
    }
}
