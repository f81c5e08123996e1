/*
 * Reads a whole file or input stream into one string, logging any exception through CLog and
 * returning an empty string, so a failed read looks like empty content to callers.
 */
package com.sybenex.sdk.community.utils

import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStream
import java.io.InputStreamReader

object FileUtils {
    private const val TAG = "FileUtils"

    fun readFile(filePath: String): String {
        return try {
            // FileReader decodes with the platform default charset, while readIs always decodes as
            // UTF-8.
            BufferedReader(FileReader(filePath)).use {
                it.readText()
            }
        } catch (e: Exception) {
            CLog.e(TAG, "Exception : filePath($filePath)", e)
            ""
        }
    }

    fun readIs(inputStream: InputStream): String {
        return try {
            InputStreamReader(inputStream, Charsets.UTF_8).buffered().use { it.readText() }
        } catch (e: Exception) {
            CLog.e(TAG, "Exception : ", e)
            ""
        }
    }
}
