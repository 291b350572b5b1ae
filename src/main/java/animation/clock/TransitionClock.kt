package animation.clock

import animation.DurationProvider
import animation.Transition
import u.B_2
import u.C_2
import u.K_2
import u.Y_2

/**
 * Clock for a [Transition]: its total duration is the longer of one iteration of its
 * longest animation and the duration given by [durationProvider].
 */
internal class TransitionClock(
    val transition: Transition,
    val durationProvider: DurationProvider
) : DurationSource<Transition, Any> {
    /**
     * Never less than what durationProvider returns.
     */
    override fun totalDurationMillis(): Long {
        val transitionDuration = maxTransitionDurationMillis().toLong()
        return maxOf(transitionDuration, durationProvider.invoke())
    }

    /**
     * Nanoseconds rounded up to whole milliseconds: 1_000_001 ns gives 2 ms. With no animations
     * this is 0.
     */
    fun maxTransitionDurationMillis(): Long = (transition.animationObject.a.f()
        .maxOfOrNull { a -> animationDurationNanos(a as C_2.a_2<*, *>) }
        ?: 0L)
        .let { ns -> (ns + 1_000_000 - 1) / 1_000_000 }

    companion object {
        // One iteration in nanoseconds; a reversing animation runs its duration twice.
        fun <T> animationDurationNanos(a: C_2.a_2<T, *>): Long {
            val spec = a.d as B_2<T>
            val iterations = if (spec.b == K_2.Reverse) 2 else 1
            val vectorized = spec.a.f(Y_2.a_6)
            // With b = 100 and a = 300 under Reverse: (100 + 2 * 300) * 1_000_000 = 700,000,000
            // ns.
            return (vectorized.b.toLong() + vectorized.a * iterations) * 1_000_000L
        }
    }
}
