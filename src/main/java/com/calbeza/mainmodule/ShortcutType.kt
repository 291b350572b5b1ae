/*
 * Builds Android launcher shortcuts for four app sections. Each enum constant carries an id, which
 * selects its label resource and a light icon from the assets folder. The constant's own name
 * becomes the ShortcutInfo id, and MainActivity.createShortcutIntent receives the constant itself.
 * fromName maps such a name back to its constant.
 */
package com.calbeza.mainmodule

import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.R
import com.calbeza.startupmodule.LocalText
import java.io.IOException

enum class ShortcutType(private val shortcutId: String) {

    SPORTS("sports"),
    IN_PLAY("in-play"),
    MY_BETS("my-bets"),
    SEARCH("search");

    fun createShortcut(context: Context): ShortcutInfo {

        val localText = LocalText(context)

        // The shortcut id is the constant name, such as IN_PLAY, rather than the shortcutId string
        // "in-play", which is the form fromName matches against.
        val builder = ShortcutInfo.Builder(context, name)

        return builder.setShortLabel(localText.getStringResource(labelResId(this.shortcutId)))
            .setLongLabel(localText.getStringResource(labelResId(this.shortcutId)))
            .setIcon(Icon.createWithBitmap(loadIcon(context, this.shortcutId)))
            .setIntent(MainActivity.createShortcutIntent(context, this))
            .build()
    }

    private fun loadIcon(context: Context, shortcutName: String): Bitmap? {
        val path = when (shortcutName) {
            "sports"  -> "tabbarmodule/Sports-ROW/Sports-Light.png"
            "in-play" -> "tabbarmodule/In-Play/In-Play-Light.png"
            "my-bets" -> "tabbarmodule/My-Bets/My-Bets-Light.png"
            "search"  -> "tabbarmodule/Search/Search-Light.png"
            "racing"  -> "tabbarmodule/Racing/Racing-Light.png"
            else      -> ""
        }
        // A missing or unreadable asset makes open throw IOException, so the icon bitmap comes
        // back null instead of the exception escaping createShortcut.
        return try {
            context.resources.assets.open(path).use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Any id without its own label falls back to the sports string.
     */
    private fun labelResId(shortcutName: String): Int =
        when (shortcutName) {
            "sports"  -> R.string.shortcut_sports
            "in-play" -> R.string.shortcut_in_play
            "my-bets" -> R.string.shortcut_my_bets
            "search"  -> R.string.shortcut_search
            else      -> R.string.shortcut_sports
        }

    companion object {
        const val SHORTCUT_KEY = "key_shortcut"

        /**
         * Returns the [ShortcutType] whose name matches [name].
         * Throws [NoSuchElementException] if none match.
         */
        fun fromName(name: String): ShortcutType =
            values().first { it.name == name }
    }
}
