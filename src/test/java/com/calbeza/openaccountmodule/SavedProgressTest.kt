package com.calbeza.openaccountmodule

import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Saved progress: values of a finished step come back in the registration's fields when it is shown again. */
@RunWith(RobolectricTestRunner::class)
class SavedProgressTest {

    private lateinit var server: StubServer

    @Before
    fun start() { server = startStandInServer() }

    @After
    fun stop() = server.stop()

    @Test
    fun aShownStepIsFilledWithTheSavedValues() {
        val (root, screen) = openAccountHost()
        root.addView(screen)
        screen.handleFormResult(null, listOf(FieldDataReadOnly("username", "newplayer", true)), null)

        // The registration's topic again: one step (a form) with the user-name field
        screen.handleFormResult(TopicStem().also { topic -> topic.childList.add(TopicStem().also { step ->
            step.stemData = AttributeBlock().apply { putString(ComponentRegistry.style, "oaf"); putString(ComponentRegistry.id, "1") }
            step.childList.add(TopicStem().also { f -> f.stemData = AttributeBlock().apply {
                putString(ComponentRegistry.style, "opc"); putString(ComponentRegistry.fieldIdKey, "username"); putString(ComponentRegistry.PREFERENCE_KEY, "username")
            } })
        }) }, null, null)
        idleMainUntil { inputs(screen).isNotEmpty() }

        assertEquals(listOf("newplayer"), inputs(screen).map { it.text.toString() })
    }
}
