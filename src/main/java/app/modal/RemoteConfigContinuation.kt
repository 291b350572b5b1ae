package app.modal

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler

/**
 * Runs only after the fetch task succeeds; the returned task becomes the chained result.
 */
class RemoteConfigContinuation : SuccessContinuation<ConfigFetchHandler.FetchResponse, Boolean?> {
    override fun then(response: ConfigFetchHandler.FetchResponse): Task<Boolean?> {
        return FirebaseRemoteConfig.e(response)
    }
}
