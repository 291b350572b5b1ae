/*
 * Builds a switcher item that shows a fixture's home and away team names and scores around a
 * centered title, with two colored bars below and a hidden details panel. The item and its child
 * panels all observe one TopicStem. Stem updates set scoreChanged flags, and the next layout pass
 * reads the score string, splits it, and widens the score columns and bars for two- or
 * three-character scores. The selection animations cross-fade the details panel against the topic
 * label and the bars. The child views are built inside onFirstAttach only when a stem is present,
 * so the stem must be assigned before the first attach.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.math.floor

/**
 * Implements WidthListener2 so the title label can report its text width, which is forwarded to
 * both score panels as totalWidth.
 */
class LateralScoreItem(context: Context) : BaseSwitcherItem(context), WidthListener2 {

	companion object {

		val homeScoreFormat = TextStyle(
			FontCache.DefaultBold(13f),
			ThemePresets.PresetUmber1,
			Gravity.right
		)

		val scoreNumberFormat = TextStyle(
			FontCache.DefaultHeavy(22f),
			ThemePresets.PresetWhite60Alt,
			Gravity.center,
			lineBreakMode = LineBreakMode.byClipping
		)

		val awayScoreFormat = TextStyle(
			FontCache.DefaultBold(13f),
			ThemePresets.PresetUmber1,
			Gravity.left,
			lineBreakMode = LineBreakMode.byWordWrapping
		)

		val titleFormat = TextStyle(
			FontCache.DefaultBold(11f),
			ThemePresets.PresetDeepNavy0,
			Gravity.center
		)

		val stemFormat = TextStyle(
			FontCache.Default(11f),
			ThemePresets.PresetSienna1,
			Gravity.left
		)

		val topicFormat = TextStyle(
			FontCache.Default(10f),
			ThemePresets.PresetWhite80,
			Gravity.center,
		)
	}

	/**
	 * Shows the stem's D1 string. After each child update, it re-centers the details holder around
	 * itself and reports its width to the listener.
	 */
	class StemTitleLabel(context: Context) : AutosizeTextView(context), StemObserver {

		override var stem: TopicStem? = null
			set(value) {
				// Moving the delegate registration from the old stem to the new one stops updates
				// from a stem the label no longer shows.
				field?.removeDelegate(this)
				field = value
				field?.addDelegate(this)
				requestChildUpdate()
			}

		private var needsText: Boolean = true
		var listener: WidthListener2? = null
		var detailsPanel: LayoutView? = null

		override fun onFirstAttach() {
			super.onFirstAttach()
			autosizeToTextWidth = true
			autosizeToTextHeight = true
			textFormat = titleFormat
			requestChildUpdate()
			requestChildUpdate()
		}

		override fun onLayoutChildren() {
			// needsText makes the text be read once per flagged change rather than on every layout
			// pass; if the stem or its D1 value is absent, the text becomes null.
			if (needsText) {
				needsText = false
				text =
					if (stem != null) stem?.stemData?.getString(ComponentRegistry.D1) else null
			}
			super.onLayoutChildren()
		}

		override fun onChildrenUpdate() {
			super.onChildrenUpdate()

			detailsPanel?.let {
				// The centering and the width report run on a later turn of the main queue rather
				// than inside this update pass.
				GlobalState.mainQueue.post {
					alignment.centerHorizontally(it, this)
					alignment.centerVertically(it, this)
					// The reported width reaches onWidthChanged, which sets totalWidth on both
					// panels, and each panel then sizes its separator to half of that width.
					listener?.onWidthChanged(this.getTextStyle().width.toFloat())
				}
			}
		}


		override fun onStemUpdated(
			stem: TopicStem,
			updateData: AttributeBlock
		) {
			// Only an update that carries D1 reloads the text; other attributes are ignored here.
			updateData.getString(ComponentRegistry.D1)?.let {
				needsText = true
				requestChildUpdate()
			}
		}
	}

