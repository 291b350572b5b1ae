// Stand-in for the outside OAuth sign-in service's protocol bridge (no registry serves it).
package oauthbridge

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import java.lang.ref.WeakReference

/**
 * Hands a sign-in step url to the provider, here the device's browser; the provider answers
 * through the app's callback deep link. [javascriptCallback] names the page function that hears
 * the outcome.
 */
class ProtocolCallbackHandler(val javascriptCallback: String, private val view: WeakReference<out View>) : ProtocolCallback {

    override fun handle(url: String) {
        val context = view.get()?.context ?: return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // No browser: nothing takes the step over.
        }
    }
}
