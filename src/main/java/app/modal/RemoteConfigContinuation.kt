/*
 * Chained after a successful task, discards its result and continues with FirebaseRemoteConfig's
 * activate() task and its Boolean result.
 */
package app.modal

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigContinuation : SuccessContinuation<Void?, Boolean?> {
    override fun then(response: Void?): Task<Boolean?> {
        return FirebaseRemoteConfig.getInstance().activate()
    }
}
