package com.calbeza.gen6.util

public interface Serializable2 {
    /**
     * The default serialize returns this object as JSON through JsonUtil.toJson.
     */
    public fun serialize(): String = JsonUtil.toJson(this)
}
