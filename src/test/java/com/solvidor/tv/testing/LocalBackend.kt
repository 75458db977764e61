package com.solvidor.tv.testing

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The backend stand-in on 127.0.0.1: records every request and answers a path with the status and
 * JSON body set for it (404 otherwise). While open, solvidor.backend.url points the app at it.
 */
class LocalBackend : AutoCloseable {
    class Request(val method: String, val path: String, val query: String?, val headers: Headers, val body: String)

    val requests = CopyOnWriteArrayList<Request>()
    private val responses = ConcurrentHashMap<String, Pair<Int, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val uri = exchange.requestURI
            requests += Request(exchange.requestMethod, uri.path, uri.query, exchange.requestHeaders, exchange.requestBody.readBytes().decodeToString())
            val (status, body) = responses[uri.path] ?: (404 to "{}")
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        System.setProperty(BACKEND_URL_PROPERTY, baseUrl)
    }

    fun respond(path: String, status: Int, body: String = "{}") {
        responses[path] = status to body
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
