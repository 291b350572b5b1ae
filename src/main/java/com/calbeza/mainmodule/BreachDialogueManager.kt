package com.calbeza.mainmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.activitylimitmodule.limitsApiBaseUrl
import com.calbeza.gen6.data.DataSubscriber
import com.calbeza.gen6.data.GlobalState
import renronia.Stem
import com.calbeza.gen6.data.StemAttribute
import renronia.StemData
import com.calbeza.gen6.data.apiBaseUrl
import com.calbeza.gen6.net.HttpRequest
import com.calbeza.gen6.net.PushMessage
import com.calbeza.gen6.net.QueryParameters
import com.calbeza.gen6.ui.Bounds
import com.calbeza.gen6.ui.ScreenLayout
import com.calbeza.gen6.ui.StemDisplay
import com.calbeza.gen6.ui.ViewContainer
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.JsonUtil as JsonDecoder
import java.util.ArrayList
import logging.LogLevel
import maps.singleEntryMap
import subscription.GracePeriod

class BreachDialogueManager(
    val context: Context,
    rootView: ViewContainer,
    breachesRequired: Boolean?
) :
    DialogueUIDelegate,
    DataSubscriber,
    StemDisplay {
    private var currentDialogue: DialogueUI? = null
    private val dialogues = mutableMapOf<DialogueUIPayload, DialogueUI>()
    private val tracker = DialogueUITracker()

    private val view by lazy { DialogueContainer(context) }
    private var breachTimers = arrayListOf<CountdownTimer>()

    private var rootView: ViewContainer? = null

    override var stem: Stem? = null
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
                with(HttpRequest()) {
                    onSuccess { handleBreachesResponse(it) }
                    onError {
                        logger.log("Get Limit Breaches API failed", LogLevel.ERROR, singleEntryMap("Error", it))
                    }

                    send(
                        "${apiBaseUrl(config.currentDomain)}/greeceresponsiblegamblingapi/getlimitqueuebreachdetails",
                        HttpRequest.Options()
                    )
                }

                dataStore.addSubscriber(this@BreachDialogueManager)
                dataStore.subscribe(STEM_ID) { handleStemSubscribed() }
            }
        }
    }

    private fun handleBreachesResponse(data: ByteArray) {
        scheduleBreachTimers(JsonDecoder.decode(String(data, Charsets.UTF_8), Breaches::class.java).breaches)
    }

    private fun handleStemSubscribed() {
        GlobalState.stems.find(STEM_ID)?.let {
            stem = it
            if (it.data.attribute(StemAttribute.flag) == "1") {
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
            val serverTimeValue = GlobalState.serverClock.currentDate?.time ?: System.currentTimeMillis()

            val timeDiff = breach.breachDate?.time?.minus(serverTimeValue)?.toFloat()

            val timer = timeDiff?.let {
                CountdownTimer(
                    durationInSeconds = (it / 1000)
                )
            }

            timer?.apply {
                start()
                onFinished { handleBreachTimerEnd(breach) }

                breachTimers.add(this)
            }
        }
    }

    private fun handleBreachTimerEnd(breach: Breaches.Breach) {
        createBreach(breach.breachTypeId)
    }

    private fun addDialogue(data: ByteArray) {
        val dialoguePayload = JsonDecoder.decode(String(data, Charsets.UTF_8), DialogueUIPayload::class.java)

        when (dialogues.keys.contains(dialoguePayload)) {
            true -> Unit
            else -> DialogueUI(context).apply {
                delegate = this@BreachDialogueManager
                payload = dialoguePayload

                dialogues[dialoguePayload] = this

                currentDialogue ?: showDialogue(this)
            }
        }
    }

    private fun showDialogue(dialogue: DialogueUI) {
        with(dialogue) {
            includeInLayout = false
            view.addSubview(this)

            ScreenLayout.observe(this) {
                positionDialogue(this, it)
            }
        }

        currentDialogue = dialogue
        tracker.track(
            action = SHOW_ACTION,
            dialogue = dialogue.payload ?: return
        )
    }

    private fun positionDialogue(
        dialogue: DialogueUI,
        it: Bounds
    ) {
        with(dialogue) {
            y = (it.top + 50)
        }
    }

    override fun messageReceived(message: PushMessage) { }

    override fun messageDelivered(message: PushMessage) { }

    override fun infoReceived(info: StemData) {
        if (info.attribute(StemAttribute.id) == STEM_ID && info.attribute(StemAttribute.flag) == "1") {
            fetchBreachViewData()
        }
    }

    override fun stemUpdated(stem: Stem, updateData: StemData) { }

    override fun stemDeleted(stem: Stem) {
        this.stem = null

        view.removeFromParent()

        GlobalState.dataStore.removeSubscriber(this@BreachDialogueManager)

        unsubscribeStem()

        stopBreachTimers()
    }

    override fun stemInserted(stem: Stem, insertStem: Stem) { }

    override fun dialogueShown() { }

    override fun dialogueClosed(dialogue: DialogueUI) {
        val payload = dialogue.payload ?: return

        dialogues.remove(payload)

        Handler(Looper.getMainLooper()).post {
            dialogue.destroy()
        }

        currentDialogue = null
        tracker.track(HIDE_ACTION, payload)

        dialogues.values.firstOrNull()?.let { showDialogue(it) }
    }

    private fun unsubscribeStem() {
        GlobalState.dataStore.unsubscribe(STEM_ID, GracePeriod.NO_GRACE_PERIOD)
    }

    private fun stopBreachTimers() {
        breachTimers.forEach { it.stop() }
        breachTimers = arrayListOf()
    }

    private fun createBreach(breachType: Int? = null) {
        with(HttpRequest()) {
            onSuccess { fetchBreachViewData() }
            onError {
                GlobalState.logger.log("CreateLimitBreach API failed", LogLevel.ERROR, singleEntryMap("Error", it))
            }

            HttpRequest.Options().apply {
                breachType?.let {
                    parameters = QueryParameters().apply { add("BreachType", it.toString()) }
                }

                method = HttpRequest.Method.GET

                this@with.send(
                    "${GlobalState.limitsApiBaseUrl()}/greeceresponsiblegamblingapi/createlimitbreach",
                    this
                )
            }
        }
    }

    private fun fetchBreachViewData() {
        with(HttpRequest()) {
            onSuccess { addDialogue(it) }
            onError {
                GlobalState.logger.log("getSpendLimitViewData API failed", LogLevel.ERROR, singleEntryMap("Error", it))
            }

            HttpRequest.Options().apply {
                QueryParameters().apply { add("SetBreachesSeen", "1") }.also { parameters = it }

                this@with.send(
                    "${GlobalState.limitsApiBaseUrl()}/greeceresponsiblegamblingapi/getlimitbreachesviewdata",
                    this
                )
            }
        }
    }
}
