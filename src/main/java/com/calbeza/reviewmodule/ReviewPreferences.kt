/*
 * A Serializable2 holder for the last review id, turned into JSON through JsonUtil.
 */
package com.calbeza.reviewmodule

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

class ReviewPreferences: Serializable2 {
    var lastReviewId: Long? = null

    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }
}
