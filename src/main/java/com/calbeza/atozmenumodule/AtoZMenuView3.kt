/*
 * Builds a vertical menu of classification items from a TopicStem tree and animates items into and
 * out of a favourites block at its top. createChildInstance filters stems and picks a view type
 * for each one. Item views call back through the favourite, unfavourite and itemSelected handlers,
 * and selections are passed on to delegate. Both favourite handlers depend on the subview order,
 * topContainer's height and favouriteClassifications, whose size sets where an item lands and
 * which is saved to preferences on each change. Each move tweens the item's y while temporary
 * spacer views grow and shrink, then removes the spacers and reinserts the item.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import android.os.Build
import androidx.core.view.children
import com.calbeza.activitylimitmodule.ActivityLimitDelegate
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LocalizedTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.ShareType
import com.calbeza.gen6.util.UserPreferences
import app.theme.ThemePresets

class AtoZMenuView3(context: Context) : StemContainerView(context), ClassificationListener, ActivityLimitDelegate {

    var activeStem : TopicStem? = null
    /**
     * Used as the vertical margin of the stacked layout in onFirstAttach, so it has to be set
     * before the view is first attached.
     */
    var indent : Float = 0f
    /**
     * isMenuOpen returns this flag.
     */
    var canFavourite : Boolean = true
    /**
     * True while an unfavourite animation runs. Only classificationUnfavourited reads or writes
     * it, so favouriting is not held back by it.
     */
    private var isAnimating: Boolean = false
    /**
     * Receives every itemSelected call, whether or not the item is active or logging is enabled.
     */
    var delegate : OnItemTapListener? = null

    /**
     * Classification ids in the order they were favourited. Its size decides the slot a newly
     * favourited item moves to.
     */
    internal var favouriteClassifications: MutableList<String> = mutableListOf()


    /**
     * Holds the heading and tag line. onFirstAttach puts it at subview 0, and item y targets are
     * offset by its height.
     */
    private val topContainer by lazy { LayoutView(context) }
    private val heading by lazy { LocalizedTextView(context) }
    private val tagLine by lazy { TagLineView(context) }

    /**
     * Added to the favourites count when working out a favourited item's target slot, so it pushes
     * that slot further down.
     */
    internal var unfavouritableItemCount : Int = 0


    /**
     * Undoes runScriptWithArgument by turning touches back on.
     */
    override fun activityLimitModuleDismissed(callback: String) {

        setUserInteractionEnabled(true)

    }

    /**
     * Touches stay off until activityLimitModuleDismissed turns them back on.
     */
    override fun runScriptWithArgument(callback: String) {

        setUserInteractionEnabled(false)

    }

    override fun isMenuOpen(): Boolean {

        return canFavourite
    }


    override fun onFirstAttach() {
        // Layout and width are set before super.onFirstAttach runs, so they are already in place
        // during the base class's attach.
        layout = verticalStack(verticalMargin = indent, bottomMargin = 40f)
        setPercentWidth(ScreenMetrics.percentFull())

        super.onFirstAttach()


        topContainer.layout = verticalStack()
        topContainer.setPercentWidth(ScreenMetrics.percentFull())
        topContainer.setHeight(55f)

        // The guard stops topContainer from being inserted a second time when it already has a
        // parent.
        if(topContainer.superview == null) {
            addSubviewAt(topContainer, 0)
        }

        // The tag line appears only under a parent that is not an expandable menu, and only while
        // nothing is favourited. classificationFavourited later collapses and removes it.
        if(superview != null && superview !is AtoZExpandableMenu)
        {
            if(favouriteClassifications.size==0 && tagLine.superview==null)
            {
                topContainer.addSubviewAt(tagLine,0)
            }
        }
    }


    /**
     * The heading goes to index 0 of topContainer, so it sits above the tag line when both are
     * present.
     */
    fun setupHeading() {
        heading.setHeight(30f)
        heading.setPercentWidth(ScreenMetrics.percentFull())
        heading.textFormat = Fonts.getCachedBoldStyle()
        heading.unsubscribe("fulllist",ModuleId.AtoZMenuModule)

        topContainer.addSubviewAt(heading,0)

        heading.requestChildUpdate()
    }

    /**
     * Returns null for stems that are hidden, disabled, restricted for a restricted user or above
     * the device SDK. Otherwise the view type depends on the stem's shape.
     */
    override fun createChildInstance(stem: TopicStem): ComponentView? {

        if (stem.stemData.getString(ComponentRegistry.hidden) == "1" || stem.stemData.getString(ComponentRegistry.disabled) == "1") {
            return null
        }

        if (stem.stemData.getString(ComponentRegistry.restricted) == "1" && GlobalState.user.isRestricted) {
            return null
        }

        // Items may require a minimum Android SDK version
        val version = stem.stemData.getString(ComponentRegistry.minSdkVersion)?.toIntOrNull()
        // A missing or non-numeric value parses to null and never hides the item. For example,
        // minSdkVersion "30" on a device at SDK 29 returns null.
        if (version != null && version > Build.VERSION.SDK_INT) {
            return null
        }

        // Stems with children become expandable menus, and no delegate is set on them here.
        if (stem.childList.isNotEmpty()) {
            val classification = AtoZExpandableMenu(context)


            classification.setPercentWidth(ScreenMetrics.percentFull())


            return classification
        }


        // A label value selects a subtitle row; otherwise a plain classification item is created.
        // Both report back to this view.
        if(stem.stemData.getString(ComponentRegistry.label)!=null)
        {
            val label = SubtitleMenuItemView(context)

            label.setPercentWidth(ScreenMetrics.percentFull())
            label.delegate = this

            return label

        }
        else{

            val classification = AtoZClassificationItem(context)
            classification.setPercentWidth(ScreenMetrics.percentFull())
            classification.delegate = this

            return classification
        }
    }


    /**
     * Animates item to the end of the favourites block, then records and saves its classification
     * id.
     */
    override fun classificationFavourited(item: AtoZClassificationItem, isFromSubgroupMenu : Boolean) {

        // stemId ends one past the item's subview position, or at subviews.size if the item is not
        // a direct subview. For example, subviews[4] gives 5.
        var stemId = 0

        if(!isFromSubgroupMenu) {
            for (index in 0 until subviews.size) {

                val v = subviews[index]

                stemId+=1

                if(v == item)
                {
                    break
                }
            }
        }else
        {
            // For a nested item, stemId becomes the 1-based position of the top-level child whose
            // AtoZMenuContainer holds it. It stays 0 when no container holds the item, and the
            // last match wins.
            var foundId = 0

            for (v in children) {

                stemId+=1

                if(v is AtoZExpandableMenu)
                {
                    for(j in v.children)
                    {
                        val container = j as? AtoZMenuContainer ?: continue

                        for(k in container.children)
                        {
                            if(k == item)
                            {
                                foundId = stemId
                            }
                        }
                    }
                }
            }

            stemId = foundId
        }

        // Target slot. For example, two favourites and no unfavouritable items give 3. When it
        // equals stemId the animation is skipped, but the id is still recorded below.
        val index = favouriteClassifications.size + 1 + unfavouritableItemCount

        if(index != stemId) {

            val measurement = item.height

            // This spacer starts almost flat at the target slot and grows to the item's height,
            // opening room in the favourites.
            val spacerContainer = ComponentView(context)
            spacerContainer.setHeight(0.01f)
            spacerContainer.setPercentWidth(ScreenMetrics.percentFull())

            addSubviewAt(spacerContainer, index)


            // Inserting the spacer moves the item one slot on, so stemId + 1 is right after it.
            // This block shrinks from the item's height to zero, closing the gap the item leaves.
            val sizeContainer = ComponentView(context)
            sizeContainer.setHeight(measurement)
            sizeContainer.setPercentWidth(ScreenMetrics.percentFull())

            addSubviewAt(sizeContainer, stemId + 1)

            // An item from a subgroup is moved into this view at stemId, so it can be tweened and
            // reinserted like a top-level item.
            if (isFromSubgroupMenu) {
                addSubviewAt(item, stemId)
                item.setIncludeInLayout(true)
            }

            val spacerTween = createTween({ spacerContainer.setHeight(it) }, { spacerContainer.height }, { measurement })
            val sizeTween = createTween({ sizeContainer.setHeight(it) }, { measurement }, { 0f })

            // Move the item up to its place at the end of the favourites
            val itemTween = createTween({
                // Leaving layout lets y be driven directly. The target is measured below
                // topContainer: index 3, item height 50 and container height 55 give (3-1)*50+55 =
                // 155.
                item.setIncludeInLayout(false)
                item.y = it
                requestChildUpdate()
            }, { item.y }, { (index - 1) * measurement + topContainer.height })

            // When the item arrives, both spacers are removed and the item is reinserted at index
            // so the stack positions it again.
            itemTween.onComplete {
                spacerContainer.removeFromParent()
                sizeContainer.removeFromParent()
                item.removeFromParent()

                addSubviewAt(item, index)
                item.setIncludeInLayout(true)


                // The tag line collapses over 0.5 s while fading over 0.3 s, and is removed once
                // its height reaches zero.
                if (index > 0) {
                    createTween({
                        tagLine.setHeight(it)
                        topContainer.requestChildUpdate()
                    }, { tagLine.height }, { 0f }, 0.5f, Easing.easeInOutFunction).onComplete {
                        tagLine.removeFromParent()
                    }
                    createTween({ tagLine.setAlpha(it) }, { 1f }, { 0f }, 0.3f, Easing.easeInFunction)
                }
            }

            // Runs all three tweens together over 0.7 s, so the gap opens, the old slot closes and
            // the item moves in step.
            AnimationGroup(Easing.easeInOutFunction, 0.7f, list = arrayOf(spacerTween, sizeTween, itemTween))

        }



        // Saved at once, before the animation ends. A stem without a classificationId leaves the
        // list unchanged.
        item.stem?.stemData?.getString(ComponentRegistry.classificationId)?.let {
            favouriteClassifications.add(it)

            UserPreferences.setListPref(PreferenceKey.FAVORITED_CLASSIFICATIONS, favouriteClassifications)
        }


    }



    /**
     * Animates an item out of the favourites back to its ordinary place, then removes and saves
     * its id.
     */
    override fun classificationUnfavourited(classification: AtoZClassificationItem, isFromSubgroupMenu : Boolean) {

            // A call that arrives mid-animation retries every 0.1 s until isAnimating clears.
            if(isAnimating)
            {
                after(0.1f) {
                    classificationUnfavourited(classification, isFromSubgroupMenu)
                }

                return
            }

            isAnimating = true

            // Read before the id is removed below, so it is the last favourite's 0-based position.
            val toStemIndex = favouriteClassifications.size-1
            var stemIndex = 0


            // stemIndex ends one past the item's subview position, or at subviews.size if the item
            // is not found.
            for (index in 0 until subviews.size) {

                val v = subviews[index]

                stemIndex = index+1

                if(v == classification)
                {
                    break
                }
            }

            var itemIndex = 0
            var expandableIndex  = 0.0f

            // For a top-level item, itemIndex counts the visible unfavourited stems before it,
            // plus one for itself. For example, A (favourite), B, C (hidden), D, then the item
            // give 3.
            if(!isFromSubgroupMenu) {
                val children = stem?.childList
                if(children!=null)
                    for (i in children) {

                        if(i == classification.stem)
                        {
                            itemIndex+=1
                            break
                        }
                        if(!favouriteClassifications.contains(i.stemData.getString(ComponentRegistry.classificationId))
                            && i.stemData.getString(ComponentRegistry.hidden) != "1" && i.stemData.getString(ComponentRegistry.disabled)!="1")
                        {
                            itemIndex+=1

                        }
                    }
            }else {
                // For a subgroup item, itemIndex counts visible top-level stems up to and
                // including its parent. expandableIndex is its 1-based position in that parent's
                // childList, hidden siblings included.
                val children = stem?.childList
                if(children!=null)

                outer@ for (i in children) {

                    if(i.stemData.getString(ComponentRegistry.hidden) != "1" && i.stemData.getString(ComponentRegistry.disabled)!="1")
                    {
                        itemIndex+=1
                        if(i.childList.isNotEmpty())
                        {
                            expandableIndex = 0.0f


                            for(j in i.childList)
                            {
                                expandableIndex+=1
                                if(j == classification.stem)
                                {

                                    break@outer
                                }
                            }
                        }
                    }
                }
            }

            // Destination slot. For example, two favourites (toStemIndex 1) and itemIndex 3 give
            // 5.
            val offsetLeft  = itemIndex + toStemIndex + 1

        val measurement = classification.height

        // Taken out of layout so its y can be tweened. measurementContainer, inserted just after
        // it, keeps its space and then shrinks to zero.
        classification.setIncludeInLayout(false)



        val measurementContainer = ComponentView(context)
        measurementContainer.setHeight(measurement)
        measurementContainer.setPercentWidth(ScreenMetrics.percentFull())

        addSubviewAt(measurementContainer, stemIndex)



        val sizeContainer = ComponentView(context)
        sizeContainer.setHeight(0.01f)
        sizeContainer.setPercentWidth(ScreenMetrics.percentFull())

        // Opens room at the destination by growing from almost zero to the item's height. Both
        // spacers are removed when it finishes.
        addSubviewAt(sizeContainer, offsetLeft)

        val shrinkTween = createTween({ measurementContainer.setHeight(it) }, { measurement }, { 0f })
        val growTween = createTween({ sizeContainer.setHeight(it) }, { sizeContainer.height }, { measurement })
        growTween.onComplete {
            measurementContainer.removeFromParent()
            sizeContainer.removeFromParent()
        }

        AnimationGroup(Easing.easeInOutFunction, 0.7f, list = arrayOf(shrinkTween, growTween))

        // Move the item down out of the favourites section
        createTween({
            // Target y is topContainer.height + (itemIndex + toStemIndex - 1) * height. For
            // example, 55 + (3 + 1 - 1) * 50 = 205.
            classification.y = it
            requestChildUpdate()
        }, {
            classification.y
        }, {
            val height = topContainer.height

            height + ((itemIndex + toStemIndex - 1) * measurement)

        }, 0.7f, Easing.easeInOutFunction).onComplete {

            // A top-level item is reinserted at the offsetLeft slot and rejoins layout. A subgroup
            // item instead gets a y inside its parent's list and stays out of layout.
            if(!isFromSubgroupMenu) {
                addSubviewAt(classification, itemIndex + toStemIndex + 1)
                classification.setIncludeInLayout(true)
            }
            else {
                classification.y = (expandableIndex-1)*measurement
            }

            // Cleared only when the move ends, which releases any unfavourite waiting to retry.
            isAnimating = false
        }



        // The id has to be in the list: indexOf returns -1 otherwise, and removeAt(-1) throws.
        // Removal happens while the animation is still running.
        classification.stem?.stemData?.getString(ComponentRegistry.classificationId)?.let{
            val indexOf = favouriteClassifications.indexOf(it)
            favouriteClassifications.removeAt(indexOf)

            UserPreferences.setListPref(PreferenceKey.FAVORITED_CLASSIFICATIONS, favouriteClassifications)

        }

    }


    /**
     * Logs the selection when the item is active and the session turns on left-hand menu logging,
     * then always passes it to delegate.
     */
    override fun itemSelected(item: AtoZClassificationItem) {

        if(item.active) {
            val globalState = GlobalState
            if (globalState.session?.get(ConfigKey.LeftHandMenuLoggingEnabled) == "1") {
                // A missing domain host, item name or classification id is written as an empty
                // string in the JSON payload.
                ActionEvents.log(ShareType.LeftHandMenuActualClassification,
                    """
                {
                    "app": "Android",
                    "domain": "${globalState.config.domain.host ?: ""}",
                    "userCountry": "${globalState.user.country}",
                    "item": "${item.stem?.stemData?.getString(ComponentRegistry.itemName) ?: ""}",
                    "language": "${globalState.user.language}",
                    "classification": "${item.stem?.stemData?.getString(ComponentRegistry.classificationId) ?: ""}"
                }
                """.trimIndent()
                )
            }
        }

        delegate?.itemSelected(item)
    }


