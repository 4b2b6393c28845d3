/*
 * AppLogger mirrors every call to Logcat and adds a formatted line to a bounded in-memory buffer.
 * Only e() and the crash handler also append an entry to a JSON array file, which getErrorReports
 * lists newest first and markReportSent flags. init must run first: until then both file fields
 * are null, so persistence, report listing and marking silently do nothing, and snapshot shows no
 * crash. One lock guards the buffer, the shared time formatter and each read-modify-write of the
 * reports file.
 */
package com.syterix.wipos.util

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Captures warnings and errors from anywhere in the app so the last crash (if there
 * was one) and the tail of recent activity can be shown.  All output still goes to
 * Logcat — this only adds a small in-memory ring buffer plus a crash file that
 * survives an abrupt process death.
 */
object AppLogger {

    private const val CRASH_FILE = "last_crash.log"
    private const val MAX_LINES = 400

    private const val REPORTS_FILE = "error_reports.json"
    private const val MAX_REPORTS = 200

    /**
     * SimpleDateFormat is not thread-safe, so this lock also guards lineTimeFormat, not just the
     * buffer and the reports file.
     */
    private val lock = Any()
    private val buffer = ArrayDeque<String>()
    private val lineTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    /**
     * Null until init runs; every file-backed method checks it and skips its work while it is
     * null.
     */
    private var crashFile: File? = null
    private var reportsFile: File? = null

    /** Sets up the log files and installs the crash handler; call once at startup. */
    fun init(context: Context) {
        crashFile = File(context.filesDir, CRASH_FILE)
        reportsFile = File(context.filesDir, REPORTS_FILE)
        // The handler in place before init is kept so it can still run after the crash has been
        // recorded.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val stamp = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault(),
                ).format(Date())
                // writeText replaces the file, so only the most recent crash survives.
                crashFile?.writeText(
                    "Crash at $stamp on thread ${thread.name}\n" +
                        Log.getStackTraceString(throwable),
                )
                persistReport(
                    level = "CRASH",
                    tag = thread.name,
                    msg = throwable.message ?: throwable.toString(),
                    tr = throwable,
                )
            } catch (_: Exception) {
            }
            // Runs after the try/catch, so the earlier handler is reached even if writing the
            // crash records fails.
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
        append("E", tag, msg, tr)
        // Only errors are stored on disk; w and i go to Logcat and the buffer only.
        persistReport("E", tag, msg, tr)
    }

    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
        append("W", tag, msg, tr)
    }

    /** Routine line — no warning or stack trace. */
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
        append("I", tag, msg, null)
    }

    private fun append(level: String, tag: String, msg: String, tr: Throwable?) {
        val time = synchronized(lock) { lineTimeFormat.format(Date()) }
        val stack = tr?.let { "\n${Log.getStackTraceString(it)}" } ?: ""
        val line = "$time $level/$tag: $msg$stack"
        synchronized(lock) {
            buffer.addLast(line)
            // Once the buffer holds 400 lines, each new line evicts the oldest one.
            while (buffer.size > MAX_LINES) buffer.removeFirst()
        }
    }

    /** Last crash (if any) plus recent log lines. */
    fun snapshot(): String {
        // Null when init has not run or no crash has been written, so the crash section is
        // skipped.
        val crash = crashFile?.takeIf { it.exists() }?.readText()?.trim()
        val recent = synchronized(lock) { buffer.joinToString("\n") }
        return buildString {
            if (!crash.isNullOrBlank()) {
                appendLine("── Last crash ──")
                appendLine(crash)
                appendLine()
            }
            appendLine("── Recent activity ──")
            append(recent.ifBlank { "(no warnings or errors logged this session)" })
        }
    }

    // ── Stored error_report rows ──────────────────────────────────────────────

    data class ErrorReportEntry(
        val id: Long,
        val timestamp: Long,
        val level: String,
        val tag: String,
        val message: String,
        val stackTrace: String?,
        val sent: Boolean,
    )

    private fun readReportsArray(file: File): JSONArray =
        if (file.exists()) {
            /**
             * A missing or unparsable file yields an empty array, so the next persistReport
             * overwrites a corrupt file and its old entries are lost.
             */
            try { JSONArray(file.readText()) } catch (_: Exception) { JSONArray() }
        } else JSONArray()

    private fun persistReport(level: String, tag: String, msg: String, tr: Throwable?) {
        val file = reportsFile ?: return
        try {
            synchronized(lock) {
                val arr = readReportsArray(file)
                val lastId = if (arr.length() > 0) {
                    arr.optJSONObject(arr.length() - 1)?.optLong("id", 0L) ?: 0L
                } else 0L
                // Keeps ids strictly increasing even when the clock repeats or goes back: if the
                // last id is 1000 and now is 1000, the new id is 1001.
                val newId = maxOf(System.currentTimeMillis(), lastId + 1)
                arr.put(JSONObject().apply {
                    put("id", newId)
                    put("timestamp", System.currentTimeMillis())
                    put("level", level)
                    put("tag", tag)
                    put("message", msg)
                    put("stackTrace", tr?.let { Log.getStackTraceString(it) } ?: JSONObject.NULL)
                    put("sent", false)
                })
                // Keeps only the newest 200 entries: with 201 entries, indexes 1 to 200 are copied
                // and the oldest is dropped.
                val trimmed = if (arr.length() > MAX_REPORTS) {
                    JSONArray().also { out ->
                        for (i in (arr.length() - MAX_REPORTS) until arr.length()) out.put(arr.get(i))
                    }
                } else arr
                file.writeText(trimmed.toString())
            }
        } catch (_: Exception) {
        }
    }

    fun getErrorReports(): List<ErrorReportEntry> {
        val file = reportsFile ?: return emptyList()
        return try {
            synchronized(lock) {
                val arr = readReportsArray(file)
                (0 until arr.length()).map { idx ->
                    val o = arr.getJSONObject(idx)
                    // Any entry missing a required key throws, and the catch then returns an empty
                    // list for the whole file.
                    ErrorReportEntry(
                        id = o.getLong("id"),
                        timestamp = o.getLong("timestamp"),
                        level = o.getString("level"),
                        tag = o.getString("tag"),
                        message = o.getString("message"),
                        stackTrace = if (o.isNull("stackTrace")) null else o.getString("stackTrace"),
                        sent = o.optBoolean("sent", false),
                    )
                }.sortedByDescending { it.timestamp }
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun markReportSent(id: Long) {
        val file = reportsFile ?: return
        try {
            synchronized(lock) {
                val arr = readReportsArray(file)
                for (idx in 0 until arr.length()) {
                    val o = arr.getJSONObject(idx)
                    // Ids are unique, so the loop stops at the first match; an unknown id leaves
                    // every entry unchanged.
                    if (o.getLong("id") == id) {
                        o.put("sent", true)
                        break
                    }
                }
                // The file is written back even when no entry matched the id.
                file.writeText(arr.toString())
            }
        } catch (_: Exception) {
        }
    }

    fun formatReport(entry: ErrorReportEntry): String {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date(entry.timestamp))
        return buildString {
            appendLine("$stamp ${entry.level}/${entry.tag}: ${entry.message}")
            // The stack trace is added without a trailing newline.
            entry.stackTrace?.let { append(it) }
        }
    }
}
