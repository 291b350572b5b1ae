/*
 * Collects posted callbacks and invalidated clients and runs them in one batched pass, either
 * launched on the main dispatcher or forced by finishFrame. Each invalidate call marks the client
 * so repeat calls are ignored, files it in a list (by nest level for validation and layout) and
 * requests a pass. A pass runs the callbacks first. It then repeats validation rounds until
 * nothing new is queued, then lays out clients deepest level first, then runs frame updates, then
 * graphics.
 */
package com.calbeza.gen6.validation

import com.calbeza.gen6.data.GlobalState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel

class ValidationManager {
    companion object {
        /**
         * Shared instance. The constructor is still public, so other managers with their own
         * queues can be created.
         */
        val instance: ValidationManager = ValidationManager()
    }

    private val callQueue: InvalidationQueue = InvalidationQueue()

    /**
     * Stays true from requestFrame until the launched pass starts or finishFrame runs, so repeated
     * requests don't launch extra coroutines.
     */
    private var frameRequested = false
    private var pendingValidationCount = 0
    private var pendingLayoutCount:Int = 0
    /**
     * Indexed by nestLevel, so queuing a client whose level is outside 0..49 throws
     * ArrayIndexOutOfBoundsException. Each level's list is created on first use.
     */
    private var validatablesByNestLevel = arrayOfNulls<ArrayList<Validatable>>(50)
    /**
     * This field is public, and updateLayout reads it directly, so replacing it changes what the
     * next layout pass sees.
     */
    var layoutClientsByNestLevel = arrayOfNulls<ArrayList<LayoutValidatable>>(50)

    private var frameClients = arrayListOf<FrameInvalidatable>()
    var graphicsClients = arrayListOf<GraphicsValidatable>()

    private fun runPending() {
        // call queue
        if (callQueue.count() > 0) {
            callQueue.invokeAll()
        }
        // validate() may invalidate other clients. Those land in the fresh array and raise the
        // count again, so rounds repeat until one queues nothing.
        while (pendingValidationCount > 0) {
            validateInvalidated()
        }
        // The layout, frame and graphics stages each run once per pass, after validation has
        // settled.
        if (pendingLayoutCount > 0) {
            updateLayout()
        }
        if(frameClients.size > 0) {
            updateFrameClients()
        }
        if(graphicsClients.size > 0) {
            validateGraphics()
        }
    }

    private fun requestFrame() {
        if (frameRequested) {
            return
        }
        frameRequested = true

        // Dispatchers.Main dispatches rather than running inline, so the pass comes after the
        // current main-thread work and picks up everything invalidated meanwhile.
        CoroutineScope(Dispatchers.Main).launch {
            // finishFrame may already have run the pending work
            if (frameRequested) {
                // The flag is cleared before running, so invalidations made during the pass
                // request a new pass instead of being dropped.
                frameRequested = false
                runPending()
            }
        }
    }

    fun postCallback(func: () -> Unit) {
        callQueue.enqueue(func)
        if (!frameRequested) {
            requestFrame()
        }
    }

    private fun updateFrameClients() {
        val clients = frameClients
        // A new list is swapped in, so clients invalidated during updateFrame wait for the next
        // pass.
        frameClients = arrayListOf()
        val length = clients.size
        var i = 0
        while (i < length) {
            val client = clients[i]
            // The flag is cleared first, so a client can queue itself again from inside
            // updateFrame.
            client.frameInvalidated = false
            try {
                client.updateFrame()
            } catch (e: Exception) {
                GlobalState.logger.log("Error during updateFrame", LogLevel.ERROR, mapOf(
                    "Error" to (e.message ?: ""),
                    "Client name" to client.javaClass.name,
                ))
            }
            i++
        }
    }

    private fun validateInvalidated() {
        val nestLevels = validatablesByNestLevel
        // The array and count are reset before validating, so clients invalidated by validate()
        // form the next round of the runPending loop.
        validatablesByNestLevel = arrayOfNulls(50)
        pendingValidationCount = 0

        // Levels go in ascending index order, so lower nest levels validate first, which is the
        // reverse of layout order.
        for (level in nestLevels) {
            if(level == null) continue
            for (client in level) {
                // A client set back to Normal since it was queued is skipped. The manager never
                // resets a client to Normal, and only Invalidated blocks invalidateValidation, so
                // a client left in Validating can be queued again.
                if(client.validationState == ValidationState.Normal) continue
                client.validationState = ValidationState.Validating
                try { client.validate()
                } catch (e: Exception) {
                    GlobalState.logger.log("Error during validation", LogLevel.ERROR, mapOf(
                        "Error" to (e.message + " -> " + e.cause),
                        "Client name" to client.javaClass.name
                    ), stackTrace = e.stackTrace)
                }
            }
        }
    }

