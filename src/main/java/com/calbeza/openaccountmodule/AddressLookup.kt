/*
 * Extracts a Region from an address-details stem tree. It takes the second child, finds the child
 * whose field id marks it as the state field, and reads the selected state id from it. It then
 * finds the option under that state node whose key attribute equals that id, which supplies the
 * name and country id.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

class AddressLookup {

    companion object {

        const val DETAILS_KEY = "details"
        const val OPTIONS_KEY = "options"
        const val LOOKUP_KEY = "lookup"
        const val HOUSE_NUMBER_KEY = "house_number"

        private fun TopicStem.findChild(predicate: TopicStem.() -> Boolean): TopicStem? =
            childList.firstOrNull(predicate)

        private fun TopicStem.isStateField(): Boolean =
            stemData.getString(ComponentRegistry.fieldIdKey) == "addr_state_id"

        private fun TopicStem.hasValue(value: String): Boolean =
            stemData.getString(ComponentRegistry.keyAttribute) == value

        fun parseRegion(addressDetails: TopicStem): Region {
            // With fewer than two children there is no second child to search, so an empty Region
            // is returned. Each later missing node or key also falls back to an empty string
            // rather than failing.
            if (addressDetails.childList.size <= 1) return Region("", "", "")

            val stateNode = addressDetails.childList[1].findChild { isStateField() }
            val stateId = stateNode?.stemData?.getString(ComponentRegistry.regionKey) ?: ""

            val recommended = stateNode?.findChild { hasValue(stateId) }
            val name = recommended?.stemData?.getString(ComponentRegistry.nameKey) ?: ""
            val countryId = recommended?.stemData?.getString(ComponentRegistry.extraKey) ?: ""

            return Region(stateId, countryId, name)
        }
    }
}
