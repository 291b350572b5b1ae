/*
 * Holds the manifest list of raw service locator rules from a response.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.RawServiceLocatorRule

@DataModel
internal data class ServiceLocatorResponse(val manifest: List<RawServiceLocatorRule>)
