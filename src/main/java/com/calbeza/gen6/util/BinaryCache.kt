/*
 * Stores byte arrays as files in one directory, naming each file by passing the caller's key
 * through the injected StringTransform and adding a .bin suffix. Every public method resolves its
 * key through fileFor, so a given key maps to the same file whenever the transform returns the
 * same output for it.
 */
package com.calbeza.gen6.util

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import logging.LogLevel
import java.io.File
import java.io.IOException

/**
 * Disk cache for binary files.
 */
class BinaryCache(
    private val context: Context,
    private val hashFunction: StringTransform = CardStackDelegate(),
    private val cacheDir: File = File(context.getExternalFilesDir(null), "binaryCacheDir")
) {

    init {
        // Creates the directory at construction so that put can write straight into it.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
    }

    fun getFile(key: String): File {
        return fileFor(key)
    }

    private fun fileFor(key: String): File {
        val hashed = hashFunction.transform(key)
        return File(cacheDir, "$hashed.bin")
    }

    fun put(key: String, data: ByteArray) {
        val target = fileFor(key)
        try {
            // writeBytes replaces any existing file for the key; an IOException is logged, not
            // rethrown, so put gives callers no sign of failure.
            target.writeBytes(data)
        } catch (ex: IOException) {
            GlobalState.logger.log(
                "Cache write operation failed",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (ex.message ?: ""),
                    "Data" to target.toString(),
                    "File Path" to key,
                    "Directory" to cacheDir.toString(),
                    "Required" to data.size.toString()
                ),
                stackTrace = ex.stackTrace
            )
        }
    }

    fun remove(key: String): Boolean {
        val target = fileFor(key)
        // Returns false both when no file exists and when deletion fails.
        return if (target.exists()) target.delete() else false
    }

    fun clear() {
        // Deletes every file in the directory; if listFiles returns null, nothing happens.
        cacheDir.listFiles()?.forEach { it.delete() }
    }
}
