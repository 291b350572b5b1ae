package testsupport

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM the process-wide uncaught-exception handler that an Android process always has,
 * here printing the exception as the JVM does without one. Crashlytics' handler hands a crash on to the
 * handler that was there before it, and ends the process (exit 1) when there was none: between two tests
 * Robolectric puts back the JVM's own handler (none), and a background thread of the app that failed
 * then ended the whole test JVM. Registered for each test JVM in surefire's configuration (pom.xml).
 */
class ProcessExceptionHandler : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            System.err.print("Exception in thread \"${thread.name}\" ")
            exception.printStackTrace()
        }
    }
}
