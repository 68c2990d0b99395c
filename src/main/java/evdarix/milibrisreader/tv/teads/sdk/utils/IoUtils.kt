/*
 * Provides file helpers for reading text, copying streams, extracting zip archives, moving and
 * deleting files, and locating the app's files directory. readFile and unzip log failures through
 * TeadsLog and, when an instance exists, SumoLogger, then return null or false. copyToFile and
 * moveFile throw IOException to the caller instead. unzip closes the stream it is given, while
 * copyToFile leaves its input open.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils

import android.content.Context
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.text.Charsets
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger

internal object IoUtils {
    /** Reads the whole file as UTF-8 text; returns null on failure and logs it when [logOnFailure] is set. */
    @JvmStatic
    fun readFile(
        file: File,
        logOnFailure: Boolean
    ): String? =
        try {
            // use closes the reader whether reading succeeds or throws; any exception, such as a
            // missing file, yields null.
            file.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (exception: Exception) {
            if (logOnFailure) {
                val TAG = "IoUtils"
                val message = "Retried and still not possible to read file: $file"
                TeadsLog.e(TAG, message, exception)
                // The remote report is sent only when a SumoLogger instance exists; the local log
                // is always written.
                SumoLogger.getLatestInstance()?.sendError(
                    tag = "$TAG.tryReadFile",
                    message = message,
                    error = exception
                )
            }
            null
        }

    @JvmStatic
    @Throws(IOException::class)
    fun copyToFile(
        inputStream: InputStream,
        file: File
    ) {
        // Creates or truncates the target and closes only the output stream; the caller keeps
        // ownership of inputStream.
        file.outputStream().use { output ->
            inputStream.copyTo(output)
        }
    }

    @JvmStatic
    fun unzip(zipInputStream: InputStream, targetDirectory: File): Boolean {
        return try {
            val zipStream = ZipInputStream(BufferedInputStream(zipInputStream))
            zipStream.use { zis ->
                targetDirectory.mkdirs()
                val targetDirectoryPath = targetDirectory.canonicalPath
                var ze: ZipEntry?
                val buffer = ByteArray(1024)
                while (zis.nextEntry.also { ze = it } != null) {
                    val fileName = ze!!.name
                    val newFile = targetDirectory.resolve(fileName)
                    val newFilePath = newFile.canonicalPath
                    // Canonical paths resolve .. segments, so an entry named ../x under /data/t
                    // becomes /data/x and is rejected; appending the separator also stops a
                    // sibling like /data/t2 from passing the prefix test.
                    if (newFilePath != targetDirectoryPath &&
                        !newFilePath.startsWith(targetDirectoryPath + File.separator)
                    ) {
                        throw IOException("Entry is outside of the target directory: $fileName")
                    }
                    if (ze!!.isDirectory) {
                        newFile.mkdirs()
                    } else {
                        FileOutputStream(newFile).use { fos ->
                            var len: Int
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive.
                            while (zis.read(buffer).also { len = it } != -1) {
                                fos.write(buffer, 0, len)
                            }
                        }
                        zis.closeEntry()
                    }
                }
            }
            // Reached only after every entry is written; on an IOException, files already
            // extracted stay on disk and false is returned.
            true
        } catch (e: IOException) {
            TeadsLog.e("IoUtils", "unable to unzip", e)
            SumoLogger.getLatestInstance()?.sendError(tag = "IoUtils", message = "Unable to unzip", error = e)
            false
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun moveFile(oldFile: File, newFile: File) {
        // The existing target is removed before renaming, so a failed rename leaves nothing at
        // newFile.
        if (newFile.exists()) {
            // Delete existing file or directory
            newFile.deleteRecursively()
        }
        // Rename the old file to the new one
        if (!oldFile.renameTo(newFile)) {
            throw IOException("Could not rename $oldFile to $newFile")
        }
    }

    @JvmStatic
    fun getFilesDirPath(context: Context): String? {

        // Only a NullPointerException triggers the external-storage fallback; null is returned
        // when that is also unavailable.
        try {
            return context.filesDir.toString()
        } catch (exception: NullPointerException) {
            // Fall back on the external files directory when the internal one can't be resolved.
            val externalFilesDirPath = context.getExternalFilesDir(null)?.path
            if (externalFilesDirPath != null) {
                return externalFilesDirPath
            }
        }
        return null
    }

    @JvmStatic
    fun deleteFile(file: File): Boolean {
        return if (file.exists()) {
            file.delete()
        } else {
            false
        }
    }
}
