/*
 * Copies an image, video or audio file into the shared MediaStore collection and returns the new
 * entry's content Uri as a string, or null. The bitmap overload passes straight to
 * MediaStore.Images.Media.insertImage. The path overloads take the display name from the file
 * name, fix one MIME type per media kind, and all end in insertMediaFile. That method inserts a
 * row, streams the local file into it, and removes the row if any step throws. Only after a
 * successful copy can it delete the source file, and the three-argument overloads never ask for
 * that.
 */
package com.yy.mobile.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import com.yy.mobile.util.log.MLog

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.jvm.JvmStatic

object SandBoxCommonUtils {

    @JvmStatic
    fun insertImageFile(
        context: Context,
        bitmap: Bitmap,
        title: String,
        discription: String
    ): String? {
        // The result is whatever insertImage returns, and no local file is involved or deleted
        // here.
        return MediaStore.Images.Media.insertImage(
            context.contentResolver,
            bitmap,
            title,
            discription
        )
    }

    @JvmStatic
    fun insertImageFile(
        context: Context,
        saveFileNamePath: String,
        description: String
    ): String? {
        return insertImageFile(context, saveFileNamePath, description, false)
    }


    @JvmStatic
    fun insertImageFile(
        context: Context,
        saveFileNamePath: String,
        description: String,
        needDeleteLocalFile: Boolean
    ): String? {
        // Only the last path segment becomes the display name, so "/x/tmp/a.jpg" gives "a.jpg";
        // the MIME type is image/jpeg whatever the file's real format.
        val file = File(saveFileNamePath)
        return insertMediaFile(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            context,
            "image/jpeg",
            file.name,
            description,
            saveFileNamePath,
            needDeleteLocalFile
        )
    }

    @JvmStatic
    fun insertVideoFile(
        context: Context,
        saveFileNamePath: String,
        description: String
    ): String? {
        return insertVideoFile(context, saveFileNamePath, description, false)
    }

    @JvmStatic
    fun insertVideoFile(
        context: Context,
        saveFileNamePath: String,
        description: String,
        needDeleteLocalFile: Boolean
    ): String? {
        val file = File(saveFileNamePath)
        // The same as the image path, but always tagged video/mp4.
        return insertMediaFile(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            context,
            "video/mp4",
            file.name,
            description,
            saveFileNamePath,
            needDeleteLocalFile
        )
    }

    @JvmStatic
    fun insertAudioFile(
        context: Context,
        saveFileNamePath: String,
        description: String
    ): String? {
        return insertAudioFile(context, saveFileNamePath, description, false)
    }

    @JvmStatic
    fun insertAudioFile(
        context: Context,
        saveFileNamePath: String,
        description: String,
        needDeleteLocalFile: Boolean
    ): String? {
        val file = File(saveFileNamePath)
        // The same as the image path, but always tagged audio/mpeg.
        return insertMediaFile(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            context,
            "audio/mpeg",
            file.name,
            description,
            saveFileNamePath,
            needDeleteLocalFile
        )
    }

    /**
     * The uri argument picks the collection to insert into; a null result means either the insert
     * gave no row or an exception was caught.
     */
    @JvmStatic
    fun insertMediaFile(
        uri: Uri,
        context: Context,
        mimeType: String,
        displayName: String,
        description: String,
        saveFileNamePath: String,
        needDeleteLocalFile: Boolean
    ): String? {
        var outputStream: FileOutputStream? = null
        var inputStream: FileInputStream? = null
        var descriptor: ParcelFileDescriptor? = null
        var dbUri: Uri? = null
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            // A raw column name is used here rather than a MediaColumns constant.
            put("description", description)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        }
        val cr = context.contentResolver
        try {
            // The row exists before any bytes are written, which is why the catch block deletes it
            // on failure.
            dbUri = cr.insert(uri, values)
            if (dbUri == null) {
                return null
            } else {
                // The file is copied in 1024-byte chunks; a 2500-byte file reads 1024, 1024 and
                // 452 bytes, then -1 ends the loop.
                val buffer = ByteArray(1024)
                descriptor = cr.openFileDescriptor(dbUri, "w")
                inputStream = FileInputStream(saveFileNamePath)
                // If openFileDescriptor returned null, this throws, and the catch block removes
                // the new row.
                outputStream = FileOutputStream(descriptor!!.fileDescriptor)
                while (true) {
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) {
                        break
                    } else {
                        outputStream.write(buffer, 0, bytesRead) // append file
                    }
                }
                outputStream.flush()
            }
        } catch (e: Exception) {
            MLog.error("SandBoxShareUtils", "Failed to insert media file: $e")
            if (dbUri != null) {
                cr.delete(dbUri, null, null)
                // Clearing dbUri makes the method return null and skips the local-file deletion
                // below.
                dbUri = null
            }
        } finally {
            // This runs on every path out of the try, including the early null return, so any
            // stream or descriptor that was opened gets closed.
            CloseUtils.safeClose(outputStream)
            CloseUtils.safeClose(inputStream)
            CloseUtils.safeClose(descriptor)
        }
        // the local file goes only once it is saved
        if (needDeleteLocalFile && dbUri != null) {
            val tempFile = File(saveFileNamePath)
            // The result of delete is not checked, so a failed removal still returns the saved
            // Uri.
            if (tempFile.exists()) {
                tempFile.delete()
            }
        }
        // A successful copy returns the Uri string; a failed one returns null.
        return dbUri?.toString()
    }
}
