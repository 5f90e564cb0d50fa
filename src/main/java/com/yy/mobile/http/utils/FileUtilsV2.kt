/*
 * Chooses a base directory path for storing files. For the HEYTAP flavor, internal requests get
 * the app cache dir; otherwise it uses the app-specific external files dir, created when missing,
 * and falls back to the cache dir. For other flavors, external requests get the shared external
 * storage root only when it is mounted, write permission is granted and BasicConfig allows
 * external storage, and otherwise the cache dir. The storage state is cached in the two public
 * fields.
 */
package com.yy.mobile.http.utils

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log
import com.teldafen.mobile.spdt.Spdt
import com.teldafen.mobile.spdt.annotation.HEYTAP
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import java.io.File

object FileUtilsV2 {

    var currentStorageState: String = ""
    var lastUpdateStateTime: Long = -1

    private fun hasExternalStoragePermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * These annotations make the default parameters callable from Java as overloads and as a
     * static method.
     */
    @JvmOverloads
    @JvmStatic
    fun getFileDir(internal: Boolean = false, application: Application? = null): String {

        if (Spdt.currentFlavor() is HEYTAP) {
            if (internal) {
                // This branch ignores the application argument and always uses appContext.
                var f = BasicConfig.getInstance().appContext.cacheDir
                val path = f.absolutePath
                MLog.info("FileUtilsV2", "get internal cache fir  is $path")
                return path
            } else {
                val c = application ?: BasicConfig.getInstance().appContext
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    var f: File? = c.getExternalFilesDir("")
                    if (f != null) {
                        if (!f.exists()) {
                            f.mkdirs()
                            MLog.info("FileUtilsV2", "files mkdirs is ${f.absolutePath}")
                        }
                        Log.i("FileUtilsV2", "f: ${f.path}")
                        return f.absolutePath
                    }
                }
                // Reached before KITKAT, or when getExternalFilesDir returns null.
                var f = BasicConfig.getInstance().appContext.cacheDir
                val path = f.absolutePath
                MLog.info("FileUtilsV2", "get cache fir  is $path")
                return path
            }
        } else {
            val c: Context = application ?: BasicConfig.getInstance().appContext
            if (internal) {
                val path = c.cacheDir.path
                MLog.info("DiskCache", "getCacheDir: internal cache path = $path")
                return path
            }
            // The state is re-read if it was not mounted or is more than 5000 ms old. A mounted
            // state read at t=0 is reused until t>5000, while an unmounted state is re-read on
            // every call.
            if (currentStorageState != Environment.MEDIA_MOUNTED || System.currentTimeMillis() - lastUpdateStateTime > 5000) {
                currentStorageState = Environment.getExternalStorageState()
                lastUpdateStateTime = System.currentTimeMillis()
            }
            if (Environment.MEDIA_MOUNTED == currentStorageState && hasExternalStoragePermission(
                    c
                ) && BasicConfig.getInstance().isExternalStorageAvailable) {
                val externalPath = Environment.getExternalStorageDirectory().path
                MLog.info("DiskCache", "getCacheDir: external cache path = $externalPath")
                return externalPath
            }
            val path = c.cacheDir.path
            MLog.info("DiskCache", "getCacheDir: external, but failed, cache path = $path")
            return path
        }
    }
}
