/*
 * Opens Android's share chooser for plain-text content and sends the user's pick to a tracking
 * receiver. shareRaf and shareCard each build an explicit intent for their receiver and pass it to
 * shareWithChooser. That method wraps the intent in a broadcast PendingIntent that the chooser
 * fires once an app is chosen. It logs launch failures instead of throwing them.
 */
package com.calbeza.sharemodule

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.DataModel
import logging.LogLevel
import logfields.LogFieldFactory

class ShareModule {

    @DataModel
    data class ShareContent(
        var subject: String,
        var body: String
    )

    companion object {

        private fun shareWithChooser(context: Context, trackingIntent: Intent, shareContent: ShareContent?, errorMessageKey: String) {
            // Null content opens no chooser and logs nothing.
            shareContent ?: return

            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_SUBJECT, shareContent.subject)
                putExtra(Intent.EXTRA_TEXT, shareContent.body)
                type = "text/plain"
            }

            try {
                // The tracking receiver is told which app the user picked in the chooser
                val pendingIntent = PendingIntent.getBroadcast(context, 1, trackingIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                context.startActivity(Intent.createChooser(sendIntent, null, pendingIntent.intentSender))
            } catch (e: Exception) {
                val text = errorMessageKey
                GlobalState.logger.log(text, LogLevel.ERROR, LogFieldFactory.create("Error", e.message ?: ""))
            }
        }

        fun shareRaf(context: Context, shareContent: ShareContent?) {
            val shareIntent = Intent(context, RAFShareReceiver::class.java)
            shareWithChooser(context, shareIntent, shareContent, "RAF sharing failed")
        }

        fun shareCard(context: Context, shareContent: ShareContent?) {
            val shareIntent = Intent(context, CardShareReceiver::class.java)
            shareWithChooser(context, shareIntent, shareContent, "Card sharing failed")
        }
    }
}
