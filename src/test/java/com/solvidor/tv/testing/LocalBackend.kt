/*
 * An in-process HTTP server for tests: a test sets canned replies with respond, drives the app
 * against baseUrl, then checks what was sent through requests or requestsTo, and closes it so
 * neither the server nor the property outlives the test.
 */
package com.solvidor.tv.testing

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * The backend stand-in on 127.0.0.1: records every request and answers a path with the status and
 * JSON body set for it (404 otherwise), after the hold set with it opens. While open,
 * solvidor.backend.url points the app at it.
 */
class LocalBackend : AutoCloseable {
    class Request(val method: String, val path: String, val query: String?, val headers: Headers, val body: String)

    val requests = CopyOnWriteArrayList<Request>()
    private val responses = ConcurrentHashMap<String, Triple<Int, String, CountDownLatch?>>()
    /**
     * Port 0 makes the system pick a free port, which baseUrl reads back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val uri = exchange.requestURI
            // The request is recorded before its hold is awaited, so a test can assert on a
            // request whose reply is still blocked.
            requests += Request(exchange.requestMethod, uri.path, uri.query, exchange.requestHeaders, exchange.requestBody.readBytes().decodeToString())
            // Replies match on the exact path only; the query string plays no part.
            val (status, body, hold) = responses[uri.path] ?: Triple(404, "{}", null)
            hold?.await()
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        /**
         * Without an executor, HttpServer runs handlers on its single dispatcher thread, so one
         * held reply would stall every other request.
         */
        executor = Executors.newCachedThreadPool()
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        System.setProperty(BACKEND_URL_PROPERTY, baseUrl)
    }

    fun respond(path: String, status: Int, body: String = "{}", hold: CountDownLatch? = null) {
        // A later call for the same path replaces the earlier reply.
        responses[path] = Triple(status, body, hold)
    }

    fun requestsTo(path: String) = requests.filter { it.path == path }

    override fun close() {
        System.clearProperty(BACKEND_URL_PROPERTY)
        server.stop(0)
    }

    private companion object {
        const val BACKEND_URL_PROPERTY = "solvidor.backend.url"
    }
}