	private var homeScorePanel = HomeScorePanel(context)
	private var awayScorePanel = AwayScorePanel(context)
	private var titleLabel = StemTitleLabel(context)
	internal var scoreChanged = true
		set(value) {
			// Whatever value is assigned, both panels are flagged true, so even the reset to false
			// in onLayoutChildren makes them re-read the score on their next layout.
			field = value
			homeScorePanel.scoreChanged = true
			awayScorePanel.scoreChanged = true
		}

	private var detailsPanel = LayoutView(context)

	private var stemLabel = LateralSwitcherIconView(context)

	private val topicLabel = StemTextView(context)

	override var stem: TopicStem? = null
		set(value) {
			field?.removeDelegate(this)
			field = value

			field?.addDelegate(this)

			// Each child setter registers that child as a delegate of the same stem, and assigning
			// null in onRemoved unregisters all of them.
			homeScorePanel.stem = stem
			awayScorePanel.stem = stem
			titleLabel.stem = stem
		}

	private var homeBar = ScoreBar(context)
	private var awayBar = ScoreBar(context)

	override var active: Boolean = false
	override var idealScaleFactor: Float = 0f
	private var transitioning = false
	override val selectedIndicatorOffset = -4f
	override val selectedIndicatorAdditionalHeight = 8f
	override var animationGroup: AnimationGroup? = null
	override var id: String = ""
	override var itemSelected: Boolean = false
	override var delegate: SwitcherDelegate? = null
	/**
	 * Starts at 27, matching the panel and bar defaults; onLayoutChildren raises it to 44 or 61
	 * through setScoreWidth.
	 */
	private var scoreWidth: Float = 27f
	private var animationDuration: Float = 0.5f
	private var topic: String? = null

	/**
	 * Shows the first team name and the left part of the score, with children ordered name,
	 * number, separator.
	 */
	class HomeScorePanel(context: Context) : ScorePanelBase(context) {

		override fun onFirstAttach() {
			super.onFirstAttach()

			stem?.stemData?.getString(ComponentRegistry.S5)?.let {
				// Example: "Lions v Tigers" gives ["Lions", "Tigers"], and index 0 is the home
				// side.
				textLabel.text = splitTeams(it)[0]
			}

			addChild(textLabel)
			addChild(numberLabel)
			addChild(separator)
		}

		override fun onLayoutChildren() {

			if (scoreChanged) {
				scoreChanged = false
				val scoreValue =
					stem?.stemData?.getString(ComponentRegistry.R8)

				// A missing R8 shows "0"; an R8 without "-", or one that splits into fewer than
				// two parts, leaves the previous number in place.
				if (scoreValue != null) {
					if (scoreValue.contains("-")) {
						val scores = ScoreStemHelper.splitShortScore(scoreValue)
						if (scores.size > 1) {
							numberLabel.text = scores[0]
						}
					}
				} else {
					numberLabel.text = "0"
				}
			}
		}
	}

	/**
	 * Mirrors the home panel, with the child order reversed, a left-aligned wrapping name format,
	 * and index 1 of each split.
	 */
	class AwayScorePanel(context: Context) : ScorePanelBase(context) {

		override fun onFirstAttach() {
			super.onFirstAttach()
			stem?.stemData?.getString(ComponentRegistry.S5)?.let {
				// Splitting on a separator that was found always yields at least two parts, so
				// index 1 exists.
				textLabel.text = splitTeams(it)[1]
			}

			textLabel.textFormat = awayScoreFormat

			addChild(separator)
			addChild(numberLabel)
			addChild(textLabel)
		}

		override fun onLayoutChildren() {
			if (scoreChanged) {
				scoreChanged = false
				val scoreValue =
					stem?.stemData?.getString(ComponentRegistry.R8)

				if (scoreValue != null) {
					if (scoreValue.contains("-")) {
						val scores = ScoreStemHelper.splitShortScore(scoreValue)
						if (scores.size > 1) {
							numberLabel.text = scores[1]
						}
					}
				} else {
					numberLabel.text = "0"
				}
			}
		}

