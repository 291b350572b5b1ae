package com.calbeza.membersmenumodule

class ActionAdapter(val target: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        val receiver = target
        // The target must have the type that kind expects, or the cast throws. Any value other
        // than 0 or 1 runs the activity action.
        when (kind) {
            0 -> return (receiver as kotlin.jvm.internal.Ref.FloatRef).element
            1 -> return RemoteAudioService.startRemoteCommandEngineKt(receiver as RemoteAudioService)
            else -> return AppActivity.runAction(receiver as AppActivity)
        }
    }
}
