package com.calbeza.gen6.ui

internal class PathPool {
    companion object {
        /**
         * The pool starts with one PathShape and has no size limit.
         */
        private val pool = arrayListOf(PathShape())

        /**
         * This reuses the oldest recycled path, or creates one when the pool is empty.
         */
        fun obtain(): PathShape = if(pool.isNotEmpty()) pool.removeAt(0) else PathShape()

        fun recycle(path: PathShape) {
            // A path is reset on recycle, so an obtained path starts empty.
            path.reset()
            pool.add(path)
        }
    }
}
