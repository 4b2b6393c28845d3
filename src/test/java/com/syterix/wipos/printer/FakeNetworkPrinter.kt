package com.syterix.wipos.printer

import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Stands in for a network (TCP) printer on 127.0.0.1: each connection is one print job, and the
 * bytes it carries are kept until the test reads them.
 */
class FakeNetworkPrinter : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val jobs = LinkedBlockingQueue<ByteArray>()
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true) {
            while (true) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                s.use { jobs += it.getInputStream().readBytes() }
            }
        }
    }

    /** The next job's bytes, or null when none arrives within [ms]. */
    fun nextJob(ms: Long = 5_000): ByteArray? = jobs.poll(ms, TimeUnit.MILLISECONDS)

    /** The next job as printed text (ISO-8859-1, as PrinterService encodes it). */
    fun nextText(ms: Long = 5_000): String? = nextJob(ms)?.toString(Charsets.ISO_8859_1)

    override fun close() = server.close()
}
