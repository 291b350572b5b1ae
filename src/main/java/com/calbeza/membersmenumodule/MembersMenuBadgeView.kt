/*
 * Adds a message-count badge to a members menu image item: a 17×17 oval with a label showing the
 * stored count, hidden when the count is zero or less. The badge resolves a MOSUserPreferences
 * instance once at construction, registers for push messages on first attach, and on each received
 * message requests a child update so the count is re-read. The outer view places the badge by hand
 * over the image's top-right corner and removes the push delegate when the stem is detached.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.applicationpreferences.MOSUserPreferences
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PushMessageDelegate
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences as UserPreferencesStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MembersMenuBadgeView(context: Context) : MembersMenuImageItem(context) {
    private val badgeView = BadgeCountView(context)

    class BadgeCountView(
        context: Context,
    ) : LayoutView(context), PushMessageDelegate {
        private val userPreferences: MOSUserPreferences

        // Cached instance first, then the stored JSON, else a fresh instance.
        init {
            // Without a simple name there is no cache key, so a fresh instance is built and never
            // stored.
            val key = MOSUserPreferences::class.simpleName
            val preferences: Serializable2
            if (key == null) {
                preferences = MOSUserPreferences::class.constructors.first().call()
            } else {
                val cached = UserPreferencesStore.additionalPrefs[key]
                if (cached != null) {
                    preferences = cached as MOSUserPreferences
                } else {
                    val json = UserPreferencesStore.userPreferences?.getString(key, null)
                    preferences = if (json != null) {
                        // Unparseable JSON falls back to a new instance from the first declared
                        // constructor; call() with no arguments works only if that constructor
                        // takes no parameters.
                        try {
                            Gson().fromJson<MOSUserPreferences>(json, object : TypeToken<MOSUserPreferences>() {}.type)
                        } catch (e: Exception) {
                            MOSUserPreferences::class.constructors.first().call()
                        }
                    } else {
                        MOSUserPreferences::class.constructors.first().call()
                    }
                    // Caching the result, fallback included, makes later badges reuse this object
                    // instead of parsing the JSON again.
                    UserPreferencesStore.additionalPrefs[key] = preferences
                }
            }
            userPreferences = preferences as MOSUserPreferences
        }

        private val countLabel = AutosizeTextView(context)

        override fun onFirstAttach() {
            markTransparent()
            width = 17f
            height = 17f
            countLabel.textFormat = MembersMenuModule.defaultTextFormat
            countLabel.width = 17f
            countLabel.height = 17f
            addChild(countLabel)
            // Registered as a push delegate here and removed in onStemDetached.
            GlobalState.dataFactory.addDelegate(this)
        }

        override fun onLayoutChildren() {
            countLabel.text = userPreferences.messageCount.toString()
            // Setting text and visibility here means a zero count hides the oval.
            visible = userPreferences.messageCount > 0
        }

        override fun onMessageReceived(message: StreamMessage) {
            // The message content is ignored; the count is re-read from the shared preferences
            // object, not from the message.
            requestChildUpdate()
        }

        override fun onMessageSent(message: StreamMessage) {
            // No-op
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawOval(rect, ThemePresets.PresetMoss2)
        }
    }

    override fun onStemDetached() {
        GlobalState.dataFactory.removeDelegate(badgeView)
    }

    override fun onFirstAttach() {
        markTransparent()
        super.onFirstAttach()
        // Excluded from layout so the parent does not position it; onChildrenUpdate sets its
        // coordinates instead.
        badgeView.includeInLayout = false
        addChild(badgeView)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        val image = image
        // Example: an image at x 0 with width 40 puts the 17-wide badge at x 28, overlapping the
        // image's right edge by 12.
        badgeView.x = image.x + image.width - 12
        badgeView.y = image.y + 6
    }
}
