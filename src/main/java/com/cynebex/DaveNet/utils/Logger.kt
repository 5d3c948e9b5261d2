/*
 * Writes timestamped diagnostics to logcat and to a file in the app's external files directory.
 * logInfo prefixes the message with getCurrentDateTime, appends it to Logs/log.txt through
 * writeIntoFile and also logs it at info level. logCatError builds a block with the time, the
 * exception message and every stack frame and sends it to logcat at error level only, and
 * logException passes its exception to logCatError. Every method returns at once on a null
 * context, and errors inside them go to logCatError or are dropped.
 */
package com.cynebex.DaveNet.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

object Logger {

    var TAG = "CynebexProsLog"
    fun logException(context: Activity?, exception: Exception?) {
        if (context == null) {
            return
        }
        if (exception == null) {
            return
        }
        try {
            logCatError(context, exception)
            var exceptionResponse = getCurrentDateTime(context) + " :"
            exceptionResponse += "--------EXCEPTION------ \n"

            if (exception.message != null) {
                exceptionResponse += "Exception Message:" + exception.message + "\n"
            }
            exceptionResponse += "Exception StackTrace:" + exception.stackTrace + "\n"

        } catch (e: Exception) {
            logCatError(context, e)
        }
    }

    fun logInfo(context: Context?, msg: String) {
        if (context == null) {
            return
        }

        try {
            var msg_ = getCurrentDateTime(context) + " :"
            msg_ += msg
            writeIntoFile(context, msg_)
            Log.i(TAG, msg_)
        } catch (e: Exception) {
            logCatError(context, e)
        }
    }

    fun getCurrentDateTime(context: Context?): String {
        if (context == null) {
            return ""
        }
        try {
            // The pattern gives a 12-hour clock with milliseconds and an AM/PM marker, and
            // uppercase() makes that marker's case fixed.
            val dateFormat: String = "yyyy-MM-dd h:mm:ss:SSS a"
            val simpleDateFormat = SimpleDateFormat(dateFormat)
            val calendar = Calendar.getInstance()
            val currentDate = simpleDateFormat.format(calendar.time)
            return currentDate.uppercase()
        } catch (e: Exception) {
            logCatError(context, e)
        }
        // On failure the timestamp is empty, so callers' prefixes become just " :".
        return ""
    }

    fun logCatError(context: Context?, exception: Exception?) {
        if (context == null) {
            return
        }
        if (exception == null) {
            return
        }
        try {
            var exceptionResponse = getCurrentDateTime(context) + " :"
            exceptionResponse += "--------EXCEPTION------ \n"

            if (exception.message != null) {
                exceptionResponse += "Exception Message:" + exception.message + "\n"
            }
            // Each stack frame is rendered on its own line.
            exceptionResponse += "Exception StackTrace:" + exception.stackTrace.joinToString("\n") + "\n"

            Log.e(TAG, exceptionResponse)
        } catch (e: Exception) {
            logCatError(context, e)
        }
    }


    fun writeIntoFile(context: Context?, msg: String) {
        if (context == null) {
            return
        }
        // Any failure to create the directory or append is dropped silently, so writing a log line
        // does not throw to the caller.
        try {
            // The Logs directory is created with mkdirs on first use, and each message is appended
            // after a newline.
            val root = File(context.applicationContext.getExternalFilesDir(null), "Logs/")

            if (!root.exists()) {
                root.mkdirs()
            }
            val fileName = "log.txt"

            val file = File(root.absolutePath, fileName)

            // Append the log message to the file
            file.appendText("\n" + msg)
        } catch (e: Exception) {

        }
    }
}