		override fun onChildrenUpdate() {
			super.onChildrenUpdate()
			// Narrows the away name by a further 40 after the base sizing. Example: panel width
			// 180, scoreWidth 27 and totalWidth 120 give a separator of 60 and a name of 93, then
			// 53.
			textLabel.width-=40
		}
	}

	/**
	 * Pushes one width to both panels and both bars so the columns and bars stay matched.
	 */
	private fun setScoreWidth(value: Float) {
		scoreWidth = value
		homeScorePanel.scoreWidth = value
		awayScorePanel.scoreWidth = scoreWidth
		homeBar.setScoreWidth(scoreWidth)
		awayBar.setScoreWidth(scoreWidth)
		requestChildUpdate()
	}

	override fun onWidthChanged(width: Float) {
		homeScorePanel.totalWidth = width
		awayScorePanel.totalWidth = width
	}

	override fun detachStem() {
		super.detachStem()
		// topic is set only inside the subscription callback; if that never ran, nothing is
		// unsubscribed.
		topic?.let { GlobalState.messageHandler.unsubscribe(it) }
	}

	override fun animateSelection(fromStart: Boolean) {

		// Fades the details panel in while the topic label and both bars fade out, with
		// ease-in-out over animationDuration; fromStart is not read.
		transitioning = true
		active = false

		AnimationGroup(
			Easing.easeInOutFunction,
			animationDuration,
			list = arrayOf(
				createTween(
					{ f -> detailsPanel.alpha = f },
					{ 0f },
					{ 1f }),
				createTween({ f -> topicLabel.alpha = f }, { 1f }, { 0f }),
				createTween(
					{ f -> homeBar.alpha = f },
					{ 1f },
					{ 0f }),
				createTween(
					{ f -> awayBar.alpha = f },
					{ 1f },
					{ 0f })
			)
		)

	}

	override fun resetAnimation() {
		// Reverses animateSelection: the details panel fades out and the topic label and bars fade
		// back in.
		transitioning = false
		active = true

		AnimationGroup(
			Easing.easeInOutFunction,
			animationDuration,
			list = arrayOf(
				createTween({ f -> detailsPanel.alpha = f }, { 1f }, { 0f }),
				createTween({ f -> topicLabel.alpha = f }, { 0f }, { 1f }),
				createTween({ f -> homeBar.alpha = f }, { 0f }, { 1f }),
				createTween({ f -> awayBar.alpha = f }, { 0f }, { 1f })
			)
		)
	}

	override fun onLayoutChildren() {

		// Sizes the columns from the longer score part. Example: "10-7" picks "10" (length 2) and
		// sets 44; "100-98" sets 61. Lengths 1 or above 3, and splits that do not give exactly two
		// parts, leave the width unchanged.
		if (scoreChanged){
			scoreChanged = false
			val scoresChanged = stem?.stemData
				?.getString(ComponentRegistry.R8)

			if (scoresChanged != null) {
				val scores = ScoreStemHelper.splitShortScore(scoresChanged)

				if (scores.size == 2) {
					//get the longest score
					val score1 = scores[0]
					val score2 = scores[1]
					val scoreValue = if (score1.length >= score2.length) {
						score1
					} else {
						score2
					}
					//now compare score length

					when (scoreValue.length) {
						2 -> setScoreWidth(44f)
						3 -> setScoreWidth(61f)
					}
				}
			}
		}

	}

	fun markSelected() {
		itemSelected = true
		active = true
	}

	override fun applyNormalFormat() {
		invalidate()
		itemSelected = true
		active = true
	}

	override fun applyScaleRatio(ratio: Float) {
	}

	override fun applySelectedFormat() {
		invalidate()
		itemSelected = false
		active = false
	}

