/*
 * Builds a TopicStem tree by hand, attaches a StatePickerView to a bare activity, and records each
 * report the picker makes through its StateListener delegate. Attaching the picker reports the
 * first state with an empty domain. A tap on the shown label opens an AppCompat AlertDialog list,
 * and picking its second item reports Colorado with its domain and puts that name on the label.
 * The main looper is idled after the attach and after the pick so the posted work runs.
 */
package com.calbeza.mainmodule

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The US state picker: the states of its stem, the chosen one reported with its domain. */
@RunWith(RobolectricTestRunner::class)
class StatePickerTest {

    /**
     * Each pair becomes a string entry in the new stem's stemData.
     */
    private fun stem(vararg values: Pair<ComponentRegistry, String>) =
        TopicStem().also { s -> values.forEach { s.stemData.putString(it.first, it.second) } }

    /**
     * Both the label and the name key carry the state's name.
     */
    private fun state(name: String, code: String, domain: String) = stem(
        ComponentRegistry.label to name, ComponentRegistry.nameKey to name,
        ComponentRegistry.codeKey to code, ComponentRegistry.domainKey to domain)

    @Test
    fun theFirstStateIsTheDefaultAndAChosenStateComesWithItsDomain() {
        // The scaling metrics are set before any ComponentView is built.
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = ComponentView(activity)
        activity.setContentView(root)
        val states = stem(ComponentRegistry.typeKey to "2").also {
            it.childList.add(state("New Jersey", "NJ", "nj.example"))
            it.childList.add(state("Colorado", "CO", "co.example"))
        }
        val picker = StatePickerView(activity)
        // A stem of type "1" comes first and the states stem second, so the states are not the
        // picker's first child.
        picker.stem = TopicStem().also { it.childList.add(stem(ComponentRegistry.typeKey to "1")); it.childList.add(states) }
        // Holds each report in order, each as name, code and domain.
        val told = mutableListOf<List<String>>()
        picker.delegate = object : StateListener {
            override fun onStateSelected(stateName: String, stateCode: String, stateDomain: String) {
                told += listOf(stateName, stateCode, stateDomain)
            }
        }

        root.addChild(picker)
        shadowOf(Looper.getMainLooper()).idle()
        // Attaching gives exactly one report: the first state, with no domain.
        assertEquals(listOf(listOf("New Jersey", "NJ", "")), told)

        // tap the shown state, pick the second one in the list that opens
        val label = (0 until picker.childCount).map { picker.getChildAt(it) }.filterIsInstance<AutosizeTextView>().single()
        // A lift of the finger is sent straight to the label's onTouchEvent.
        label.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Position 1 and id 1 pick the second state, Colorado.
        dialog.listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()

        // The latest report carries Colorado's domain, unlike the default report.
        assertEquals(listOf("Colorado", "CO", "co.example"), told.last())
        assertEquals("Colorado", label.text.toString())
    }
}
