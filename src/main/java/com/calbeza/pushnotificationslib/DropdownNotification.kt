/*
 * Turns a push message map into an Android notification. getNotification stores the message and
 * resets the flags. The title, body, channel, sound and an optional downloaded image are then
 * derived from that message and passed to buildNotification. Because the message and flags fields
 * are shared state, getNotification must run before any other member reads the message, and calls
 * on one instance should not overlap. On Android 8.0 and above, the constructor registers the two
 * channels that have custom sounds.
 */
package com.calbeza.pushnotificationslib

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.R
import androidx.core.content.ContextCompat
import com.calbeza.core.data.util.ImageLoaderImpl
import com.calbeza.core.network.NetworkModule
import com.calbeza.gen6.data.GlobalState
import okhttp3.OkHttpClient
import services.ImageLoader

class DropdownNotification(val context: Context) {
    /**
     * Only ZERO and ONE are registered with a custom sound in createChannels.
     */
    enum class ChannelId(val channelId: String) {
        BET_365("bet365"),
        ZERO("ZERO_CHANNEL"),
        ONE("ONE_CHANNEL")
    }

    /**
     * Set by getNotification; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var message: Map<String, String>
    /**
     * Defaults bit mask. resolveSoundUri and computeFlags may add DEFAULT_SOUND, and
     * getNotification resets the mask for each message.
     */
    private var flags = Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE

    /**
     * Resolved from the current message on each read.
     */
    private val soundUri: Uri
        get() = resolveSoundUri()

    private val imageLoader: ImageLoader =
        ImageLoaderImpl(NetworkModule.provideRequestExecutor(OkHttpClient()), GlobalState.logger)

    init {
        // Create necessary channels for Android 8.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels()
        }
    }

    private fun buildNotification(
        title: String,
        body: String?,
        channelId: String,
        imageBitmap: Bitmap?
    ): Notification {

        val style = createStyle(title, body, imageBitmap)

        return NotificationCompat.Builder(context, channelId).apply {
            setContentTitle(title)
            setContentText(body)
            // Each notification gets its own PendingIntent carrying the current message's link.
            setContentIntent(getContentIntent())
            setSmallIcon(getSmallIcon())
            setColor(ContextCompat.getColor(context, R.color.notification_color))
            setWhen(System.currentTimeMillis())
            setAutoCancel(true)
            // If no raw resource matched, this is Uri.EMPTY and the default sound is requested
            // through the defaults flags.
            setSound(soundUri)
            setDefaults(computeFlags())
            setOnlyAlertOnce(false)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setStyle(style)
            if (imageBitmap != null) {
                setLargeIcon(imageBitmap)
            }
        }.build()
    }

    // Uses a big picture style when an image is available, otherwise big text
    private fun createStyle(title: String, body: String?, imageBitmap: Bitmap?): NotificationCompat.Style = if (imageBitmap != null) {
        // with, not apply: the styles have a member apply(builder) that would take the block.
        with(NotificationCompat.BigPictureStyle()) {
            bigPicture(imageBitmap)
            // Clears the large icon in the expanded view, so the picture is not shown a second
            // time beside it.
            bigLargeIcon(null as Bitmap?)
            setBigContentTitle(title)
            setSummaryText(body)
            this
        }
    } else {
        with(NotificationCompat.BigTextStyle()) {
            bigText(body)
            setBigContentTitle(title)
            setSummaryText("")
            this
        }
    }

    /**
     * Prefers the "body" key and falls back to "alert"; it is null if neither is present.
     */
    private val body: String?
        get() = message["body"] ?: message["alert"]

    private val subject: String
        get() = message["subject"] ?: "bet365"

    // Falls back to the default sound when no custom sound resource is available
    private fun computeFlags(): Int = if (soundUri != Uri.EMPTY) {
        flags
    } else {
        flags = flags or Notification.DEFAULT_SOUND
        flags
    }


    /**
     * Creates a channel for Android 8.0 and above
     *
     * @param id     - For grouping notifications.
     * @param name   - Name for channel
     * @param sound  - The raw resource to be played
     * @param usage  - The audio attributes for the channel sound
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel(
        id: ChannelId,
        name: String,
        sound: String,
        usage: AudioAttributes
    ) = NotificationChannel(id.channelId, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
        description = ""
        enableLights(true)
        enableVibration(true)
        setLightColor(Color.RED)
        // VISIBILITY_SECRET keeps these notifications off the lock screen.
        lockscreenVisibility = Notification.VISIBILITY_SECRET
        setSound(
            Uri.parse("android.resource://" + context.packageName + "/raw/" + sound),
            usage
        )
    }

    @VisibleForTesting
    private fun channelFor(sound: String): ChannelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        when (sound) {
            "0" -> ChannelId.ZERO
            "1" -> ChannelId.ONE
            else -> ChannelId.BET_365
        }
    } else {
        // For android SDK below 26 use 'bet365' channel
        ChannelId.BET_365
    }

    private fun getContentIntent(): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).putExtra("link", message["link"]).putExtra(PushConstants.PUSH_KEY, true)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // The current time, truncated to Int, is used as the request code, so each notification
        // gets a distinct PendingIntent instead of updating an earlier one's extras. Two
        // notifications built in the same millisecond would share one.
        val id = System.currentTimeMillis().toInt()
        return PendingIntent.getActivity(
            context,
            id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Remove the extension from the sound filename
    private fun stripExtension(soundName: String?): String {
        // A null or empty name yields "", which later finds no s_ resource.
        if (soundName.isNullOrEmpty()) return ""
        val pos = soundName.indexOf('.')
        // Keeps only the text before the first dot, so "1.caf" gives "1". A name starting with a
        // dot (pos 0) is kept whole.
        return if (pos > 0) soundName.substring(0, pos) else soundName
    }

    private fun getSmallIcon(): Int = R.drawable.ic_notification

    private fun resolveSoundUri(): Uri {
        val sound = stripExtension(message["sound"])
        // Looks up the raw resource s_<name>; for example, sound "1.wav" looks for s_1.
        // getIdentifier returns 0 when no match exists.
        val resId = context.resources.getIdentifier("s_$sound", "raw", context.packageName)
        return if (resId <= 0) {
            flags = flags or Notification.DEFAULT_SOUND

            Uri.EMPTY
        } else {
            // Builds the URI from the numeric resource id rather than the name.
            Uri.parse("android.resource://${context.packageName}/$resId")
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannels() {
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val usage = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        manager.createNotificationChannel(createChannel(ChannelId.ZERO, "bet365whistle", "s_0", usage))
        manager.createNotificationChannel(createChannel(ChannelId.ONE, "bet365cheer", "s_1", usage))
    }

    private suspend fun loadImageBitmap(): Bitmap? {
        // A missing or blank image-url means no image is fetched.
        val imageUrl = message["image-url"]?.takeIf { it.isNotBlank() }

        return imageUrl?.let {
            // Requests the image sized to the screen width in pixels.
            imageLoader.load(imageUrl, context.resources.displayMetrics.widthPixels)
        }
    }

    suspend fun getNotification(message: Map<String, String>): Notification {
        this.message = message
        // Reset so that a DEFAULT_SOUND bit added for a previous message does not carry over.
        flags = Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE

        val title = subject
        val body = this.body
        val messageSound  = stripExtension(message["sound"])
        val channelId = channelFor(messageSound).channelId
        // Suspends while the image downloads; the result is null when there is no URL.
        val imageBitmap = loadImageBitmap()

        return buildNotification(title, body, channelId, imageBitmap)
    }
}
