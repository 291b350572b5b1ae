package com.calbeza.gen6.util

public interface Serializable2 {
    /**
     * The default serialize returns this object as JSON through GsonHelper.toJson2.
     */
    public fun serialize(): String = GsonHelper.toJson2(this)
}
