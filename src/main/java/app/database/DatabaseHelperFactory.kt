package app.database

import android.content.Context
import com.braze.BrazeUser
import com.braze.events.IValueCallback
import com.braze.ui.inappmessage.jsinterface.InAppMessageUserJavascriptInterface
import framework.FrameworkOpenHelper
import sqlite.OpenHelper

/**
 * Acts as an [OpenHelper.Factory] when [captured] is a [Context], and as a Braze user callback
 * when [captured] is the block to run with the user.
 */
class DatabaseHelperFactory(
    @JvmField val captured: Any
) : IValueCallback<BrazeUser>, OpenHelper.Factory {

    /**
     * Valid only when captured is a Context; otherwise the cast throws ClassCastException.
     */
    override fun create(configuration: OpenHelper.Configuration): OpenHelper {
        val context = captured as Context
        // Throws IllegalArgumentException before any helper is built if the callback is null or
        // the name is null or empty.
        val callback = requireNotNull(configuration.callback) {
            "Must set a callback to create the configuration."
        }
        val name = configuration.name
        require(!name.isNullOrEmpty()) {
            "Must set a non-null database name to a configuration that uses the no backup directory."
        }

        OpenHelper.Configuration(context, name, callback, true, true)
        return FrameworkOpenHelper(
            context,
            name,
            callback,
            true,
            true
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(value: BrazeUser) {
        // Valid only when captured is the user block; the unchecked cast defers any type mismatch
        // until it runs.
        InAppMessageUserJavascriptInterface.Companion.a(captured as (BrazeUser) -> Unit, value)
    }
}
