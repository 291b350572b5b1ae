package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.teamkitslib.TeamKitsManager

/**
 * Icon factory for soccer view.
 */
class SpecialEventIconFactory(
    context: Context
) : ComponentView(context) {

    /**
     * Creates flag icon for special event view.
     * Handles both #I^16# and #I^17# style versions.
     */
    fun createFlagIcon(stem: TopicStem): BitmapImageView {
        // The country code comes from the first grandchild, then the stem itself, then "0". It
        // becomes lateralswitcher/flags/<code>.png.
        val image = BitmapImageView(context)
        val code = stem.getChildren().firstOrNull()?.getChildren()?.firstOrNull()?.stemData?.getString(ComponentRegistry.country_codeM3())
            ?: stem.stemData.getString(ComponentRegistry.country_codeM3())
            ?: "0"
        image.name = "lateralswitcher/flags/$code.png"
        image.resize(15f,15f)
        image.width = 15f
        image.height = 15f
        return image
    }

    /**
     * Creates team kit icon for special event view.
     * Handles #I^18# style version.
     */
    fun createTeamKitIcon(stem: TopicStem): ComponentView {

        val view = ComponentView(context)

        val topicStem: TopicStem
        var rootStemTeamKitColors = stem.stemData.getString(ComponentRegistry.homeawaykeyE4())

       // With no kit colours on the stem, all kit data is read from the first grandchild. The
       // stem itself is used when there is no grandchild.
       if (rootStemTeamKitColors.isNullOrEmpty()) {
            topicStem = stem.getChildren().firstOrNull()?.getChildren()?.firstOrNull() ?: stem
            rootStemTeamKitColors = topicStem.stemData.getString(ComponentRegistry.homeawaykeyE4())
        } else {
            topicStem = stem
        }

        // Defaults to "1" when no colour name is set.
        val styleD9 = topicStem.stemData.getString(ComponentRegistry.color_nameS0()) ?: "1"
        val primaryColor = topicStem.stemData.getString(ComponentRegistry.collar_colorH4())
        val jerseyStyle = topicStem.stemData.getString(ComponentRegistry.jersey_styleF4())
        // Comma-separated colour list. It is null when neither stem has kit colours.
        val colorArray = rootStemTeamKitColors?.split(",")

        val kitView = TeamKitsManager.createKitView(view.context, styleD9, primaryColor, jerseyStyle, colorArray)
        val mainDisplayId = stem.stemData.getString(ComponentRegistry.maindisplayidV6())

        // The display id is read from the given stem, not the grandchild. "0" gives 20 by 22; any
        // other value, missing included, gives 18 by 20.
        if (mainDisplayId == "0") {
            kitView.width = 20f
            kitView.height = 22f
        } else {
            kitView.width = 18f
            kitView.height = 20f
        }

        return kitView
    }
}