	override fun onFirstAttach() {

		// The width follows every UiState change as the state width minus 22.
		UiState.registerObserver(this) { state ->
			width = state.width - 22
		}

		this.stem?.let { stemData ->
			stemData.stemData.getString(ComponentRegistry.M3)?.let {
				// The callback records the topic for detachStem. If the registry holds a stem for
				// that topic, it adds a topic label outside the stack layout at y 0.
				GlobalState.getMessageHandler().subscribe(
					"6V$it") { subscribedTopic ->
						topic = subscribedTopic
						GlobalState.stemRegistry.findStem(subscribedTopic)?.let { topicStem ->
							topicLabel.stem = topicStem
							topicLabel.stemAttributeName = ComponentRegistry.K2
							topicLabel.includeInLayout = false
							topicLabel.y = 0f
							topicLabel.textFormat = topicFormat
							topicLabel.percentWidth = ScreenMetrics.fullWidth()
							topicLabel.height = 16f
							this.addChild(topicLabel)
						}
					}
			}


			layout = (withAfterCallback(verticalStack(topMargin = 24f)) {
				// centre the details panel and keep the topic label aligned
				detailsPanel.x = floor(width / 2f - detailsPanel.width / 2f)
				alignment.centerHorizontally(this, topicLabel)
			})


			StemLookup.buildStyleKey(stemData)?.let {
				id = it
			}

			// The holder lays out the home and away panels in a row; the title label is excluded
			// from the layout and positioned by its own centering callback.
			val detailsHolder = LayoutView(context)
			detailsHolder.layout = createGapLayout()
			detailsHolder.percentWidth = ScreenMetrics.fullWidth()
			addChild(detailsHolder)
			detailsHolder.addChild(homeScorePanel)
			detailsHolder.addChild(awayScorePanel)
			titleLabel.includeInLayout = false
			titleLabel.listener = this@LateralScoreItem
			titleLabel.detailsPanel = detailsHolder
			detailsHolder.addChild(titleLabel)

			// A 12-high spacer between the score row and the bar row.
			val centerLayout = ComponentView(context)
			centerLayout.percentWidth = ScreenMetrics.fullWidth()
			centerLayout.height = 12f
			addChild(centerLayout)

			//add score container and bars
			val h: ComponentView = ComponentView(context)
			h.percentWidth = ScreenMetrics.fullWidth()
			// A 2-high row that holds the two bars, which are positioned in onChildrenUpdate.
			h.height = 2f
			addChild(h)

			val colours = ScoreStemHelper.colorsForStem(stemData)

			// Fresh bars replace the ones created at construction; index 0 of the stem colours
			// fills the home bar and index 1 fills the away bar.
			homeBar = ScoreBar(context)
			homeBar.fill = colours[0]
			h.addChild(homeBar)

			awayBar = ScoreBar(context)
			awayBar.fill = colours[1]
			h.addChild(awayBar)

			setTapHandler { tap ->
				if (!active) {
					active = true
					applyNormalFormat()
				} else {
					active = false
				}

				stem?.let { delegate?.onItemStemChanged(this@LateralScoreItem, it) }

			}


			detailsPanel.y = 0f
			detailsPanel.layout = (
				createGapLayout(4f, setsWidth = true)
			)

			// Kept out of the stack layout and made fully transparent until animateSelection fades
			// it in; it is inserted as the first child.
			detailsPanel.includeInLayout = false

			detailsPanel.alpha = 0f
			this.insertChild(detailsPanel, 0)






			// The countdown exists only when debug is enabled.
			if (UserPreferences.isDebugEnabled) {
				val countdown = CountdownView(context)
				countdown.y = 0f
				countdown.stem = this.stem
				countdown.textFormat = stemFormat
				countdown.autosizeToTextHeight = true
				countdown.autosizeToTextWidth = true
				detailsPanel.addChild(countdown)
			}


			stemLabel.stem = stem

			detailsPanel.addChild(stemLabel)


		}


	}

	override fun onStemUpdated(
		stem: TopicStem,
		updateData: AttributeBlock
	) {
		// Any update that carries R8, Q8 or L1 makes the item and both panels re-read the score.
		if (updateData.getString(ComponentRegistry.R8) != null ||
			updateData.getString(ComponentRegistry.Q8) != null ||
			updateData.getString(ComponentRegistry.L1) != null
		) {
			scoreChanged = true
			requestChildUpdate()
		}
	}

