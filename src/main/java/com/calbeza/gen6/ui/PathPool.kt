package com.calbeza.gen6.ui

internal class PathPool {
    companion object {
        /**
         * The pool starts with one PathCommands and has no size limit.
         */
        private val pool = arrayListOf(PathCommands())

        /**
         * This reuses the oldest recycled path, or creates one when the pool is empty.
         */
        fun obtain(): PathCommands = if(pool.isNotEmpty()) pool.removeAt(0) else PathCommands()

        fun recycle(path: PathCommands) {
            // A path is reset on recycle, so an obtained path starts empty.
            path.reset()
            pool.add(path)
        }
    }
}
