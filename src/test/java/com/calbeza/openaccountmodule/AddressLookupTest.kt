/*
 * Mounts an address lookup field in the root from openAccountHost and types into its first input.
 * The test waits for the search to reach the server's searchoa endpoint and checks its parameters.
 * It then waits for the offered addresses, gathered as OpenAccountOptionView nodes, to list the
 * server's two matches in order.
 */
package com.calbeza.openaccountmodule

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Address lookup: the typed part of an address is searched at the members server, which offers the matching addresses. */
@RunWith(RobolectricTestRunner::class)
class AddressLookupTest {

    private lateinit var server: StubServer
    private lateinit var root: FrameLayout

    @Before
    fun start() {
        server = startStandInServer()
        // Only the root view of the host pair is kept.
        root = openAccountHost().first
    }

    @After
    fun stop() = server.stop()

    /**
     * Walks the tree depth first, parent before children, so options come out in tree order.
     */
    private fun options(view: View): List<OpenAccountOptionView> =
        (if (view is OpenAccountOptionView) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { options(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun typedTextIsSearchedAtTheMembersServer() {
        val field = AddressLookupField(root.context).also {
            // The field's stem holds only the field id "addr".
            it.stem = TopicStem().also { s -> s.stemData = AttributeBlock().apply { putString(ComponentRegistry.fieldIdKey, "addr") } }
        }
        root.addView(field)
        idleMainUntil { inputs(field).isNotEmpty() }

        inputs(field).first().setText("High Street")
        idleMainUntil { server.received("/addresslookupapi/searchoa").isNotEmpty() }

        val search = server.received("/addresslookupapi/searchoa").first()
        // "High Street" must go out with text=High and with no manual flag. The whole request is
        // the failure message.
        assertTrue(search, search.contains("text=High") && search.contains("manual").not())

        idleMainUntil { options(field).isNotEmpty() }
        assertEquals(listOf("1 High Street", "2 High Street"), options(field).map { it.text })
    }
}