	override fun onChildrenUpdate() {
		super.onChildrenUpdate()
		// Example: a width of 300 and a scoreWidth of 27 put the home bar at floor(150 - 34) - 3.5
		// = 112.5, ending at 146.5; the away bar starts at 153.5, leaving 7 around the center.
		homeBar.x = floor((width / 2) - (scoreWidth + 7)) - 3.5f
		awayBar.x = floor((width / 2)) + 3.5f
	}

	// Shared row layout for the home and away score panels
	open class ScorePanelBase(context: android.content.Context) : LayoutView(context), StemObserver {
		override var stem: TopicStem? = null
			set(value) {
				field?.removeDelegate(this)
				field = value
				field?.addDelegate(this)
				// A new stem marks the layout pending so the panel re-reads its data.
				markLayoutPending()
			}

		var scoreWidth: Float = 27f
			set(value) {
				field = value
				requestChildUpdate()
			}

		var totalWidth: Float = 0f
			set(value) {
				field = value
				requestChildUpdate()
			}

		var numberLabel: AutosizeTextView = AutosizeTextView(context)
		var textLabel: SingleLineTextView = SingleLineTextView(context)
		var separator: ComponentView = ComponentView(context)

		var scoreChanged = true
			set(value) {
				field = value
				markLayoutPending()
			}

		override fun onFirstAttach() {
			layout = createGapLayout()

			// Each panel takes half of the full screen width so the two panels fill one row.
			percentWidth = ScreenMetrics.fullWidth / 2

			textLabel.autosizeToTextHeight = true
			textLabel.textFormat = homeScoreFormat // Default format

			numberLabel.height = 25f
			numberLabel.width = scoreWidth
			numberLabel.textFormat = scoreNumberFormat

			separator.height = 20f

			requestChildUpdate()

		}


		override fun onChildrenUpdate() {
			// Example: a totalWidth of 120 gives a separator of 60, and a panel width of 180 with
			// a scoreWidth of 27 leaves a name width of 93.
			separator.width = totalWidth / 2
			numberLabel.width = scoreWidth
			textLabel.width = width - scoreWidth - separator.width
            requestLayoutIfNeeded()
			super.onChildrenUpdate()
		}


		fun splitTeams(fixtureName: String): Array<String> {

			// The first separator found wins, in this order, so "North-East v South" splits on " v
			// " and not on "-"; extra occurrences give more than two parts, of which only indices
			// 0 and 1 are used.
			val separators = arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")
			for (separator in separators) {
				if (fixtureName.contains(separator)) {
					return fixtureName.split(separator)
						.toTypedArray()
				}
			}
			return arrayOf("", "") // Return empty strings if no separator is found
		}

	}

	/**
	 * Draws a 2-high bar that is 7 wider than the score column, filled with fill; for example, a
	 * score width of 44 gives a bar width of 51.
	 */
	class ScoreBar(context: android.content.Context) : ComponentView(context) {
		var fill: Color2 = ThemePresets.PresetWhite
			set(value) {
				field = value
				markGraphicsInvalidated()
			}

		var barWidth: Float = 27f
			private set
		val drawingRect =
			ScaledRect(0f, 0f, barWidth + 7f, 2f)

		override fun onFirstAttach() {
			height = 2f
			width = 27f
			markGraphicsInvalidated()
		}

		fun onScaleChanged() {
			ScaledRect(0f, 0f, barWidth + 7f, 2f)
		}

		override fun onChildrenUpdate() {
			width = barWidth + 7f
		}

		override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
			// Fills drawingRect, whose bounds come from setScoreWidth, rather than the rect
			// argument.
			graphics.fillRect(drawingRect, fill)
		}

		fun setScoreWidth(width: Float) {
			this.barWidth = width
			drawingRect.setScaledBounds(0f, 0f, width + 7f, 2f)
			requestChildUpdate()
			markGraphicsInvalidated()
		}
	}

	override fun onRemoved() {
		// The stem is cleared only once the item has no superview, which unregisters this item and
		// its child observers from the stem.
		if (superview == null) {
			stem = null
		}
		super.onRemoved()
	}
}
