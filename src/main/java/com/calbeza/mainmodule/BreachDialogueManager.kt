package com.calbeza.mainmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.PushMessageDelegate
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.ComponentRegistry
import renronia.MessageFlag
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.JsonUtil as JsonDecoder
import java.util.ArrayList
import logging.LogLevel

class BreachDialogueManager(
    val context: Context,
    rootView: ComponentView,
    breachesRequired: Boolean?
) :
    DialogueDelegate,
    PushMessageDelegate,
    StemObserver {
    private var currentDialogue: DialogueView? = null
    private val dialogues = mutableMapOf<DialogueUIPayload, DialogueView>()
    private val tracker = BreachLimitSubmitter()

    private val view by lazy { DialogueContainer(context) }
    private var breachTimers = arrayListOf<CountdownTimer>()

    private var rootView: ComponentView? = null

    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    companion object {
        const val SHOW_ACTION = 2
        const val HIDE_ACTION = 3

        const val STEM_ID = "__udub"
    }

    init {
        if (breachesRequired == true) {
            this.rootView = rootView
            with(view) {
                height = rootView.height
                rootView.addChild(this)
            }

            fetchLimitBreaches()
        }
    }

    private fun fetchLimitBreaches() {
        with(GlobalState) {
            if (user.loggedIn) {
                with(HttpLoader()) {
                    bytesCallback = { handleBreachesResponse(it) }
                    errorMessageCallback = {
                        logger.log("Get Limit Breaches API failed", LogLevel.ERROR, mapOf("Error" to it))
                    }

                    executeRequest(
                        "${getBaseUrl()}/greeceresponsiblegamblingapi/getlimitqueuebreachdetails",
                        HttpLoader.RequestOptions()
                    )
                }

                messageHandler.addDelegate(this@BreachDialogueManager)
                messageHandler.subscribe(STEM_ID) { handleStemSubscribed() }
            }
        }
    }

    private fun handleBreachesResponse(data: ByteArray) {
        scheduleBreachTimers(JsonDecoder.fromString(String(data, Charsets.UTF_8), Breaches::class.java).breaches)
    }

    private fun handleStemSubscribed() {
        GlobalState.store.findStem(STEM_ID)?.let {
            stem = it
            if (it.stemData.getString(ComponentRegistry.flag) == "1") {
                fetchBreachViewData()
            }
        }
    }

    // Each breach gets a countdown to its breach date, measured against server time when known.
    private fun scheduleBreachTimers(breaches: ArrayList<Breaches.Breach>) {
        if (breachTimers.isNotEmpty()) {
            stopBreachTimers()
        }

        breaches.forEach { breach ->
            val serverTimeValue = GlobalState.clock.startTime?.time ?: System.currentTimeMillis()

            val timeDiff = breach.breachDate?.time?.minus(serverTimeValue)?.toFloat()

            val timer = timeDiff?.let {
                CountdownTimer(
                    time = (it / 1000)
                )
            }

            timer?.apply {
                start()
                onFinished = { handleBreachTimerEnd(breach) }

                breachTimers.add(this)
            }
        }
    }

    private fun handleBreachTimerEnd(breach: Breaches.Breach) {
        createBreach(breach.breachTypeId)
    }

    private fun addDialogue(data: ByteArray) {
        val dialoguePayload = JsonDecoder.fromString(String(data, Charsets.UTF_8), DialogueUIPayload::class.java)

        when (dialogues.keys.contains(dialoguePayload)) {
            true -> Unit
            else -> DialogueView(context).apply {
                delegate = this@BreachDialogueManager
                payload = dialoguePayload

                dialogues[dialoguePayload] = this

                currentDialogue ?: showDialogue(this)
            }
        }
    }

    private fun showDialogue(dialogue: DialogueView) {
        with(dialogue) {
            includeInLayout = false
            view.addSubview(this)

            UiState.registerObserver(this) {
                positionDialogue(this, it)
            }
        }

        currentDialogue = dialogue
        tracker.submitBreaches(
            breachStatus = SHOW_ACTION,
            payload = dialogue.payload ?: return
        )
    }

    private fun positionDialogue(
        dialogue: DialogueView,
        it: ViewportMetrics
    ) {
        with(dialogue) {
            y = (it.insetTop + 50)
        }
    }

    override fun onMessageReceived(message: StreamMessage) { }

    override fun onMessageSent(message: StreamMessage) { }

    override fun onInfoReceived(info: AttributeBlock) {
        if (info.getString(ComponentRegistry.id) == STEM_ID && info.getString(ComponentRegistry.flag) == "1") {
            fetchBreachViewData()
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) { }

    override fun onStemRemoved(stem: TopicStem) {
        this.stem = null

        view.removeFromParent()

        GlobalState.messageHandler.removeDelegate(this@BreachDialogueManager)

        unsubscribeStem()

        stopBreachTimers()
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) { }

    fun dialogueShown() { }

    override fun onDialogueClosed(dialogue: DialogueView) {
        val payload = dialogue.payload ?: return

        dialogues.remove(payload)

        Handler(Looper.getMainLooper()).post {
            dialogue.animateOut()
        }

        currentDialogue = null
        tracker.submitBreaches(HIDE_ACTION, payload)

        dialogues.values.firstOrNull()?.let { showDialogue(it) }
    }

    private fun unsubscribeStem() {
        GlobalState.messageHandler.unsubscribe(STEM_ID, MessageFlag.NO_GRACE_PERIOD)
    }

    private fun stopBreachTimers() {
        breachTimers.forEach { it.stop() }
        breachTimers = arrayListOf()
    }

    private fun createBreach(breachType: Int? = null) {
        with(HttpLoader()) {
            bytesCallback = { fetchBreachViewData() }
            errorMessageCallback = {
                GlobalState.logger.log("CreateLimitBreach API failed", LogLevel.ERROR, mapOf("Error" to it))
            }

            HttpLoader.RequestOptions().apply {
                breachType?.let {
                    urlVariables = QueryString().apply { put("BreachType", it.toString()) }
                }

                method = HttpLoader.HttpMethod.GET

                this@with.executeRequest(
                    "${GlobalState.getBaseUrl()}/greeceresponsiblegamblingapi/createlimitbreach",
                    this
                )
            }
        }
    }

    private fun fetchBreachViewData() {
        with(HttpLoader()) {
            bytesCallback = { addDialogue(it) }
            errorMessageCallback = {
                GlobalState.logger.log("getSpendLimitViewData API failed", LogLevel.ERROR, mapOf("Error" to it))
            }

            HttpLoader.RequestOptions().apply {
                QueryString().apply { put("SetBreachesSeen", "1") }.also { urlVariables = it }

                this@with.executeRequest(
                    "${GlobalState.getBaseUrl()}/greeceresponsiblegamblingapi/getlimitbreachesviewdata",
                    this
                )
            }
        }
    }
}
