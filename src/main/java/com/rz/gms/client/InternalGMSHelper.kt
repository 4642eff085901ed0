/*
 * Sets up file logging and gathers log files for upload. setLogPath initialises LogUtils with a
 * directory, then calls uploadLogFile with the same path. The thread body joins the content of
 * every matching file and deletes those files only after uploadFileLog reports success.
 */
package com.rz.gms.client

import com.rz.gms.utils.EmptyUtils
import com.rz.gms.utils.FileUtil
import com.rz.gms.utils.LogUtils
import java.io.File
import kotlin.jvm.JvmStatic

object InternalGMSHelper {
    @JvmStatic
    fun setLogPath(path:String){
        // An empty path skips both log initialisation and the upload pass.
        if (!EmptyUtils.isEmpty(path)) {
            LogUtils.init(path)
            uploadLogFile(path)
        }
    }

    /**
     * Builds a thread that collects the *.log files in logDir and deletes them after
     * a successful upload; the thread is only created, not started.
     */
    fun uploadLogFile(logDir: String?) {
        Thread {
            val logDirFile = File(logDir)
            // A missing path returns early, and a plain file fails the isDirectory check below, so
            // in both cases nothing is read or deleted.
            if (!logDirFile.exists()) {
                return@Thread
            }
            if (logDirFile.isDirectory) {
                val files = logDirFile.listFiles()
                val sb = StringBuffer()
                if (files != null) {
                    for (file in files) {
                        val fileName = file.name
                        // This is a substring test, so a name such as a.log.bak also matches, and
                        // the same test later picks the files to delete.
                        if (fileName.contains(".log")) {
                            sb.append(
                                FileUtil.readFile(
                                    file
                                )
                            )
                        }
                    }
                }

                // If the matched files add up to no text, no upload is tried and nothing is
                // deleted.
                if (sb.isNotEmpty()) {
                    val isSuc =
                        uploadFileLog(sb)
                    if (isSuc) {
                        if (files != null) {
                            for (file in files) {
                                val fileName = file.name
                                if (fileName.contains(".log")) {
                                    FileUtil.deleteFile(file.absolutePath)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stub for uploading the collected log content; always reports success.
     */
    internal fun uploadFileLog(sb: StringBuffer?): Boolean {
        return true
    }
}
