/*
 * Runs a ThreatMetrix device profiling session as a hidden form field. On first attach it reads
 * the session id, fingerprint server endpoint and org id from the stem's data. Only when all three
 * are non-empty does it initialise the shared TMXProfiling instance and start profiling; otherwise
 * it logs the values it received. ProfilingEndListener logs the outcome when profiling ends, and
 * the field's submitted value is the session id itself.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions
import com.lexisnexisrisk.threatmetrix.TMXStatusCode
import logging.EntryType
import logging.LogLevel

class ThreatMetrixProfiler(context: Context) : FormFieldView(context) {

    class ProfilingEndListener : TMXEndNotifier {
        /**
         * Any status other than TMX_OK, including a null result, is logged as an error. A missing
         * status or session id is logged as an empty string.
         */
        override fun complete(result : TMXProfilingHandle.Result?) {
            if (result?.status != TMXStatusCode.TMX_OK) {
                GlobalState.logger().log("Error running threat matrix check from native open account", LogLevel.ERROR, mapOf("Status code" to (result?.status?.name ?: ""), "Session ID" to (result?.sessionID ?: ""), "Version" to TMXProfiling.getInstance().version()))
            }else {
                GlobalState.logger().log("Threat Matrix Finished From Native Open Account", LogLevel.INFO, mapOf("Status code" to (result?.status?.name ?: ""), "Session ID" to (result?.sessionID ?: ""), "Version" to TMXProfiling.getInstance().version()), entryType = EntryType.GENERAL_ENTRY)
            }
        }
    }

    override fun onFirstAttach() {
        // The field is left out of layout and adds no children.
        includeInLayout = false
        val sessionId : String = stem?.stemData?.getString(ComponentRegistry.sessionIdKey()) ?: ""
        val endpoint : String = stem?.stemData?.getString(ComponentRegistry.endpointKey()) ?: ""
        val orgId : String = stem?.stemData?.getString(ComponentRegistry.orgIdKey()) ?: ""
        // A missing stem or key yields an empty string, so if any one value is absent, control
        // goes to the error log instead of profiling.
        if (sessionId != "" && endpoint != "" && orgId != "") {
            val config : TMXConfig = TMXConfig()
                .setOrgId(orgId)
                .setFPServer(endpoint)
                .setRegisterForLocationServices(false)
                .setContext(context)
            val options : TMXProfilingOptions = TMXProfilingOptions()
                .setSessionID(sessionId)
            // init must run with this config before profile is called on the same singleton.
            TMXProfiling.getInstance().init(config)
            TMXProfiling.getInstance().profile(options, ProfilingEndListener())
        }else {
            GlobalState.logger().log("Threat Matrix From Native Open Account Not Passed The Correct Params", LogLevel.ERROR, mapOf("Session ID" to sessionId, "Endpoint" to endpoint, "Org ID" to orgId))
        }
    }

    override val value: String get() {
        // The session id is read fresh from the stem on each access, or is empty if absent.
        return stem?.stemData?.getString(ComponentRegistry.sessionIdKey()) ?: ""
    }

    override fun clearInput() {
        // Nothing is cleared here. Focus moves to the next field if a handler is set.
        focusNextField?.invoke()
    }

}
