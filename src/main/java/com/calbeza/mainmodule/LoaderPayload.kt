/*
 * Data model pairing a loader URL with optional loader options.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal class LoaderPayload(var url: String, var options: LoaderPayloadOptions?) { }
