/*
 * Test helpers that turn the SDK's callbacks into blocking checks. Result completes a future from
 * either callback, and call and fail wait up to 10 seconds for the expected outcome. Events pushes
 * each listener callback onto one queue as a pair, map or string. Tests then wait for a matching
 * event with next, or assert its absence with none. StandIn starts stubs/server.js under node and
 * reads its port. User pairs a fresh client on that server with its own Events.
 */
package com.rz.gms

import com.rz.gms.bean.LoginParams
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.MemberLeftReason
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.client.GMSClient
import com.rz.gms.client.GMSClientListener
import com.rz.gms.connect.bean.EnvConfig
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.connect.bean.Options
import com.rz.gms.invite.GMSInvitationEventListener
import com.rz.gms.invite.Invitation
import com.rz.gms.invite.InvitationFailureReason
import com.rz.gms.user.GMSAttributeWithState
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A ResultCallback whose outcome a test waits for. */
class Result<T> : ResultCallback<T> {
    /**
     * Success completes the future with the response, and failure completes it with the ErrorInfo.
     * Only the first completion counts.
     */
    private val outcome = CompletableFuture<Any?>()
    override fun onSuccess(responseInfo: T?) { outcome.complete(responseInfo) }
    override fun onFailure(errorInfo: ErrorInfo) { outcome.complete(errorInfo) }

    @Suppress("UNCHECKED_CAST")
    fun get(): T? = outcome.get(10, TimeUnit.SECONDS).also {
        if (it is ErrorInfo) throw AssertionError("failed: $it")
    } as T?

    fun error(): ErrorInfo = outcome.get(10, TimeUnit.SECONDS) as? ErrorInfo ?: throw AssertionError("succeeded")
}

/**
 * The lambda must pass the Result to an SDK call as its callback. The call then blocks until that
 * callback fires.
 */
fun <T> call(request: (Result<T>) -> Unit): T? = Result<T>().also(request).get()

/**
 * Returns the ErrorInfo, and throws AssertionError if the request succeeds instead.
 */
fun <T> fail(request: (Result<T>) -> Unit): ErrorInfo = Result<T>().also(request).error()

/** Everything a GMSClientListener, a GMSChannelListener or a GMSInvitationEventListener hears, in order. */
class Events : GMSClientListener, GMSChannelListener, GMSInvitationEventListener {
    // Event shapes overlap on purpose: "joined" to member, member to reason, member to GMSMessage
    // for channel messages, and user id to GMSMessage? for peer messages. Tests tell them apart by
    // the types inside the pair.
    val queue = LinkedBlockingQueue<Any>()
    override fun onMemberJoined(member: GMSChannelMember) { queue.add("joined" to member) }
    override fun onMemberLeft(member: GMSChannelMember, leaveReason: MemberLeftReason) { queue.add(member to leaveReason) }
    override fun onMessageReceived(gmsMessage: GMSMessage, member: GMSChannelMember) { queue.add(member to gmsMessage) }
    // Stored as key-to-value map. If a key repeats, the later attribute wins.
    override fun onAttributesUpdated(attrList: List<GMSChannelAttribute>) { queue.add(attrList.associate { it.key to it.value }) }
    override fun onMemberCountUpdated(count: Int) { queue.add("count" to count) }
    override fun onArrived(invitation: Invitation) { queue.add("arrived" to invitation) }
    override fun onCanceled(invitation: Invitation) { queue.add("canceled" to invitation) }
    override fun onAccepted(invitation: Invitation) { queue.add("accepted" to invitation) }
    override fun onRefused(invitation: Invitation) { queue.add("refused" to invitation) }
    override fun onFailure(invitation: Invitation, reason: InvitationFailureReason) { queue.add(reason.reason to invitation) }
    // Stored as an Int-to-Int pair, so tests compare it with Connect constants paired the same
    // way.
    override fun onConnectionStateChanged(state: Int, reason: Int) { queue.add(state to reason) }
    override fun onMessageReceived(message: GMSMessage?, userId: String) { queue.add(userId to message) }
    override fun onPeersOnlineStatusChanged(peersStatus: Map<String, Int>) { queue.add(peersStatus) }
    override fun onTokenExpired() { queue.add("tokenExpired") }
    override fun onPeersUserAttributesChanged(userAttributes: Map<String, List<GMSAttributeWithState>>) {
        // A deleted attribute maps to null, so a deletion shows as key to null.
        queue.add(userAttributes.mapValues { (_, list) -> list.associate { it.key to if (it.isDelete) null else it.value } })
    }

    /** Waits for the next event that matches, passing over the others. */
    fun next(seconds: Long = 10, match: (Any) -> Boolean): Any {
        // One deadline covers all polls. Events that don't match are removed from the queue and
        // lost to later waits.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            // Once the deadline has passed the poll returns null at once, which becomes an
            // AssertionError.
            val event = queue.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS) ?: throw AssertionError("no such event")
            if (match(event)) return event
        }
    }

    // Sleeps first, then scans without removing. Events queued before this call are checked too.
    fun none(seconds: Long = 2, match: (Any) -> Boolean) {
        Thread.sleep(seconds * 1000)
        queue.firstOrNull(match)?.let { throw AssertionError("unexpected event $it") }
    }
}

fun newClient(apiServer: String, events: Events = Events(), appId: String = "app"): GMSClient =
    GMSClient.createInstance(appId, Options(EnvConfig(apiServer)), events)

/** The stand-in GMS server (stubs/server.js) in a node process, on the given port or a free one. */
class StandIn(port: Int = 0) : AutoCloseable {
    // Output and errors are merged, so the first line read is whatever the server prints first.
    // readLine blocks until that line appears.
    private val process = ProcessBuilder("node", "stubs/server.js", port.toString()).redirectErrorStream(true).start()
    // The port is the text after the last space. For example, a first line ending in " 4123" gives
    // 4123.
    val port: Int = process.inputStream.bufferedReader().readLine().substringAfterLast(' ').toInt()
    val url = "http://127.0.0.1:${this.port}"

    /** SIGTERM: the server tells every session `serverExit`, then exits. */
    override fun close() {
        // Waiting for exit frees the port before a test starts a new StandIn on it.
        process.destroy()
        process.waitFor()
    }

    companion object {
        /** One server that the tests share, each with its own user ids. */
        val shared by lazy { StandIn().also { Runtime.getRuntime().addShutdownHook(Thread(it::close)) } }
    }
}

/** A user as the README's example signs it in: a client of its own, signed in, with its events. */
class User(val id: String, val server: StandIn = StandIn.shared, val events: Events = Events()) {
    /**
     * Created at construction but not signed in until login is called.
     */
    val client = newClient(server.url, events)

    /**
     * Blocks until login succeeds and returns this user for chaining. The timestamp defaults to
     * now.
     */
    fun login(token: String = "token", timestamp: Long = System.currentTimeMillis()): User = apply {
        call<Void> { client.login(LoginParams(token, id, timestamp), it) }
    }
}
