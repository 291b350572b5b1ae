/*
 * Relays deep links to MainActivity. On creation or on a new intent, a URI whose query contains
 * "code" is forwarded with flags that reuse an existing MainActivity instead of stacking a new
 * one. This activity finishes itself in every case.
 */
package com.calbeza.sportsbook

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class EmptyDeepLinkActivity : AppCompatActivity() {

    private fun handleDeepLink() {
        intent.data?.let { uri ->
            uri.query?.let { query ->
                if (query.contains("code")) {
                    val callbackIntent = Intent(this, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        data = uri
                    }
                    startActivity(callbackIntent)
                }
            }
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeepLink()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink()
    }
}
