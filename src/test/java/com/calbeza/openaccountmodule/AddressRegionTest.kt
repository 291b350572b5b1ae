/*
 * Builds an #AddressResults# stem tree by hand, registers it in GlobalState.stemStore, and binds
 * an AddressLookupField2 to see what it does with it. The region callback records its arguments
 * and calls onContinue at once, and switchFieldGroup records the two stems it is given. The checks
 * show the region form asked with the state's extra, region and name values, then a switch from
 * the results' second child to its first.
 */
package com.calbeza.openaccountmodule

import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Address lookup: a chosen address has its region confirmed before the step moves on. */
@RunWith(RobolectricTestRunner::class)
class AddressRegionTest {

    /**
     * Each pair becomes one string attribute in the new stem's data.
     */
    private fun stem(vararg values: Pair<ComponentRegistry, String>) =
        TopicStem().also { s -> values.forEach { s.stemData.putString(it.first, it.second) } }

    @Test
    fun chosenAddressAsksForItsRegionThenSwitchesStep() {
        val state = stem(ComponentRegistry.fieldIdKey to "addr_state_id", ComponentRegistry.regionKey to "CA")
        state.childList.add(stem(ComponentRegistry.keyAttribute to "CA", ComponentRegistry.nameKey to "California", ComponentRegistry.extraKey to "US"))
        // The state stem sits in the second row of details; the first row is empty.
        val details = TopicStem().also { it.childList.add(TopicStem()); it.childList.add(TopicStem().also { row -> row.childList.add(state) }) }
        val nextStep = TopicStem()
        // The results hold details first and nextStep second. The expected switch passes nextStep
        // as old and details as new.
        val results = stem(ComponentRegistry.TOPIC to "#AddressResults#").also { it.childList.add(details); it.childList.add(nextStep) }
        GlobalState.stemStore.register(results)

        var asked: List<String>? = null
        AddressSelectionRegistry.setActiveDelegateFromRegistry(object : RegionSelectionCallback {
            override fun showRegionSelectionForm(cid: String, regionId: String, regionName: String, onContinue: () -> Unit, onCancel: () -> Unit) {
                asked = listOf(cid, regionId, regionName)
                // onContinue runs inside the callback, so the switch happens within bindFieldData
                // and needs no waiting.
                onContinue()
            }
        })
        var switched: Pair<TopicStem?, TopicStem?>? = null
        val field = AddressLookupField2(RuntimeEnvironment.getApplication())
        field.switchFieldGroup = { old, new -> switched = old to new }

        field.bindFieldData(null) { FieldDataReadOnly(it, "", false) }

        // The callback receives the state's extra, region key and the matching child's name, in
        // that order.
        assertEquals(listOf("US", "CA", "California"), asked)
        assertSame(nextStep, switched?.first)
        assertSame(details, switched?.second)
    }
}
