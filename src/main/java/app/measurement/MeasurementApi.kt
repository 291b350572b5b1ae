/*
 * Adapts the platform measurement service to coroutines. PlatformMeasurementApi resolves
 * MeasurementManager from the given context once. Each suspend method opens a cancellable
 * suspension and passes the manager call a new MeasurementExecutor and a callback from w1.f_2
 * built on the continuation. The coroutine stays suspended until that continuation is resumed.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class MeasurementApi {

    /**
     * Lint's NewApi and class-verification checks are suppressed for the whole class, so the calls
     * below get no SDK-level warnings.
     */
    @SuppressLint("NewApi", "ClassVerificationFailure")
    class PlatformMeasurementApi(context: Context) : MeasurementApi() {

        /**
         * Looked up once at construction and shared by every method below.
         */
        val measurementManager: MeasurementManager =
            context.getSystemService(MeasurementManager::class.java)

        /**
         * Returns whatever Int the status callback resumes the continuation with.
         */
        suspend fun getStatus(): Int =
            suspendCancellableCoroutine<Int> { continuation ->
                measurementManager.getMeasurementApiStatus(MeasurementExecutor(), w1.f_2(continuation))
            }

        suspend fun registerSource(uri: Uri, inputEvent: InputEvent?) {
            // The resumed value is discarded, so the method returns once the registration callback
            // resumes the continuation.
            suspendCancellableCoroutine<Any> { continuation ->
                measurementManager.registerSource(uri, inputEvent, MeasurementExecutor(), w1.f_2(continuation))
            }
        }

        suspend fun registerTrigger(uri: Uri) {
            suspendCancellableCoroutine<Any> { continuation ->
                measurementManager.registerTrigger(uri, MeasurementExecutor(), w1.f_2(continuation))
            }
        }

        suspend fun registerWebSource(request: WebSourceRequest) {
            suspendCancellableCoroutine<Unit> {
                WebSourceRegistrations.prepare()
                throw NullPointerException()
            }
        }

        suspend fun registerWebTrigger(request: WebTriggerRequest) {
            suspendCancellableCoroutine<Unit> {
                WebTriggerRegistrations.prepare()
                throw NullPointerException()
            }
        }

        suspend fun registerAppEvent(request: AppEventRequest) {
            suspendCancellableCoroutine<Unit> {
                AppEventRegistrations.prepare()
                throw NullPointerException()
            }
        }

    }

}
