/*
 * Opens a classpath resource as a fresh stream, or returns null when it cannot be found.
 */
package app.builtins

import java.io.InputStream

class ResourceLoader {
    fun loadResource(path: String): InputStream? {
        val classLoader = ResourceLoader::class.java.classLoader

        // Null means the bootstrap loader, so the system loader is searched instead.
        if (classLoader == null) {
            return ClassLoader.getSystemResourceAsStream(path)
        }

        return classLoader.getResource(path)?.let {
            val conn = it.openConnection()
            // do not reuse a cached connection
            conn.useCaches = false
            conn.getInputStream()
        }
    }
}
