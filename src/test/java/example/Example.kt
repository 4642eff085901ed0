/*
 * Runs a two-user walkthrough of the SDK against the server address given as the first argument.
 * Both users sign in, alice messages bob directly, both join the same channel, and alice posts to
 * it. Each SDK call is made blocking through await. A latch counted down on every incoming peer or
 * channel message lets main wait for two deliveries before both users log out.
 */
package example

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.bean.LoginParams
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.client.GMSClient
import com.rz.gms.client.GMSClientListener
import com.rz.gms.connect.bean.EnvConfig
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.connect.bean.Options
import com.rz.gms.user.GMSAttributeWithState
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/** Waits for one SDK call's result. */
fun <T> await(request: (ResultCallback<T>) -> Unit): T? {
    // Success completes the future with the result. Failure completes it exceptionally with the
    // error's text, so get rethrows it wrapped in an ExecutionException. No answer within 10 s
    // throws TimeoutException.
    val result = CompletableFuture<T?>()
    request(object : ResultCallback<T> {
        override fun onSuccess(responseInfo: T?) { result.complete(responseInfo) }
        override fun onFailure(errorInfo: ErrorInfo) { result.completeExceptionally(Exception(errorInfo.toString())) }
    })
    return result.get(10, TimeUnit.SECONDS)
}

/**
 * Signs alice and bob in to a GMS server (the stand-in in stubs/ by default), sends bob a peer
 * message from alice, has both join a channel where alice says hello, and prints what arrives.
 * Usage: Example [apiServer]
 */
fun main(args: Array<String>) {
    val options = Options(EnvConfig(args.firstOrNull() ?: "http://127.0.0.1:3000"))
    // Counted down by every message delivered to either client, peer or channel; main waits for
    // two.
    val arrived = CountDownLatch(2)
    // Builds one listener per client that tags its output with the name; only message arrivals
    // touch the latch.
    val listener = { name: String ->
        object : GMSClientListener {
            override fun onConnectionStateChanged(state: Int, reason: Int) = println("$name: connection state $state, reason $reason")
            override fun onMessageReceived(message: GMSMessage?, userId: String) {
                println("$name: message from $userId: ${message?.text}")
                arrived.countDown()
            }
            override fun onPeersOnlineStatusChanged(peersStatus: Map<String, Int>) {}
            override fun onTokenExpired() {}
            override fun onPeersUserAttributesChanged(userAttributes: Map<String, List<GMSAttributeWithState>>) {}
        }
    }
    val alice = GMSClient.createInstance("example-app", options, listener("alice"))
    val bob = GMSClient.createInstance("example-app", options, listener("bob"))
    // await blocks, so alice is signed in before bob's login starts.
    await<Void> { alice.login(LoginParams("alice-token", "alice", System.currentTimeMillis()), it) }
    await<Void> { bob.login(LoginParams("bob-token", "bob", System.currentTimeMillis()), it) }

    await<Void> { alice.sendMessageToPeer("bob", alice.createMessage("hello, bob"), resultCallback = it) }

    val channelListener = { name: String ->
        object : GMSChannelListener {
            override fun onMemberJoined(member: GMSChannelMember) = println("$name: ${member.userId} joined ${member.channelId}")
            override fun onMessageReceived(gmsMessage: GMSMessage, member: GMSChannelMember) {
                println("$name: message in ${member.channelId} from ${member.userId}: ${gmsMessage.text}")
                arrived.countDown()
            }
        }
    }
    val aliceLobby = alice.createChannel("lobby", channelListener("alice"))!!
    val bobLobby = bob.createChannel("lobby", channelListener("bob"))!!
    // bob joins before alice sends, so he is a member when the channel message goes out.
    await<Void?> { bobLobby.join(it) }
    await<Void?> { aliceLobby.join(it) }
    await<Void?> { aliceLobby.sendMessage(alice.createMessage("hello, lobby"), it) }
    // Waits at most 10 s and ignores the result, so a missing message only delays the logout.
    arrived.await(10, TimeUnit.SECONDS)

    await<Void> { alice.logout(it) }
    await<Void> { bob.logout(it) }
    exitProcess(0) // the SDK's HTTP worker threads would keep the JVM up for minutes
}
