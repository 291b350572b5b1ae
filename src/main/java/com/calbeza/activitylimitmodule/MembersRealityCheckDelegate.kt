/*
 * Told whether the session is logged in when the members page completes or navigates.
 */
package com.calbeza.activitylimitmodule

interface MembersRealityCheckDelegate {
    fun onMembersSessionActive()
    fun onMembersSessionInactive()
}
