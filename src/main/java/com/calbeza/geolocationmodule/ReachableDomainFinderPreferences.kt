/*
 * Persistable holder for failed-domain log entries; serialize turns the whole object, list
 * included, into JSON through the JsonUtil helper.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.util.JsonUtil as GsonHelper
import com.calbeza.gen6.util.Serializable2

class ReachableDomainFinderPreferences : Serializable2 {
    var failedDomains: MutableList<FailedDomainsLog> = mutableListOf<FailedDomainsLog>()

    override fun serialize(): String {
        return GsonHelper.toJson(this)
    }
}
