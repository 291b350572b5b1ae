package com.calbeza.gen6.util

public interface Serializable2 {
    /**
     * The default serialize returns this object as JSON through JsonUtil.toJson2.
     */
    public fun serialize(): String = JsonUtil.toJson2(this)
}
