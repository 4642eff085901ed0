/*
 * Checks two helpers: JsonUtils.GsonToList, which turns a JSON array into objects of a given
 * class, and OkhttpUtils.get, which runs requests in the background and reports each one through
 * its callback. A local HttpServer on a free port serves two paths timed so that the test only
 * passes when both requests are open at once. It also checks that an exception thrown from
 * onSuccess is passed to onFail.
 */
package com.rz.gms.utils

import com.rz.gms.connect.config.ConfigBean
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UtilsTest {

    /**
     * Completes its future with the body on success or with the exception on failure, so the test
     * can wait on either outcome with a timeout.
     */
    private class Answer : OkhttpUtils.ResultCallback<Any?> {
        val outcome = CompletableFuture<Any?>()
        override fun onSuccess(data: Any?) { outcome.complete(data) }
        override fun onFail(e: Exception) { outcome.complete(e) }
    }

    @Test
    fun gsonToListGivesElementsOfTheClassAsked() {
        assertEquals(200, JsonUtils.GsonToList("""[{"code":200}]""", ConfigBean::class.java)[0].code)
    }

    @Test
    fun asyncRequestsRunSideBySideAndEachIsAnswered() {
        // on a server of this machine: /slow answers once /fast has been asked (or after 4 s), /fast at once
        val fastAsked = CountDownLatch(1)
        fun HttpExchange.answer(body: String) {
            sendResponseHeaders(200, body.length.toLong())
            responseBody.use { it.write(body.toByteArray()) }
        }
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets /fast be served while /slow is blocked in await; a single handler
        // thread would queue /fast behind /slow.
        server.executor = Executors.newCachedThreadPool()
        // /slow holds until /fast has been asked, for up to 4 s. fast must answer within 3 s, so
        // it cannot wait behind slow's 4 s hold and the two requests must be open together.
        server.createContext("/slow") { fastAsked.await(4, TimeUnit.SECONDS); it.answer("slow") }
        server.createContext("/fast") { fastAsked.countDown(); it.answer("fast") }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            val slow = Answer()
            val fast = Answer()
            OkhttpUtils.getInstance().get("$url/slow", slow)
            OkhttpUtils.getInstance().get("$url/fast", fast)
            assertEquals("fast", fast.outcome.get(3, TimeUnit.SECONDS))
            assertEquals("slow", slow.outcome.get(10, TimeUnit.SECONDS))

            // a success callback that throws is followed by onFail
            val failed = CompletableFuture<Exception>()
            OkhttpUtils.getInstance().get("$url/fast", object : OkhttpUtils.ResultCallback<Any?> {
                override fun onSuccess(data: Any?) { throw IllegalStateException("callback") }
                override fun onFail(e: Exception) { failed.complete(e) }
            })
            // onFail receives the very exception thrown by onSuccess, identified by its message.
            assertEquals("callback", failed.get(10, TimeUnit.SECONDS).message)
        } finally {
            server.stop(0)
        }
    }
}