    fun validateGraphics() {
        val clients = graphicsClients
        // This method is public and may run outside a pass. Clients invalidated during the loop go
        // to the new list.
        graphicsClients = arrayListOf()

        for (client in clients) {
            // Normal clients only have graphicsInvalidated cleared. Queued clients become
            // Validating with that flag untouched, and the flag plays no part in deduplication.
            if(client.graphicsValidationState == GraphicsValidationState.Normal){
                client.graphicsInvalidated = false
                continue
            }
            client.graphicsValidationState = GraphicsValidationState.Validating
            try {
                client.validateGraphics()
            } catch (e: Exception) {
                GlobalState.logger.log("Error during validateGraphics", LogLevel.ERROR, mapOf(
                    "Error" to (e.message ?: ""),
                    "Client name" to client.javaClass.name
                ))
            }
        }
    }

    fun updateLayout() {
        val nestLevels = layoutClientsByNestLevel
        pendingLayoutCount = 0

        // Deepest nest level first. A parent queued by a child's layout is reached later in this
        // same loop.
        for (i in nestLevels.size - 1 downTo 0) {
            val clients = nestLevels[i]
            // The slot is nulled before its clients run. A client re-queued at this level or a
            // deeper one gets a fresh list that this loop has already passed, so it waits for the
            // next pass.
            layoutClientsByNestLevel[i] = null

            clients?.forEach { client ->
                client.needsLayout = false
                try {
                    client.updateLayout()
                } catch (e: Exception) {
                    GlobalState.logger.log("Error during updateLayout", LogLevel.ERROR, mapOf(
                        "Error" to (e.message ?: ""),
                        "Client name" to client.javaClass.name
                    ))
                }
            }
        }
    }

    /**
     * Runs pending work synchronously. Clearing the flag first makes an already launched pass
     * skip its run, while work queued during this run requests a pass of its own.
     */
    fun finishFrame(){
        frameRequested = false
        runPending()
    }

    fun invalidateFrame(obj: FrameInvalidatable) {
        // Deduplicated by the flag, which updateFrameClients clears just before calling
        // updateFrame.
        if (obj.frameInvalidated) {
            return
        }
        obj.frameInvalidated = true
        frameClients.add(obj)
        if (!frameRequested) {
            requestFrame()
        }
    }

    fun invalidateGraphics(obj: GraphicsValidatable) {
        // Only Invalidated is rejected, so a client that is Normal or still Validating is queued
        // again.
        if (obj.graphicsValidationState == GraphicsValidationState.Invalidated) {
            return
        }
        obj.graphicsValidationState = GraphicsValidationState.Invalidated
        graphicsClients.add(obj)
        if (!frameRequested) {
            requestFrame()
        }
    }

    fun invalidateLayout(obj: LayoutValidatable){
        if(obj.needsLayout) {
            return
        }
        obj.needsLayout = true
        // nestLevel must be within 0..49. The level's list is created on first use.
        if (layoutClientsByNestLevel[obj.nestLevel] == null) {
            layoutClientsByNestLevel[obj.nestLevel] = arrayListOf()
        }
        layoutClientsByNestLevel[obj.nestLevel]?.add(obj)
        pendingLayoutCount++
        if (!frameRequested) {
            requestFrame()
        }
    }

    fun invalidateValidation(obj: Validatable){
        // Only Invalidated is rejected, so a client in Validating, even one inside its own
        // validate(), is queued for the next round.
        if(obj.validationState == ValidationState.Invalidated){
            return
        }
        obj.validationState = ValidationState.Invalidated
        if(validatablesByNestLevel[obj.nestLevel] == null) {
            validatablesByNestLevel[obj.nestLevel] = arrayListOf()
        }
        validatablesByNestLevel[obj.nestLevel]?.add(obj)
        pendingValidationCount++
        if (!frameRequested) {
            requestFrame()
        }
    }

}
