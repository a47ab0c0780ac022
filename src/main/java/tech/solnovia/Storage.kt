/*
 * Picks an application data directory from the operating system name. Exposes java.io.File
 * listing, recursive deletion, reading and writing as Storage extension functions that take path
 * strings.
 */
package tech.solnovia

import java.io.File
import java.io.FileOutputStream

/** Directory / local file native functions. */

fun getStorageApplicationDataDirectory(): String
{
    val os: String = System.getProperty("os.name")
    return when {
        os.startsWith("Windows") -> System.getProperty("APPDATA") + "/Xpoint/Verify"
        os.startsWith("Mac") -> System.getProperty("user.home") + "/Library/Xpoint/Verify"
        else -> "<to-be-set-manually-in-android>"
    }
}

fun Storage.nativelyEnumDirectory(path: String): List<String> = File(path).let {
    // Yields bare file names, not full paths; a missing or unreadable directory gives an empty
    // list.
    it.listFiles()?.map { file -> file.name } ?: emptyList()
}

fun Storage.nativelyRemoveFileAt(path: String): Boolean = File(path).deleteRecursively()

fun Storage.nativelyReadFileAt(path: String): ByteArray = File(path).readBytes()

/**
 * With alter set to true the stream appends; otherwise the file is overwritten.
 */
fun Storage.nativelyWriteTo(path: String, data: ByteArray, alter: Boolean = false): Boolean = File(path).let {
    it.parentFile.mkdirs()
    FileOutputStream(it, alter).use { stream ->
        stream.write(data)
    }
    true
}