/**
 * Draws a filled strip holding a text label, with a 1-unit line whose end point follows the width
 * UiState reports.
 */
class TagLineView(context: Context) : ComponentView(context) {

    val label by lazy { AttributedTextField(context) }
    /**
     * Reading label.height here creates the lazy label when this view is built. Both line ends
     * keep this y.
     */
    private val topOffset = Point2(0f,label.height+30f)
    private val bottomOffset = Point2(0f,label.height+30f)

    override fun onFirstAttach() {

        // Stretch the separator line across the full width
        UiState.registerObserver(this) {
            // Only the end point follows the reported width; the start stays at x 0.
            bottomOffset.x = it.width
            markGraphicsInvalidated()
        }

        setPercentWidth(ScreenMetrics.percentFull())

        label.autosizeToTextHeight = true
        label.textFormat = Fonts.getDefaultStyle()
        label.unsubscribe("holdtomove", ModuleId.AtoZMenuModule)

        addSubviewAt(label, 0)
    }

    override fun onChildrenUpdate() {

        label.setWidth(width)

        // On every child update, the height becomes the label's text style height plus 21 units of
        // padding.
        setHeight(label.getTextStyle().height+21f)



    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // The background is filled first, then the line is drawn over it.
        graphics.fillRect(rect,ThemePresets.PresetSage1)

        graphics.drawStrokeLine(ThemePresets.PresetZinc0, 1f,topOffset,bottomOffset)


    }
}
}
